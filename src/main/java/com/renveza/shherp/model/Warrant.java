/*
 * Holds one warrant record as a mutable bean of integer ids, fee, date and status strings, and a
 * nullable cert flag, and lets Android pass it between components as a Parcelable. writeToParcel
 * flattens all twenty-three fields in a fixed sequence, and the protected Parcel constructor,
 * reached from CREATOR, reads them back in that same sequence. Because of this, the two lists must
 * always be edited together. The no-argument constructor and the setters serve code that builds a
 * record field by field instead.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 权证
 */
public class Warrant implements Parcelable {

    private int id;
    private long createdTime;

    private int dealId;//交易信息ID
    private String agencyFee;//买方代理费

    private int buyerId;//买方ID
    private int sellerId;//卖房ID

    private String flow;//流程
    private int warrentId;//权证类型ID
    private String warrentName;//权证类型名

    private String type;
    private String flag;//权证状态标识

    private String finishDate;//权证完结时间

    private String personLiableName;//负责人名称
    private int personLiableId;//负责人ID

    private String sellerAgencyFee;//卖房代理费

    private String warrantOffivrrEvalue;

    private int buyAgentId;//买方代理ID
    /**
     * Held as a String although buyAgentId is an int, so it is parcelled with writeString rather
     * than writeInt and a null value survives the round trip.
     */
    private String sellAgentId;//卖房代理ID
    /**
     * Boxed rather than primitive so it can be null, which is why it is parcelled with writeValue
     * and readValue instead of a primitive write.
     */
    private Boolean cert;
    private String partyA;
    private String partyB;
    private String reason;
    private String estimatedDate;//预计完结时间

    /**
     * Leaves every int field and createdTime at 0, and every object field, cert included, at null
     * until setters fill them.
     */
    public Warrant() {

    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Warrant instances
     * and arrays from a Parcel; both methods delegate to the helpers below.
     */
    public static final Creator<Warrant> CREATOR = new Creator<Warrant>() {

        @Override
        public Warrant createFromParcel(Parcel parcel) {
            return createWarrant(parcel);
        }

        @Override
        public Warrant[] newArray(int size) {
            return newWarrantArray(size);
        }

        // The anonymous class is nested in Warrant, so it can call the protected Parcel
        // constructor that does the actual reading.
        Warrant createWarrant(Parcel parcel) {
            return new Warrant(parcel);
        }

        // Returns an array of the requested length whose slots are all null.
        Warrant[] newWarrantArray(int size) {
            return new Warrant[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with buyerId,
     * createdTime and dealId. A Parcel stores no field names, so a swapped or dropped line shifts
     * every later read. For example, an int would be read where a string was written, which
     * corrupts the rest of the object.
     */
    protected Warrant(Parcel in) {
        buyerId = in.readInt();
        createdTime = in.readLong();
        dealId = in.readInt();
        estimatedDate = in.readString();
        finishDate = in.readString();
        flag = in.readString();
        flow = in.readString();
        id = in.readInt();
        partyA = in.readString();
        partyB = in.readString();
        personLiableId = in.readInt();
        personLiableName = in.readString();
        reason = in.readString();
        sellerId = in.readInt();
        type = in.readString();
        agencyFee = in.readString();
        sellerAgencyFee = in.readString();
        // readValue returns the boxed Boolean that writeValue stored, or null when cert was null
        // when written.
        cert = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sellAgentId = in.readString();
        buyAgentId = in.readInt();
        warrantOffivrrEvalue = in.readString();
        warrentId = in.readInt();
        warrentName = in.readString();
    }


    /**
     * 0 declares that the flattened data holds no file descriptors needing special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAgencyFee() {
        return agencyFee;
    }

    public int getBuyAgentId() {
        return buyAgentId;
    }

    public int getBuyerId() {
        return buyerId;
    }

    public Boolean getCert() {
        return cert;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getDealId() {
        return dealId;
    }

    public String getEstimatedDate() {
        return estimatedDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public String getFlag() {
        return flag;
    }

    public String getFlow() {
        return flow;
    }

    public int getId() {
        return id;
    }

    public String getPartyA() {
        return partyA;
    }

    public String getPartyB() {
        return partyB;
    }

    public int getPersonLiableId() {
        return personLiableId;
    }

    public String getPersonLiableName() {
        return personLiableName;
    }

    public String getReason() {
        return reason;
    }

    public String getSellAgentId() {
        return sellAgentId;
    }

    public String getSellerAgencyFee() {
        return sellerAgencyFee;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getType() {
        return type;
    }

    public String getWarrantOffivrrEvalue() {
        return warrantOffivrrEvalue;
    }

    public int getWarrentId() {
        return warrentId;
    }

    public String getWarrentName() {
        return warrentName;
    }

    public void setAgencyFee(String agencyFee) {
        this.agencyFee = agencyFee;
    }

    public void setBuyAgentId(int buyAgentId) {
        this.buyAgentId = buyAgentId;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }

    public void setCert(Boolean cert) {
        this.cert = cert;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDealId(int dealId) {
        this.dealId = dealId;
    }

    public void setEstimatedDate(String estimatedDate) {
        this.estimatedDate = estimatedDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPartyA(String partyA) {
        this.partyA = partyA;
    }

    public void setPartyB(String partyB) {
        this.partyB = partyB;
    }

    public void setPersonLiableId(int personLiableId) {
        this.personLiableId = personLiableId;
    }

    public void setPersonLiableName(String personLiableName) {
        this.personLiableName = personLiableName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSellAgentId(String sellAgentId) {
        this.sellAgentId = sellAgentId;
    }

    public void setSellerAgencyFee(String sellerAgencyFee) {
        this.sellerAgencyFee = sellerAgencyFee;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWarrantOffivrrEvalue(String warrantOffivrrEvalue) {
        this.warrantOffivrrEvalue = warrantOffivrrEvalue;
    }

    public void setWarrentId(int warrentId) {
        this.warrentId = warrentId;
    }

    public void setWarrentName(String warrentName) {
        this.warrentName = warrentName;
    }

    /**
     * The write order must match the constructor's read order position by position, and each write
     * type must match its read type. For example, createdTime is the second value and uses
     * writeLong on both sides. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(buyerId);
        dest.writeLong(createdTime);
        dest.writeInt(dealId);
        dest.writeString(estimatedDate);
        dest.writeString(finishDate);
        dest.writeString(flag);
        dest.writeString(flow);
        dest.writeInt(id);
        dest.writeString(partyA);
        dest.writeString(partyB);
        dest.writeInt(personLiableId);
        dest.writeString(personLiableName);
        dest.writeString(reason);
        dest.writeInt(sellerId);
        dest.writeString(type);
        dest.writeString(agencyFee);
        dest.writeString(sellerAgencyFee);
        // writeValue tags the value with its type, so a null cert is written as null and read back
        // as null.
        dest.writeValue(cert);
        dest.writeString(sellAgentId);
        dest.writeInt(buyAgentId);
        dest.writeString(warrantOffivrrEvalue);
        dest.writeInt(warrentId);
        dest.writeString(warrentName);
    }
}
