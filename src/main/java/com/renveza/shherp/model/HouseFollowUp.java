/*
 * Holds one follow-up record for a house as a plain mutable bean: each private field has a
 * matching getter and setter that store or return the value unchanged, with no validation or
 * derived state, so null strings pass straight through.
 */
package com.renveza.shherp.model;

/**
 * A house follow-up. Its declared fields are the POST params FormMapper sends; deadline is epoch
 * millis as text when read.
 */
public class HouseFollowUp {
    /**
     * Primitive int, so a follow-up whose house was never set reports 0, not null.
     */
    private int houseId;
    private String goal;
    private String way;
    private String result;
    private String img;
    /**
     * Kept as a String, not a number, so any conversion to a time value is done by whoever reads
     * it.
     */
    private String deadline;
    /**
     * Unlike deadline, createdTime is a primitive long, so an unset value reads as 0.
     */
    private long createdTime;
    private String followerName;

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getFollowerName() {
        return followerName;
    }

    public void setFollowerName(String followerName) {
        this.followerName = followerName;
    }
}
