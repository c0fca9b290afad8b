/*
 * Holds display data for one team row: the team, its target, done and total counts, and enabled
 * and selected flags. Everything is set in the constructor. Only selected can change later,
 * through setSelected; the other fields are read-only.
 */
package com.renveza.shherp.common;

import com.renveza.shherp.model.Team;

public class TeamRecord {

    private Team team;
    private int targetCount;
    private int doneCount;
    private int total;
    private boolean enabled;
    private boolean selected;

    public TeamRecord(Team team, int targetCount, int doneCount, int total, boolean enabled, boolean selected) {
        this.team = team;
        this.targetCount = targetCount;
        this.doneCount = doneCount;
        this.total = total;
        this.enabled = enabled;
        this.selected = selected;
    }

    public Team getTeam() {
        return team;
    }

    /**
     * This is the only setter, so selection is the one piece of state that changes after
     * construction.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public int getTotal() {
        return total;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }
}
