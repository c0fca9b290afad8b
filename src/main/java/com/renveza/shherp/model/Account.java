/*
 * Holds one account row that can pass between Android components as a Parcelable; the parcel
 * constructor and writeToParcel move the same seven fields in one shared order.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable account record. Nothing is validated on set; cash keeps decimals, and the string
 * fields stay null until set.
 */
public class Account implements Parcelable {

    private int id;
    private int outletId;
    private String tag;
    private String type;
    private double cash;
    private String cashDate;
    private String detail;

    /**
     * The framework uses this to rebuild an Account from a parcel; newArray only allocates slots,
     * and each stays null until filled.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public Account() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; outletId comes last here although it is
     * declared second, so reordering only one side shifts every later read and corrupts the
     * object.
     */
    protected Account(Parcel in) {
        this.id = in.readInt();
        this.tag = in.readString();
        this.type = in.readString();
        this.cash = in.readDouble();
        this.cashDate = in.readString();
        this.detail = in.readString();
        this.outletId = in.readInt();
    }

    public double getCash() {
        return cash;
    }

    public String getCashDate() {
        return cashDate;
    }

    public String getDetail() {
        return detail;
    }

    public int getId() {
        return id;
    }

    public int getOutletId() {
        return outletId;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public void setCashDate(String cashDate) {
        this.cashDate = cashDate;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOutletId(int outletId) {
        this.outletId = outletId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor: id, tag, type, cash, cashDate, detail,
        // outletId; a null string is written and read back as null.
        dest.writeInt(this.id);
        dest.writeString(this.tag);
        dest.writeString(this.type);
        dest.writeDouble(this.cash);
        dest.writeString(this.cashDate);
        dest.writeString(this.detail);
        dest.writeInt(this.outletId);
    }
}
