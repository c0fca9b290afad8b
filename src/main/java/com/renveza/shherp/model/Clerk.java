/*
 * Parcelable profile of one staff member, holding identity, contact, credential, score and
 * referral fields. The parcel constructor and writeToParcel move all twenty-seven fields in one
 * fixed order, which both must share, and toString builds a phone-and-name label for display.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Clerk implements Parcelable {

    /**
     * Numeric fields are primitives, so an unset age, id, level, score or star reads 0 and looks
     * the same as a real zero; string fields stay null until set.
     */
    private int age;
    private int createdBy;
    /**
     * createdTime is a long rather than a Date; nothing in this class fixes its unit or time zone.
     */
    private long createdTime;
    private int diamond;
    private String email;
    private String idNum;
    private int id;
    private int level;
    private String name;
    private String nickname;
    /**
     * password and salt travel through parcels like every other field, so any code that writes a
     * Clerk to a parcel passes these two values along.
     */
    private String password;
    private int performance;
    private String phone;
    private String profile;
    /**
     * referrerId and referrer are stored independently; nothing here keeps the number and the text
     * in agreement.
     */
    private int referrerId;
    private String remarks;
    private String salt;
    private int score;
    private String sex;
    private String signature;
    private int star;
    private String status;
    private String wechat;
    private String type;
    /**
     * role, type and status are free-form strings, and no set of allowed values is checked here.
     */
    private String role;
    private String namePy;
    private String referrer;

    /**
     * The framework uses this to rebuild a Clerk from a parcel; newArray returns slots that start
     * null.
     */
    public static final Parcelable.Creator<Clerk> CREATOR = new Parcelable.Creator<Clerk>() {
        public Clerk createFromParcel(Parcel in) {
            return new Clerk(in);
        }

        public Clerk[] newArray(int size) {
            return new Clerk[size];
        }
    };

    /**
     * Leaves strings null and numbers 0 until the setters run.
     */
    public Clerk() {
    }

    /**
     * Reads in the order writeToParcel writes, and the types must line up too: the long
     * createdTime sits third, so swapping it with an int would misread every field after it, not
     * just one.
     */
    protected Clerk(Parcel in) {
        this.age = in.readInt();
        this.createdBy = in.readInt();
        this.createdTime = in.readLong();
        this.diamond = in.readInt();
        this.email = in.readString();
        this.idNum = in.readString();
        this.id = in.readInt();
        this.level = in.readInt();
        this.name = in.readString();
        this.nickname = in.readString();
        this.password = in.readString();
        this.performance = in.readInt();
        this.phone = in.readString();
        this.profile = in.readString();
        this.referrerId = in.readInt();
        this.remarks = in.readString();
        this.salt = in.readString();
        this.score = in.readInt();
        this.sex = in.readString();
        this.signature = in.readString();
        this.star = in.readInt();
        this.status = in.readString();
        this.wechat = in.readString();
        this.type = in.readString();
        this.role = in.readString();
        this.namePy = in.readString();
        this.referrer = in.readString();
    }

    public int getAge() {
        return age;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getDiamond() {
        return diamond;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getIdNum() {
        return idNum;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getNamePy() {
        return namePy;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public int getPerformance() {
        return performance;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile() {
        return profile;
    }

    public String getReferrer() {
        return referrer;
    }

    public int getReferrerId() {
        return referrerId;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRole() {
        return role;
    }

    public String getSalt() {
        return salt;
    }

    public int getScore() {
        return score;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public int getStar() {
        return star;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getWechat() {
        return wechat;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamePy(String namePy) {
        this.namePy = namePy;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPerformance(int performance) {
        this.performance = performance;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setReferrerId(int referrerId) {
        this.referrerId = referrerId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    @Override
    public String toString() {
        // Treats both null and the empty string as no phone, and only then returns the bare name,
        // which may itself be null.
        if (phone == null || "".equals(phone)) {
            return name;
        } else {
            // Joins the two with a full-width colon, so phone "555" and name "A" give "555：A";
            // nothing is trimmed, so a phone of spaces still counts as present.
            return phone + "：" + name;
        }
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twenty-seven writes in the order the parcel constructor reads; a new field left out of
        // both sides is lost on every round trip, and one added to only one side shifts every read
        // after it.
        dest.writeInt(this.age);
        dest.writeInt(this.createdBy);
        dest.writeLong(this.createdTime);
        dest.writeInt(this.diamond);
        dest.writeString(this.email);
        dest.writeString(this.idNum);
        dest.writeInt(this.id);
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeString(this.password);
        dest.writeInt(this.performance);
        dest.writeString(this.phone);
        dest.writeString(this.profile);
        dest.writeInt(this.referrerId);
        dest.writeString(this.remarks);
        dest.writeString(this.salt);
        dest.writeInt(this.score);
        dest.writeString(this.sex);
        dest.writeString(this.signature);
        dest.writeInt(this.star);
        dest.writeString(this.status);
        dest.writeString(this.wechat);
        dest.writeString(this.type);
        dest.writeString(this.role);
        dest.writeString(this.namePy);
        dest.writeString(this.referrer);
    }
}
