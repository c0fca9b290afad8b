/*
 * A small mutable record of deal details with plain getters and setters and no logic. Unlike Deal,
 * it stores createdTime as a long rather than a Date. Its agentNames list reference is stored and
 * returned without copying. Unset fields keep the defaults 0 and null.
 */
package com.renveza.shherp.model;

import java.util.List;

public class DealDetail {
    private int id;
    private String courtText;
    private List<String> agentNames;
    private int floorage;
    private int closingCost;
    private long createdTime;
    private String decorationStandard;

    public List<String> getAgentNames() {
        return agentNames;
    }

    public int getClosingCost() {
        return closingCost;
    }

    public String getCourtText() {
        return courtText;
    }

    /**
     * Returns the raw long. Converting it to a Date or formatted text is left to the caller.
     */
    public long getCreatedTime() {
        return createdTime;
    }

    public String getDecorationStandard() {
        return decorationStandard;
    }

    public int getFloorage() {
        return floorage;
    }

    public int getId() {
        return id;
    }

    /**
     * Stores the caller's list itself, so changes made to it later show up here.
     */
    public void setAgentNames(List<String> agentNames) {
        this.agentNames = agentNames;
    }

    public void setClosingCost(int closingCost) {
        this.closingCost = closingCost;
    }

    public void setCourtText(String courtText) {
        this.courtText = courtText;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDecorationStandard(String decorationStandard) {
        this.decorationStandard = decorationStandard;
    }

    public void setFloorage(int floorage) {
        this.floorage = floorage;
    }

    public void setId(int id) {
        this.id = id;
    }
}
