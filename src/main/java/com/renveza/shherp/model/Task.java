/*
 * Holds one task's id, name, brief, kind code, diamond reward, target and completed quantities,
 * and awarded flag, using plain accessors that keep no rule between the fields.
 */
package com.renveza.shherp.model;

/**
 * A daily or guide task; task is its kind code such as "CUST_ADD".
 */
public class Task {
    private int id;
    private int diamond;
    /**
     * finishedQty and qty are stored independently; no bound or progress value is computed from
     * them here.
     */
    private int finishedQty;
    private int qty;
    private String name;
    private String brief;
    private String task;
    /**
     * Primitive boolean, so a task with no flag set reads as not awarded.
     */
    private boolean awarded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getFinishedQty() {
        return finishedQty;
    }

    public void setFinishedQty(int finishedQty) {
        this.finishedQty = finishedQty;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public boolean isAwarded() {
        return awarded;
    }

    public void setAwarded(boolean awarded) {
        this.awarded = awarded;
    }
}
