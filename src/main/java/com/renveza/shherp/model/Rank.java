/*
 * Carries one row of a ranking list: its position, the member's id, name and profile, and its
 * like, point and today-diamond counts, through plain accessors with no logic.
 */
package com.renveza.shherp.model;

/**
 * One row of a ranking list.
 */
public class Rank {
    /**
     * rank is the row's position, kept apart from id, so neither can be used in place of the
     * other.
     */
    private int rank;
    private int id;
    /**
     * like, point and todayDiamond are primitive ints, so any count that is missing reads as 0.
     */
    private int like;
    private int point;
    private int todayDiamond;
    private String name;
    private String profile;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getTodayDiamond() {
        return todayDiamond;
    }

    public void setTodayDiamond(int todayDiamond) {
        this.todayDiamond = todayDiamond;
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
}
