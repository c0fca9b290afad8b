/*
 * Holds one node of the team tree, its id, the ancestor id linking it upward, and the member's
 * name, profile, performance and star, through plain accessors.
 */
package com.renveza.shherp.model;

/**
 * A member of the team tree; ancestor is the id of the member above.
 */
public class Team {
    private int id;
    /**
     * A primitive int, so an unset ancestor reads as 0; this class does not check that it points
     * to an existing member.
     */
    private int ancestor;
    private String name;
    private String profile;
    /**
     * performance is a double, while TeamInfo keeps its total as a String.
     */
    private double performance;
    private int star;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAncestor() {
        return ancestor;
    }

    public void setAncestor(int ancestor) {
        this.ancestor = ancestor;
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

    public double getPerformance() {
        return performance;
    }

    public void setPerformance(double performance) {
        this.performance = performance;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
