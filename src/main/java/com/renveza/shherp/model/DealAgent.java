/*
 * An agent's share of a deal that Android can pass between components as a Parcelable.
 * writeToParcel writes five fields in a fixed order (int, String, int, int, String), and the
 * protected constructor reads them back in that same order. CREATOR calls that constructor to
 * rebuild instances. If a field is added, or the write order changes, the constructor must change
 * in step, or the values land in the wrong fields.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DealAgent implements Parcelable {
    private int agentId;
    private String agentName;
    private int dealId;
    private int performance;
    private String type;

    /**
     * Reads in exactly the order writeToParcel writes, so agentId, agentName, dealId, performance,
     * type.
     */
    protected DealAgent(Parcel in) {
        agentId = in.readInt();
        agentName = in.readString();
        dealId = in.readInt();
        performance = in.readInt();
        type = in.readString();
    }

    /**
     * Android uses this factory to unparcel single objects through createFromParcel and to size
     * arrays through newArray, whose elements start out null.
     */
    public static final Creator<DealAgent> CREATOR = new Creator<DealAgent>() {
        @Override
        public DealAgent createFromParcel(Parcel in) {
            return new DealAgent(in);
        }

        @Override
        public DealAgent[] newArray(int size) {
            return new DealAgent[size];
        }
    };

    public DealAgent() {
    }

    @Override
    public int describeContents() {
        // Returning 0 states that the parcel carries no file descriptors.
        return 0;
    }

    public int getAgentId() {
        return agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public int getDealId() {
        return dealId;
    }

    public int getPerformance() {
        return performance;
    }

    public String getType() {
        return type;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setDealId(int dealId) {
        this.dealId = dealId;
    }

    public void setPerformance(int performance) {
        this.performance = performance;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Any caller that shows the object as text gets only the agent name, and null if no name
        // was set.
        return agentName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor that takes a Parcel.
        dest.writeInt(agentId);
        dest.writeString(agentName);
        dest.writeInt(dealId);
        dest.writeInt(performance);
        dest.writeString(type);
    }
}
