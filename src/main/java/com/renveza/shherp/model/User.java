/*
 * Holds the signed-in user's profile and lets Android pass it between screens as a Parcelable. The
 * parcel constructor and writeToParcel must handle the same fields in the same order, because a
 * Parcel stores values by position and not by name. A field added to one method must be added to
 * the other at the matching place, or every later field is read into the wrong slot.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user. Parcelable so screens can pass it as the "user" extra.
 */
public class User implements Parcelable {
    /**
     * Android uses this to rebuild a User from a parcel, and to size arrays of users, when the
     * extra is read on the receiving screen.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected User(Parcel in) {
        // Each read consumes the next value written by writeToParcel, so this sequence must match
        // that method's write order exactly.
        this.id = in.readInt();
        this.idCard = in.readString();
        this.idFcard = in.readString();
        this.idNum = in.readString();
        this.name = in.readString();
        this.nickname = in.readString();
        this.phone = in.readString();
        this.profile = in.readString();
        this.signature = in.readString();
        this.wechat = in.readString();
        // createStringArray gives back null for an array that was written as null, so roles and
        // permits can come out null.
        this.roles = in.createStringArray();
        this.permits = in.createStringArray();
        this.star = in.readInt();
        // readValue is used instead of a boolean read so that a null cert survives the trip as
        // null rather than turning into false.
        this.cert = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here fixes the read order in the parcel constructor: id first, then the
        // ten strings, both arrays, star, and cert last.
        dest.writeInt(this.id);
        dest.writeString(this.idCard);
        dest.writeString(this.idFcard);
        dest.writeString(this.idNum);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeString(this.phone);
        dest.writeString(this.profile);
        dest.writeString(this.signature);
        dest.writeString(this.wechat);
        dest.writeStringArray(this.roles);
        dest.writeStringArray(this.permits);
        dest.writeInt(this.star);
        // writeValue stores a type marker with the value, which lets a null Boolean be written and
        // read back.
        dest.writeValue(this.cert);
    }

    private int id;
    private String idCard;
    private String idFcard;
    private String idNum;
    private String name;
    private String nickname;
    private String phone;
    private String profile;
    private String signature;
    private String wechat;
    private String[] roles;
    private String[] permits;
    private int star;
    private Boolean cert;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdFcard() {
        return idFcard;
    }

    public void setIdFcard(String idFcard) {
        this.idFcard = idFcard;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public String[] getPermits() {
        return permits;
    }

    public void setPermits(String[] permits) {
        this.permits = permits;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    /**
     * The result is a boxed Boolean and may be null, so unboxing it straight into a boolean can
     * throw.
     */
    public Boolean isCert() {
        return cert;
    }

    public void setCert(Boolean cert) {
        this.cert = cert;
    }
}
