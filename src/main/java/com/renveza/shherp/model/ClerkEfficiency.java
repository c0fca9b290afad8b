/*
 * Holds a clerk's id, name, profile string and a double efficiency value, each with a plain getter
 * and setter.
 */
package com.renveza.shherp.model;

/**
 * A clerk's work efficiency.
 */
public class ClerkEfficiency {
    private int id;
    private String name;
    private String profile;
    /**
     * A double that defaults to 0.0; the setter stores any value, with no range check or rounding.
     */
    private double workEfficiency;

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

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public double getWorkEfficiency() {
        return workEfficiency;
    }

    public void setWorkEfficiency(double workEfficiency) {
        this.workEfficiency = workEfficiency;
    }
}
