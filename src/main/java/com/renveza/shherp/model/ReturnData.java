/*
 * Wraps the outcome of a request in a bean: a success flag, the payload, a total count and message
 * and error texts, each stored and returned as given.
 */
package com.renveza.shherp.model;

/**
 * Reply envelope of every request. content holds the raw JSON text (or plain value) of the payload.
 */
public class ReturnData {
    /**
     * Primitive boolean, so an envelope with no success value set reads as failed.
     */
    private boolean success;
    private String content;
    /**
     * total is an int, so a reply without it reads as 0.
     */
    private int total;
    private String msg;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
