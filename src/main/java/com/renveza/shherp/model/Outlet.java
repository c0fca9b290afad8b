/*
 * Describes one store, its location, contacts, images and balance, and can travel between Android
 * components as a Parcelable. writeToParcel flattens the fields into a Parcel in a fixed order,
 * and CREATOR rebuilds an Outlet by passing that Parcel to the protected constructor, which reads
 * them back in the same order. The two sequences must stay in step: Parcel values carry no field
 * names, so adding, removing or reordering a field on only one side shifts every later value into
 * the wrong field.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store. Its declared fields are the POST params FormMapper sends; img is a ";"-joined list.
 */
public class Outlet implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name to unparcel an Outlet, so it must stay
     * public, static and called CREATOR.
     */
    public static final Parcelable.Creator<Outlet> CREATOR = new Parcelable.Creator<Outlet>() {
        @Override
        public Outlet createFromParcel(Parcel in) {
            return new Outlet(in);
        }

        @Override
        public Outlet[] newArray(int size) {
            // Returns an array of the given length filled with nulls; the framework fills in the
            // elements afterwards.
            return new Outlet[size];
        }
    };

    /**
     * Gives an empty Outlet whose numbers are 0 and strings null, to be filled through the
     * setters.
     */
    public Outlet() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Outlet(Parcel in) {
        this.id = in.readInt();
        this.areaId = in.readInt();
        // lat and lng are doubles, so they are read with readDouble; reading them as another type
        // would misalign everything after them.
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.name = in.readString();
        this.address = in.readString();
        this.mgrName = in.readString();
        this.mgrPhone = in.readString();
        this.businessHours = in.readString();
        this.bossName = in.readString();
        this.bossPhone = in.readString();
        this.img = in.readString();
        this.balance = in.readDouble();
        // bossId is written last, so it is read last; any new field belongs after it in both this
        // constructor and writeToParcel.
        this.bossId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields are only ints, doubles and strings, none of them file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, areaId, lat, lng, the eight strings, balance, bossId; the Parcel
        // constructor mirrors it exactly.
        dest.writeInt(this.id);
        dest.writeInt(this.areaId);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.mgrName);
        dest.writeString(this.mgrPhone);
        dest.writeString(this.businessHours);
        dest.writeString(this.bossName);
        dest.writeString(this.bossPhone);
        // img goes through as one string, so its ";"-joined list needs no special parcel handling.
        dest.writeString(this.img);
        dest.writeDouble(this.balance);
        dest.writeInt(this.bossId);
    }

    /**
     * Fields are declared after the parcel code, but only the order of the read and write calls
     * matters, not declaration order.
     */
    private int id;
    private int areaId;
    private double lat;
    private double lng;
    private String name;
    private String address;
    private String mgrName;
    private String mgrPhone;
    private String businessHours;
    private String bossName;
    private String bossPhone;
    private String img;
    /**
     * A double, so the balance is carried as binary floating point, not as an exact decimal.
     */
    private double balance;
    private int bossId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMgrName() {
        return mgrName;
    }

    public void setMgrName(String mgrName) {
        this.mgrName = mgrName;
    }

    public String getMgrPhone() {
        return mgrPhone;
    }

    public void setMgrPhone(String mgrPhone) {
        this.mgrPhone = mgrPhone;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getBossName() {
        return bossName;
    }

    public void setBossName(String bossName) {
        this.bossName = bossName;
    }

    public String getBossPhone() {
        return bossPhone;
    }

    public void setBossPhone(String bossPhone) {
        this.bossPhone = bossPhone;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getBossId() {
        return bossId;
    }

    public void setBossId(int bossId) {
        this.bossId = bossId;
    }
}
