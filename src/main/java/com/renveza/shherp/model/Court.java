/*
 * Holds one court record as plain fields with getters and setters, and converts it to and from an
 * Android Parcel so it can be passed between components. writeToParcel writes the fields in a
 * fixed sequence. The protected Parcel constructor, reached through CREATOR, reads them back in
 * that same sequence, so the two lists must stay aligned field for field and type for type. Nested
 * School entries travel inside the same parcel through School.CREATOR. toString gives the text
 * followed by the area text in parentheses.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Court implements Parcelable {
    /**
     * Returns 0 because no field is a file descriptor, so the parcel needs no
     * CONTENTS_FILE_DESCRIPTOR flag.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild a Court from a Parcel and to
     * allocate typed arrays of it; both callbacks delegate to the helper methods below.
     */
    public static final Parcelable.Creator<Court> CREATOR =
            new Parcelable.Creator<Court>() {
                @Override public Court createFromParcel(Parcel source) {
                    return readCourt(source);
                }

                @Override public Court[] newArray(int size) {
                    return createCourtArray(size);
                }

                // Returns an array of nulls with the requested length, for the framework to fill;
                // a size of 0 gives an empty array.
                public Court[] createCourtArray(int size) {return new Court[size];}

                // Delegates to the protected constructor, which consumes the parcel from its
                // current read position.
                public Court readCourt(Parcel parcel) {return new Court(parcel);}
            };

    private String address;
    private int id;
    private int areaId;
    private String areaText;
    private int builtYear;
    private int createdBy;
    private long createdTime;
    private String developer;
    private String doorkeeper;
    private int flag;
    private String img;
    private int outletId;
    private int priceAvg;
    private String propertyCompany;
    private double propertyFee;
    private int houseCount;
    private String remarks;
    private String text;
    private int updatedBy;
    private long updatedTime;

    private String school;
    private List<School> schools;

    private double lat;
    private double lng;
    private String reason;

    /**
     * Writes the fields in an order unrelated to declaration order: areaId first, id in the
     * middle, and address, flag and reason last. A Parcel carries no field names, so Court(Parcel)
     * must read the same types in the same order. Inserting or moving one write shifts every later
     * read; for example, adding a String before id would make id be read from that String's bytes.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.areaId);
        dest.writeString(this.areaText);
        dest.writeInt(this.builtYear);
        dest.writeInt(this.createdBy);
        dest.writeLong(this.createdTime);
        dest.writeString(this.developer);
        dest.writeString(this.doorkeeper);
        dest.writeInt(this.id);
        dest.writeString(this.img);
        dest.writeInt(this.outletId);
        dest.writeInt(this.priceAvg);
        dest.writeString(this.propertyCompany);
        dest.writeDouble(this.propertyFee);
        dest.writeString(this.remarks);
        dest.writeString(this.text);
        dest.writeInt(this.updatedBy);
        dest.writeLong(this.updatedTime);
        dest.writeString(this.school);
        // A null list is written as a count of -1, which createTypedArrayList reads back as null,
        // so null and empty lists come back as different values.
        dest.writeTypedList(this.schools);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.address);
        dest.writeInt(this.flag);
        dest.writeString(this.reason);
    }

    public String getReason() {
        return this.reason;
    }

    /**
     * Mirrors writeToParcel step for step; each read must match the write at the same position by
     * type, readInt for writeInt, readLong for writeLong, and so on.
     */
    protected Court(Parcel in) {
        this.areaId = in.readInt();
        this.areaText = in.readString();
        this.builtYear = in.readInt();
        this.createdBy = in.readInt();
        this.createdTime = in.readLong();
        this.developer = in.readString();
        this.doorkeeper = in.readString();
        this.id = in.readInt();
        this.img = in.readString();
        this.outletId = in.readInt();
        this.priceAvg = in.readInt();
        this.propertyCompany = in.readString();
        this.propertyFee = in.readDouble();
        this.remarks = in.readString();
        this.text = in.readString();
        this.updatedBy = in.readInt();
        this.updatedTime = in.readLong();
        this.school = in.readString();
        // Reads the count written by writeTypedList and builds each element with School.CREATOR,
        // so School's own read and write order must also match.
        this.schools = in.createTypedArrayList(School.CREATOR);
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.address = in.readString();
        this.flag = in.readInt();
        this.reason = in.readString();
    }

    public String getSchool() {
        return this.school;
    }

    public List<School> getSchools() {
        return this.schools;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setSchools(List<School> schools) {
        this.schools = schools;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    /**
     * Leaves every field at its Java default, with strings and schools null and numbers 0, so
     * getters return null or 0 until the setters are called.
     */
    public Court() {
    }

    public String getAreaText() {
        return areaText;
    }

    public void setAreaText(String areaText) {
        this.areaText = areaText;
    }

    public int getBuiltYear() {
        return builtYear;
    }

    public void setBuiltYear(int builtYear) {
        this.builtYear = builtYear;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getDoorkeeper() {
        return doorkeeper;
    }

    public void setDoorkeeper(String doorkeeper) {
        this.doorkeeper = doorkeeper;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getOutletId() {
        return outletId;
    }

    public void setOutletId(int outletId) {
        this.outletId = outletId;
    }

    public int getPriceAvg() {
        return priceAvg;
    }

    public void setPriceAvg(int priceAvg) {
        this.priceAvg = priceAvg;
    }

    public String getPropertyCompany() {
        return propertyCompany;
    }

    public void setPropertyCompany(String propertyCompany) {
        this.propertyCompany = propertyCompany;
    }

    public double getPropertyFee() {
        return propertyFee;
    }

    public void setPropertyFee(double propertyFee) {
        this.propertyFee = propertyFee;
    }

    public int getHouseCount() {
        return houseCount;
    }

    /**
     * Unlike the other setters it returns this, so a call such as new Court().setHouseCount(3) can
     * be chained.
     */
    public Court setHouseCount(int houseCount) {
        this.houseCount = houseCount;
        return this;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Concatenation turns null fields into the text "null": text "A" with areaText "B" gives
     * "A(B)", and with areaText unset it gives "A(null)".
     */
    @Override public String toString() {
        return getText() + "(" + getAreaText() + ")";
    }
}
