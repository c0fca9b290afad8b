package com.renveza.shherp.model;

/**
 * A reason given for an unfinished deal; createdTime is epoch millis as text.
 */
public class UnfinishModel {
    private String createdTime;
    private String reason;

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
