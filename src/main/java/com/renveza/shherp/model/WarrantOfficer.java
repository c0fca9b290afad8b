/*
 * Holds a warrant officer's details (id, name, phone, area, doing and done counts, two long times,
 * point, price and profile texts) as a mutable bean that Android can pass as a Parcelable.
 * writeToParcel and the protected Parcel constructor move the same fourteen fields in the same
 * order, and CREATOR calls that constructor on the receiving side. Four setters (setDoing,
 * setDone, setName, setPhone) return this so they can be chained, for example new
 * WarrantOfficer().setName(n).setPhone(p); the others return void.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WarrantOfficer implements Parcelable {

    private int id;//权证顾问ID
    private String name;//姓名
    private String phone;//电话

    private int doing;//进行中
    private int done;//已完成

    private int areaId;
    private String areaText;

    private long createdTime;

    private long workingTime;

    private int point;
    private int price;

    private String profile;

    private String serviceAdvantage;
    private String serviceConcept;

    /**
     * Leaves all numeric fields at 0 and all string fields null until setters fill them.
     */
    public WarrantOfficer() {

    }
    /**
     * Must read in the same order as writeToParcel.
     */
    protected  WarrantOfficer(Parcel parcel){
        // createdTime and workingTime are the two longs, read with readLong at positions three and
        // ten. Reading either one with readInt would misalign every field after it.
        areaId = parcel.readInt();
        areaText = parcel.readString();
        createdTime = parcel.readLong();
        id = parcel.readInt();
        point = parcel.readInt();
        price = parcel.readInt();
        profile = parcel.readString();
        serviceAdvantage = parcel.readString();
        serviceConcept = parcel.readString();
        workingTime = parcel.readLong();
        name = parcel.readString();
        phone = parcel.readString();
        doing = parcel.readInt();
        done = parcel.readInt();
    }
    /**
     * 0 declares that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAreaText() {
        return areaText;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getDoing() {
        return doing;
    }

    public int getDone() {
        return done;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getPoint() {
        return point;
    }

    public int getPrice() {
        return price;
    }

    public String getProfile() {
        return profile;
    }

    public String getServiceAdvantage() {
        return serviceAdvantage;
    }

    public String getServiceConcept() {
        return serviceConcept;
    }

    public long getWorkingTime() {
        return workingTime;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaText(String areaText) {
        this.areaText = areaText;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Returns this so calls can be chained, unlike the void setters such as setId or setPrice.
     */
    public WarrantOfficer setDoing(int doing) {
        this.doing = doing;
        return this;
    }

    public WarrantOfficer setDone(int done) {
        this.done = done;
        return this;
    }

    public void setId(int id) {
        this.id = id;
    }

    public WarrantOfficer setName(String name) {
        this.name = name;
        return this;
    }

    public WarrantOfficer setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setServiceAdvantage(String serviceAdvantage) {
        this.serviceAdvantage = serviceAdvantage;
    }

    public void setServiceConcept(String serviceConcept) {
        this.serviceConcept = serviceConcept;
    }

    public void setWorkingTime(long workingTime) {
        this.workingTime = workingTime;
    }

    /**
     * Each write must line up with the constructor's read at the same position and of the same
     * type. For example, workingTime is the tenth value and is written with writeLong and read
     * with readLong. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(areaId);
        dest.writeString(areaText);
        dest.writeLong(createdTime);
        dest.writeInt(id);
        dest.writeInt(point);
        dest.writeInt(price);
        dest.writeString(profile);
        dest.writeString(serviceAdvantage);
        dest.writeString(serviceConcept);
        dest.writeLong(workingTime);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeInt(doing);
        dest.writeInt(done);
    }
    /**
     * Android requires this public static field named CREATOR to rebuild officers and officer
     * arrays from a Parcel; both methods delegate to the helpers below.
     */
    public static final Creator<WarrantOfficer> CREATOR = new Creator<WarrantOfficer>() {

        @Override
        public WarrantOfficer createFromParcel(Parcel parcel) {
            return createWarrantOfficer(parcel);
        }

        @Override
        public WarrantOfficer[] newArray(int size) {
            return newWarrantOfficerArray(size);
        }

        // Nested inside WarrantOfficer, so it can reach the protected Parcel constructor.
        WarrantOfficer createWarrantOfficer(Parcel parcel) {
            return new WarrantOfficer(parcel);
        }

        // Returns an array of the requested length with every slot null.
        WarrantOfficer[] newWarrantOfficerArray(int size) {
            return new WarrantOfficer[size];
        }
    };
}
