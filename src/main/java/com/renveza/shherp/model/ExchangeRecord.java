/*
 * A mutable record of a single exchange, with plain getters and setters and no logic. doneAt is a
 * long, so an unset value reads as 0. diamond is an int that is stored without a range check, so
 * negative values are kept as given.
 */
package com.renveza.shherp.model;

public class ExchangeRecord {
    private String courtText;
    private String building;
    private String doorNo;
    private long doneAt;
    /**
     * Stored as given, with no range check, so negatives pass through unchanged.
     */
    private int diamond;
    private String name;
    private String type;

    public String getBuilding() {
        return building;
    }

    public String getCourtText() {
        return courtText;
    }

    public int getDiamond() {
        return diamond;
    }

    /**
     * Returns the raw long, and returns 0 when it has never been set.
     */
    public long getDoneAt() {
        return doneAt;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setCourtText(String courtText) {
        this.courtText = courtText;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setDoneAt(long doneAt) {
        this.doneAt = doneAt;
    }

    public void setDoorNo(String doorNo) {
        this.doorNo = doorNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
