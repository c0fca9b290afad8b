/*
 * Holds one follow-up entry for a customer as a mutable bean, with a getter and a setter per field
 * and no other logic. customerId, userId and houseId are plain int keys with no checks, so an
 * unset one reads as 0. house carries the name of the followed house, and toString returns it
 * directly. Unlike Customer and Court, this class does not implement Parcelable, so it cannot be
 * placed in an Intent or Bundle as a Parcelable.
 */
package com.renveza.shherp.model;

public class CustomerFollowUp {
    private long createdTime;
    private int customerId;
    private String deadline;

    /**
     * 客户状态标签
     */
    private String flag;
    /**
     * 客户方向
     */
    private String goal;
    /**
     * 跟进的房子名字
     */
    private String house;
    /**
     * 跟进的房子id
     */
    private int houseId;
    private int id;
    private String img;
    private String remarks;
    private String result;
    private String suggest;
    private int userId;
    private String way;

    public long getCreatedTime() {
        return createdTime;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getFlag() {
        return flag;
    }

    public String getGoal() {
        return goal;
    }

    public String getHouse() {
        return house;
    }

    public int getHouseId() {
        return houseId;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getResult() {
        return result;
    }

    public String getSuggest() {
        return suggest;
    }

    public int getUserId() {
        return userId;
    }

    public String getWay() {
        return way;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWay(String way) {
        this.way = way;
    }

    /**
     * Returns house unchanged, so an entry with no house name gives null rather than a string, and
     * anything that displays the entry through toString shows only the house name.
     */
    @Override
    public String toString() {
        return house;
    }
}
