/*
 * Carries the team summary: the recommended text, a total count and the total performance, stored
 * and returned unchanged.
 */
package com.renveza.shherp.model;

/**
 * Team summary; totalPerformance is shown as sent.
 */
public class TeamInfo {
    private String recommended;
    /**
     * totalAmount is an int that reads as 0 when never set, while totalPerformance is a String
     * that stays null.
     */
    private int totalAmount;
    private String totalPerformance;

    public String getRecommended() {
        return recommended;
    }

    public void setRecommended(String recommended) {
        this.recommended = recommended;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalPerformance() {
        return totalPerformance;
    }

    public void setTotalPerformance(String totalPerformance) {
        this.totalPerformance = totalPerformance;
    }
}
