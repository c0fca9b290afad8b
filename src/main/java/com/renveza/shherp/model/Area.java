/*
 * Selectable list entry with display text, its own id and a nullable parent id; every setter
 * returns this, so values can be chained in one expression.
 */
package com.renveza.shherp.model;

public class Area {
    private String text;
    private Integer pid;
    private int id;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public Integer getPid() {
        return pid;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public Area setId(int id) {
        this.id = id;
        return this;
    }

    public Area setPid(Integer pid) {
        this.pid = pid;
        return this;
    }

    public Area setSelected(boolean selected) {
        this.isSelected = selected;
        return this;
    }

    public Area setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public String toString() {
        // Returns the bare text so adapters that call toString show it, and returns null when text
        // was never set.
        return text;
    }
}
