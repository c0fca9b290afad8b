/*
 * Holds one set of staff performance figures: a daily follow-up count, five rates as doubles and a
 * day-of-week number, with plain accessors and no checks.
 */
package com.renveza.shherp.model;

public class ClerkRate {

    private int dailyCustomerFollowup;
    /**
     * Rates are stored as given; nothing here fixes whether they are fractions such as 0.25 or
     * percents such as 25, and none is clamped to a range.
     */
    private double customerFollowupRate;
    private double takeToSeeRate;
    private double depositRate;
    private double filterRate;
    private double dealRate;
    /**
     * dayOfWeek is a bare int with no range check; its numbering is whatever the caller supplies,
     * and it reads 0 when unset.
     */
    private int dayOfWeek;

    public double getCustomerFollowupRate() {
        return customerFollowupRate;
    }

    public int getDailyCustomerFollowup() {
        return dailyCustomerFollowup;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public double getDealRate() {
        return dealRate;
    }

    public double getDepositRate() {
        return depositRate;
    }

    public double getFilterRate() {
        return filterRate;
    }

    public double getTakeToSeeRate() {
        return takeToSeeRate;
    }

    public void setCustomerFollowupRate(double customerFollowupRate) {
        this.customerFollowupRate = customerFollowupRate;
    }

    public void setDailyCustomerFollowup(int dailyCustomerFollowup) {
        this.dailyCustomerFollowup = dailyCustomerFollowup;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setDealRate(double dealRate) {
        this.dealRate = dealRate;
    }

    public void setDepositRate(double depositRate) {
        this.depositRate = depositRate;
    }

    public void setFilterRate(double filterRate) {
        this.filterRate = filterRate;
    }

    public void setTakeToSeeRate(double takeToSeeRate) {
        this.takeToSeeRate = takeToSeeRate;
    }
}
