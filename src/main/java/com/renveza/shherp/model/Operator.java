/*
 * Bundles six float figures for one operator, one per chart axis, in a bean whose accessors store
 * and return values unchanged.
 */
package com.renveza.shherp.model;

/**
 * One operator's marketing figures for the radar chart.
 */
public class Operator {
    /**
     * Each figure is a primitive float, so any figure never set reads as 0.0f, not as missing.
     */
    private float deal;
    private float houseFollowup;
    private float deposit;
    private float takeToSee;
    private float sole;
    private float customerFollowup;

    public float getDeal() {
        return deal;
    }

    public void setDeal(float deal) {
        this.deal = deal;
    }

    public float getHouseFollowup() {
        return houseFollowup;
    }

    public void setHouseFollowup(float houseFollowup) {
        this.houseFollowup = houseFollowup;
    }

    public float getDeposit() {
        return deposit;
    }

    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }

    public float getTakeToSee() {
        return takeToSee;
    }

    public void setTakeToSee(float takeToSee) {
        this.takeToSee = takeToSee;
    }

    public float getSole() {
        return sole;
    }

    public void setSole(float sole) {
        this.sole = sole;
    }

    public float getCustomerFollowup() {
        return customerFollowup;
    }

    public void setCustomerFollowup(float customerFollowup) {
        this.customerFollowup = customerFollowup;
    }
}
