/*
 * Represents one school tied to a court by courtId, and can pass between Android components as a
 * Parcelable. writeToParcel writes id, courtId and schoolName in that order, and CREATOR rebuilds
 * the object by handing the Parcel to the protected constructor, which reads them in the same
 * order.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school linked to a court. toString gives the name, which the autocomplete lists show and filter on.
 */
public class School implements Parcelable {
    /**
     * Android finds this field by its name to unparcel a School, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {
        @Override
        public School createFromParcel(Parcel in) {
            return new School(in);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };

    /**
     * Creates an empty School with ids 0 and a null name, to be filled through setters.
     */
    public School() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected School(Parcel in) {
        this.id = in.readInt();
        this.courtId = in.readInt();
        this.schoolName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints, then one string, the same order the Parcel constructor reads.
        dest.writeInt(this.id);
        dest.writeInt(this.courtId);
        dest.writeString(this.schoolName);
    }

    private int id;
    private int courtId;
    private String schoolName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourtId() {
        return courtId;
    }

    public void setCourtId(int courtId) {
        this.courtId = courtId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Returns null when schoolName was never set, so any code that shows or filters this text gets
     * null back.
     */
    @Override
    public String toString() {
        return schoolName;
    }
}
