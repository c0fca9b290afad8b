/*
 * Carries one house listing and lets it cross Intents as a Parcelable. writeToParcel writes all 48
 * fields grouped by type: 15 ints, 3 doubles, 2 longs, 24 strings and 4 booleans as bytes. The
 * Parcel constructor reads them back in that exact order, because a Parcel holds only values and
 * no names. CREATOR is what the framework calls to rebuild an instance. Every getter and setter
 * just reads or writes its own field, with no checks and no derived values.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A house listing. Its declared fields are the POST params FormMapper sends, so no helper fields.
 */
public class House implements Parcelable {
    /**
     * Must stay public, static and named CREATOR; the framework looks it up by that name when
     * reading a House back from a Parcel, for example through getParcelableExtra.
     */
    public static final Parcelable.Creator<House> CREATOR = new Parcelable.Creator<House>() {
        @Override
        public House createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads every field.
            return new House(in);
        }

        @Override
        public House[] newArray(int size) {
            // Only allocates the array; every slot starts null.
            return new House[size];
        }
    };

    /**
     * Leaves numbers at 0, strings null and flags false; callers fill it through the setters.
     */
    public House() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected House(Parcel in) {
        // Reads must match writeToParcel slot for slot: the first int read is the first int
        // written, id. Reading in another order would quietly put values into the wrong fields,
        // and once a double or string shifts, every later value is misread.
        this.id = in.readInt();
        this.appraisal = in.readInt();
        this.areaId = in.readInt();
        this.completeness = in.readInt();
        this.courtId = in.readInt();
        this.days = in.readInt();
        this.diamond = in.readInt();
        this.downPayment = in.readInt();
        this.ownerId = in.readInt();
        this.price = in.readInt();
        this.priceHardDecoration = in.readInt();
        this.pricePerMeter = in.readInt();
        this.shi = in.readInt();
        this.ting = in.readInt();
        this.wei = in.readInt();
        // The three doubles follow the fifteen ints here exactly as they are written; reading one
        // of them with readInt would take the wrong number of bytes and shift every later field.
        this.floorage = in.readDouble();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        // Times are longs on both sides; changing one side to int would misalign the strings that
        // follow.
        this.createdTime = in.readLong();
        this.soleTime = in.readLong();
        // A string written as null comes back as null and an empty one comes back empty, so both
        // survive the trip unchanged.
        this.agentName = in.readString();
        this.appraisalReason = in.readString();
        this.areaText = in.readString();
        this.building = in.readString();
        this.chuImg = in.readString();
        this.shiImg = in.readString();
        this.tingImg = in.readString();
        this.weiImg = in.readString();
        this.courtText = in.readString();
        this.createName = in.readString();
        this.decorationStandard = in.readString();
        this.defect = in.readString();
        this.doorNo = in.readString();
        this.expires = in.readString();
        this.floor = in.readString();
        this.infoSource = in.readString();
        this.merit = in.readString();
        this.motive = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.status = in.readString();
        this.urgency = in.readString();
        this.use = in.readString();
        this.wechat = in.readString();
        // Each flag was written as the byte 1 or 0; any nonzero byte reads back as true.
        this.belongsToMyOutlet = in.readByte() != 0;
        this.pocYear = in.readByte() != 0;
        this.schoolNeed = in.readByte() != 0;
        this.sole = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used. To add a field, write it here and read it in the constructor at the
        // same position, for example both at the very end after sole.
        dest.writeInt(this.id);
        dest.writeInt(this.appraisal);
        dest.writeInt(this.areaId);
        dest.writeInt(this.completeness);
        dest.writeInt(this.courtId);
        dest.writeInt(this.days);
        dest.writeInt(this.diamond);
        dest.writeInt(this.downPayment);
        dest.writeInt(this.ownerId);
        dest.writeInt(this.price);
        dest.writeInt(this.priceHardDecoration);
        dest.writeInt(this.pricePerMeter);
        dest.writeInt(this.shi);
        dest.writeInt(this.ting);
        dest.writeInt(this.wei);
        dest.writeDouble(this.floorage);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeLong(this.createdTime);
        dest.writeLong(this.soleTime);
        // Strings start after the two longs; agentName is the first of the 24 and wechat the last.
        dest.writeString(this.agentName);
        dest.writeString(this.appraisalReason);
        dest.writeString(this.areaText);
        dest.writeString(this.building);
        dest.writeString(this.chuImg);
        dest.writeString(this.shiImg);
        dest.writeString(this.tingImg);
        dest.writeString(this.weiImg);
        dest.writeString(this.courtText);
        dest.writeString(this.createName);
        dest.writeString(this.decorationStandard);
        dest.writeString(this.defect);
        dest.writeString(this.doorNo);
        dest.writeString(this.expires);
        dest.writeString(this.floor);
        dest.writeString(this.infoSource);
        dest.writeString(this.merit);
        dest.writeString(this.motive);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.status);
        dest.writeString(this.urgency);
        dest.writeString(this.use);
        dest.writeString(this.wechat);
        // true becomes byte 1 and false byte 0, matching the != 0 test on read.
        dest.writeByte(this.belongsToMyOutlet ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pocYear ? (byte) 1 : (byte) 0);
        dest.writeByte(this.schoolNeed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sole ? (byte) 1 : (byte) 0);
    }

    /**
     * Fields are listed in parcel order, grouped by type, so both parcel methods can be checked
     * against this list.
     */
    private int id;
    private int appraisal;
    private int areaId;
    private int completeness;
    /**
     * courtId and courtText, like areaId and areaText, are separate fields; setting one does not
     * update the other.
     */
    private int courtId;
    private int days;
    private int diamond;
    /**
     * downPayment, price, priceHardDecoration and pricePerMeter are independent ints; nothing here
     * computes one from another.
     */
    private int downPayment;
    private int ownerId;
    private int price;
    private int priceHardDecoration;
    private int pricePerMeter;
    /**
     * shi, ting and wei are plain ints with no range check.
     */
    private int shi;
    private int ting;
    private int wei;
    /**
     * A double; the class does not derive pricePerMeter from it and price.
     */
    private double floorage;
    /**
     * lat and lng both default to 0.0, so a listing whose coordinates were never set reads as 0.0,
     * 0.0.
     */
    private double lat;
    private double lng;
    /**
     * createdTime and soleTime are stored as the given longs; no conversion happens here.
     */
    private long createdTime;
    private long soleTime;
    private String agentName;
    private String appraisalReason;
    private String areaText;
    private String building;
    /**
     * chuImg, shiImg, tingImg and weiImg are four separate strings, written in this order between
     * building and courtText.
     */
    private String chuImg;
    private String shiImg;
    private String tingImg;
    private String weiImg;
    private String courtText;
    private String createName;
    private String decorationStandard;
    private String defect;
    private String doorNo;
    private String expires;
    private String floor;
    private String infoSource;
    private String merit;
    private String motive;
    private String name;
    private String phone;
    private String status;
    private String urgency;
    private String use;
    private String wechat;
    /**
     * All four flags default to false until set.
     */
    private boolean belongsToMyOutlet;
    private boolean pocYear;
    private boolean schoolNeed;
    private boolean sole;

    public int getId() {
        return id;
    }

    /**
     * id is the first int in the parcel, so it is the first value read on the other side.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getAppraisal() {
        return appraisal;
    }

    public void setAppraisal(int appraisal) {
        this.appraisal = appraisal;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getCompleteness() {
        return completeness;
    }

    /**
     * Any int is accepted; no bounds are checked.
     */
    public void setCompleteness(int completeness) {
        this.completeness = completeness;
    }

    public int getCourtId() {
        return courtId;
    }

    public void setCourtId(int courtId) {
        this.courtId = courtId;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getDownPayment() {
        return downPayment;
    }

    public void setDownPayment(int downPayment) {
        this.downPayment = downPayment;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Setting price leaves pricePerMeter and downPayment as they were.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getPriceHardDecoration() {
        return priceHardDecoration;
    }

    public void setPriceHardDecoration(int priceHardDecoration) {
        this.priceHardDecoration = priceHardDecoration;
    }

    public int getPricePerMeter() {
        return pricePerMeter;
    }

    public void setPricePerMeter(int pricePerMeter) {
        this.pricePerMeter = pricePerMeter;
    }

    public int getShi() {
        return shi;
    }

    public void setShi(int shi) {
        this.shi = shi;
    }

    public int getTing() {
        return ting;
    }

    public void setTing(int ting) {
        this.ting = ting;
    }

    public int getWei() {
        return wei;
    }

    public void setWei(int wei) {
        this.wei = wei;
    }

    public double getFloorage() {
        return floorage;
    }

    /**
     * Accepts any double, including negative or NaN values.
     */
    public void setFloorage(double floorage) {
        this.floorage = floorage;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Any double is stored; the latitude range is not checked.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getSoleTime() {
        return soleTime;
    }

    public void setSoleTime(long soleTime) {
        this.soleTime = soleTime;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAppraisalReason() {
        return appraisalReason;
    }

    public void setAppraisalReason(String appraisalReason) {
        this.appraisalReason = appraisalReason;
    }

    public String getAreaText() {
        return areaText;
    }

    public void setAreaText(String areaText) {
        this.areaText = areaText;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getChuImg() {
        return chuImg;
    }

    public void setChuImg(String chuImg) {
        this.chuImg = chuImg;
    }

    public String getShiImg() {
        return shiImg;
    }

    public void setShiImg(String shiImg) {
        this.shiImg = shiImg;
    }

    public String getTingImg() {
        return tingImg;
    }

    public void setTingImg(String tingImg) {
        this.tingImg = tingImg;
    }

    public String getWeiImg() {
        return weiImg;
    }

    public void setWeiImg(String weiImg) {
        this.weiImg = weiImg;
    }

    public String getCourtText() {
        return courtText;
    }

    public void setCourtText(String courtText) {
        this.courtText = courtText;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getDecorationStandard() {
        return decorationStandard;
    }

    public void setDecorationStandard(String decorationStandard) {
        this.decorationStandard = decorationStandard;
    }

    public String getDefect() {
        return defect;
    }

    public void setDefect(String defect) {
        this.defect = defect;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public void setDoorNo(String doorNo) {
        this.doorNo = doorNo;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getInfoSource() {
        return infoSource;
    }

    public void setInfoSource(String infoSource) {
        this.infoSource = infoSource;
    }

    public String getMerit() {
        return merit;
    }

    public void setMerit(String merit) {
        this.merit = merit;
    }

    public String getMotive() {
        return motive;
    }

    public void setMotive(String motive) {
        this.motive = motive;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrgency() {
        return urgency;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    /**
     * The boolean getters use the is prefix, so bean-style tools see the properties
     * belongsToMyOutlet, pocYear, schoolNeed and sole.
     */
    public boolean isBelongsToMyOutlet() {
        return belongsToMyOutlet;
    }

    public void setBelongsToMyOutlet(boolean belongsToMyOutlet) {
        this.belongsToMyOutlet = belongsToMyOutlet;
    }

    public boolean isPocYear() {
        return pocYear;
    }

    public void setPocYear(boolean pocYear) {
        this.pocYear = pocYear;
    }

    public boolean isSchoolNeed() {
        return schoolNeed;
    }

    public void setSchoolNeed(boolean schoolNeed) {
        this.schoolNeed = schoolNeed;
    }

    public boolean isSole() {
        return sole;
    }

    /**
     * Changing sole does not touch soleTime; the two are set separately.
     */
    public void setSole(boolean sole) {
        this.sole = sole;
    }
}
