/*
 * Holds one customer record as plain fields with accessors and moves it between Android components
 * as a Parcel. writeToParcel writes the fields in a fixed sequence, and the protected constructor,
 * reached through CREATOR, reads them back in that same sequence. That sequence follows neither
 * declaration order nor accessor order, so both methods must be edited together. Booleans are
 * stored as single bytes, and School entries are nested through School.CREATOR. toString combines
 * the name with the phone when a phone is present.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renveza.shherp.util.FormUtils;

import java.util.List;

public class Customer
        implements Parcelable {
    /**
     * Returns 0 since no field holds a file descriptor that would need special parcel handling.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unparceling; createFromParcel hands the parcel to the
     * protected constructor, and newArray allocates a null-filled array of the given size.
     */
    public static final Parcelable.Creator<Customer> CREATOR =
            new Parcelable.Creator<Customer>() {
                @Override public Customer createFromParcel(Parcel source) {
                    return readCustomer(source);
                }

                public Customer readCustomer(Parcel parcel) {return new Customer(parcel);}

                @Override public Customer[] newArray(int size) {
                    return createCustomerArray(size);
                }

                public Customer[] createCustomerArray(int size) {
                    return new Customer[size];
                }
            };
    private int areaId;
    private String areaName;
    private int courtId;
    private String courtName;
    private String courtText;
    private int createdBy;
    private String createdName;
    private long createdTime;
    private int downPayment;
    private String expires;
    private int id;
    private String infoSource;
    private String name;
    private String sex;
    private String phone;
    private String profile;
    private String family;
    private int priceMax;

    /**
     * This order defines the parcel format: areaId comes first and createdName last, even though
     * createdName is declared near the top. Each write must pair with a read of the same type at
     * the same position in Customer(Parcel). Adding a field means putting its write here and its
     * read there at the matching spot.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.areaId);
        dest.writeString(this.areaName);
        dest.writeInt(this.courtId);
        dest.writeString(this.courtName);
        dest.writeString(this.courtText);
        dest.writeInt(this.createdBy);
        dest.writeLong(this.createdTime);
        dest.writeInt(this.downPayment);
        dest.writeString(this.expires);
        dest.writeInt(this.id);
        dest.writeString(this.infoSource);
        dest.writeString(this.name);
        dest.writeString(this.sex);
        dest.writeString(this.phone);
        dest.writeInt(this.priceMax);
        dest.writeString(this.remarks);
        // schools is written before school, the reverse of declaration order; a null list is
        // written as a count of -1 and reads back as null.
        dest.writeTypedList(this.schools);
        dest.writeString(this.school);
        // true is stored as byte 1 and false as byte 0; the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.schoolNeed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.shi);
        dest.writeInt(this.ting);
        dest.writeInt(this.updatedBy);
        dest.writeLong(this.updatedTime);
        dest.writeString(this.use);
        dest.writeString(this.wechat);
        dest.writeInt(this.wei);
        dest.writeString(this.profile);
        dest.writeString(this.family);
        dest.writeInt(this.diamond);
        dest.writeString(this.rank);
        dest.writeInt(this.rankAttach);
        dest.writeString(this.rankView);
        dest.writeByte(this.intentPaid ? (byte) 1 : (byte) 0);
        dest.writeString(this.agentName);
        dest.writeInt(this.ownerId);
        // createdName is the last value in the layout, so the constructor's final read must stay
        // readString to match.
        dest.writeString(this.createdName);
    }

    /**
     * Reads exactly what writeToParcel wrote, in the same order. A mismatch in type or position
     * misaligns every later field. For example, swapping the shi and ting reads would raise no
     * error, since both are ints, but would silently exchange their values.
     */
    protected Customer(Parcel in) {
        this.areaId = in.readInt();
        this.areaName = in.readString();
        this.courtId = in.readInt();
        this.courtName = in.readString();
        this.courtText = in.readString();
        this.createdBy = in.readInt();
        this.createdTime = in.readLong();
        this.downPayment = in.readInt();
        this.expires = in.readString();
        this.id = in.readInt();
        this.infoSource = in.readString();
        this.name = in.readString();
        this.sex = in.readString();
        this.phone = in.readString();
        this.priceMax = in.readInt();
        this.remarks = in.readString();
        this.schools = in.createTypedArrayList(School.CREATOR);
        this.school = in.readString();
        // Turns the byte written as 1 or 0 back into a boolean; intentPaid below uses the same
        // rule.
        this.schoolNeed = in.readByte() != 0;
        this.shi = in.readInt();
        this.ting = in.readInt();
        this.updatedBy = in.readInt();
        this.updatedTime = in.readLong();
        this.use = in.readString();
        this.wechat = in.readString();
        this.wei = in.readInt();
        this.profile = in.readString();
        this.family = in.readString();
        this.diamond = in.readInt();
        this.rank = in.readString();
        this.rankAttach = in.readInt();
        this.rankView = in.readString();
        this.intentPaid = in.readByte() != 0;
        this.agentName = in.readString();
        this.ownerId = in.readInt();
        this.createdName = in.readString();
    }

    /**
     * These fields are declared after the constructor but belong to the same parcel layout; where
     * a field sits in the file does not change when the constructor assigns it.
     */
    private String remarks;
    private List<School> schools;
    private String school;
    private boolean schoolNeed;
    private int shi;
    private int ting;
    private int updatedBy;
    private long updatedTime;
    private String use;
    private String wechat;
    private int wei;

    private int diamond;
    private String rank;
    private int rankAttach;
    private String rankView;
    //定金状态。
    private boolean intentPaid;
    private String agentName;
private int ownerId;
    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getCourtId() {
        return courtId;
    }

    public void setCourtId(int courtId) {
        this.courtId = courtId;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public String getCourtText() {
        return courtText;
    }

    public void setCourtText(String courtText) {
        this.courtText = courtText;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedName() {
        return createdName;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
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

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInfoSource() {
        return infoSource;
    }

    public void setInfoSource(String infoSource) {
        this.infoSource = infoSource;
    }

    public boolean isIntentPaid() {
        return intentPaid;
    }

    public void setIntentPaid(boolean intentPaid) {
        this.intentPaid = intentPaid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(int priceMax) {
        this.priceMax = priceMax;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getRankAttach() {
        return rankAttach;
    }

    public void setRankAttach(int rankAttach) {
        this.rankAttach = rankAttach;
    }

    public String getRankView() {
        return rankView;
    }

    public void setRankView(String rankView) {
        this.rankView = rankView;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public boolean isSchoolNeed() {
        return schoolNeed;
    }

    public void setSchoolNeed(boolean schoolNeed) {
        this.schoolNeed = schoolNeed;
    }

    public List<School> getSchools() {
        return schools;
    }

    public void setSchools(List<School> schools) {
        this.schools = schools;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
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

    public int getWei() {
        return wei;
    }

    public void setWei(int wei) {
        this.wei = wei;
    }

    /**
     * Every field starts at its Java default: strings and lists are null, numbers are 0, and
     * schoolNeed and intentPaid are false.
     */
    public Customer() {

    }

    /**
     * Returns the name alone when FormUtils.nullToEmpty(phone) yields the empty string; otherwise
     * it appends a hyphen and the phone, so name "A" with phone "123" gives "A-123". A null name
     * appears as the text "null".
     */
    @Override public String toString() {
        return name + ("".equals(FormUtils.nullToEmpty(phone))?"":"-"+phone);
    }

}
