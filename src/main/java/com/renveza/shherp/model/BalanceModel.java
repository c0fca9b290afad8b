/*
 * Parcelable record of one balance entry whose nine fields, amounts and ids included, are all
 * Strings, so callers parse numbers themselves; the parcel constructor and writeToParcel move them
 * in one shared order.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BalanceModel implements Parcelable {

    /**
     * money and diamond are text, not numbers: no rounding or format check happens here, and
     * either may be null.
     */
    private String money;
    private String diamond;
    private String createdTime;
    private String type;
    private String content;
    private String detail;
    private String id;
    private String typeConfig;
    private String userId;

    /**
     * The framework uses this to rebuild instances; newArray returns an array whose slots start
     * null.
     */
    public static final Parcelable.Creator<BalanceModel> CREATOR = new Parcelable.Creator<BalanceModel>() {
        public BalanceModel createFromParcel(Parcel in) {
            return new BalanceModel(in);
        }

        public BalanceModel[] newArray(int size) {
            return new BalanceModel[size];
        }
    };

    public BalanceModel() {
    }

    /**
     * Read order must mirror writeToParcel field for field; since every field is a String, a
     * mismatch would not fail but would silently move values between fields, for example money
     * landing in diamond.
     */
    protected BalanceModel(Parcel in) {
        this.money = in.readString();
        this.diamond = in.readString();
        this.createdTime = in.readString();
        this.type = in.readString();
        this.content = in.readString();
        this.detail = in.readString();
        this.id = in.readString();
        this.typeConfig = in.readString();
        this.userId = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDetail() {
        return detail;
    }

    public String getDiamond() {
        return diamond;
    }

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }

    public String getTypeConfig() {
        return typeConfig;
    }

    public String getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeConfig(String typeConfig) {
        this.typeConfig = typeConfig;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same nine-field order as the parcel constructor; a new field has to be added at the same
        // place on both sides.
        dest.writeString(this.money);
        dest.writeString(this.diamond);
        dest.writeString(this.createdTime);
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeString(this.detail);
        dest.writeString(this.id);
        dest.writeString(this.typeConfig);
        dest.writeString(this.userId);
    }
}
