/*
 * One listed entry with id, name, point, unit, type and profile, each exposed through a plain
 * getter and setter.
 */
package com.renveza.shherp.model;

/**
 * One entry of the fame list.
 */
public class Famous {
    private int id;
    private String name;
    /**
     * point is a String, so any number it holds must be parsed before it can be compared or
     * summed; unit is a separate string.
     */
    private String point;
    private String unit;
    private String type;
    private String profile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
