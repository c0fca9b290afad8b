/*
 * A plain mutable record for one deal, holding ids, text fields, integer amounts, time values and
 * two lists about agents. Getters and setters only read and write single fields, with no
 * validation, derivation or cross-field checks. Fields left unset keep Java defaults: 0 for the
 * int fields and the long updatedTime, null for every String, Date and List. Six setters
 * (setCreatedTime, setDoneAt, setFlow, setMgrName, setOutletName, setTingImg) return this so they
 * can be chained; all the others return void and end a chain.
 */
package com.renveza.shherp.model;

import java.util.Date;
import java.util.List;

/**
 * Deal defines no equals, hashCode or toString, so two instances with the same field values
 * compare unequal and print as the default object identity.
 */
public class Deal {
    /**
     * Time values use three different types: createdTime and doneAt are Date, updatedTime is a
     * long, and transferDate is a String. Code that compares or formats them must handle each type
     * separately.
     */
    private Date createdTime;
    /**
     * Stays 0 until setUpdatedTime is called, so 0 cannot be told apart from a value that was
     * explicitly set to 0.
     */
    private long updatedTime;
    private String flow;
    /**
     * createdBy and updatedBy are plain ints, so an unset id reads as 0 rather than null.
     */
    private int createdBy;
    private int updatedBy;
    /**
     * A single agentId is kept apart from agentNames and dealAgents, and no code here keeps the
     * three consistent.
     */
    private int agentId;
    private int houseId;
    private String houseName;
    /**
     * buyerId, sellerId and customerId are independent fields, and nothing here links customerId
     * to buyerId.
     */
    private int buyerId;
    private String customerName;
    private String customerIdNum;
    private String customerPhone;
    private int sellerId;
    private String houseIdNum;
    private String areaText;
    private String courtText;
    private String building;
    private String doorNo;
    private String housePhone;
    private String floor;
    private String status;
    private String loanType;
    private String decorationStandard;
    /**
     * All money-like amounts from here on are int, so values are whole numbers limited to the int
     * range. The class does no arithmetic on them.
     */
    private int agencyFee;
    private int sellerAgencyFee;
    private int warrantOfficerId;
    /**
     * totalFee is stored as given, not computed. For example, with agencyFee 3000 and
     * sellerAgencyFee 2000, getTotalFee still returns 0 unless setTotalFee was called.
     */
    private int totalFee;
    private Date doneAt;
    /**
     * Kept as raw text. Nothing here parses or checks its format, unlike the Date-typed fields.
     */
    private String transferDate;
    private int closingCost;
    private int otherFees;
    private int areaId;
    private int courtId;
    private String otherDetail;
    private int customerId;
    private String depositReceipt;
    private String tripartiteAgreement;
    private int floorage;
    private String remarks;
    private int deedTax;
    private int individualTax;
    private int appraisalFee;
    private int paperCost;
    private int addedValueTax;
    private int priceAvg;
    private int netSignPrice;
    private int loanMonthly;
    /**
     * Holds the caller's list reference as is, so later changes to that list, or to the list
     * returned by getAgentNames, change this Deal as well.
     */
    private List<String> agentNames;
    private String mgrName;
    private int outletId;
    private String outletName;
    private int loan;
    private int accountReceivable;
    private String tingImg;
    /**
     * Reads 0 until setId is called, so a new Deal and a stored deal with id 0 look the same.
     */
    private int id;
    /**
     * Kept apart from agentNames. Setting one list does not fill, clear or check the other.
     */
    private List<DealAgent> dealAgents;

    public int getAccountReceivable() {
        return accountReceivable;
    }

    public int getAddedValueTax() {
        return addedValueTax;
    }

    public int getAgencyFee() {
        return agencyFee;
    }

    public int getAgentId() {
        return agentId;
    }

    /**
     * Returns the stored list itself, not a copy, and returns null when no list has been set.
     */
    public List<String> getAgentNames() {
        return agentNames;
    }

    public int getAppraisalFee() {
        return appraisalFee;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAreaText() {
        return areaText;
    }

    public String getBuilding() {
        return building;
    }

    public int getBuyerId() {
        return buyerId;
    }

    public int getClosingCost() {
        return closingCost;
    }

    public int getCourtId() {
        return courtId;
    }

    public String getCourtText() {
        return courtText;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerIdNum() {
        return customerIdNum;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    /**
     * Returns the stored list itself, so editing it also edits this Deal. Returns null if
     * setDealAgents was never called.
     */
    public List<DealAgent> getDealAgents() {
        return dealAgents;
    }

    public String getDecorationStandard() {
        return decorationStandard;
    }

    public int getDeedTax() {
        return deedTax;
    }

    public String getDepositReceipt() {
        return depositReceipt;
    }

    public Date getDoneAt() {
        return doneAt;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public String getFloor() {
        return floor;
    }

    public int getFloorage() {
        return floorage;
    }

    public String getFlow() {
        return flow;
    }

    public int getHouseId() {
        return houseId;
    }

    public String getHouseIdNum() {
        return houseIdNum;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getHousePhone() {
        return housePhone;
    }

    public int getId() {
        return id;
    }

    public int getIndividualTax() {
        return individualTax;
    }

    public int getLoan() {
        return loan;
    }

    public int getLoanMonthly() {
        return loanMonthly;
    }

    public String getLoanType() {
        return loanType;
    }

    public String getMgrName() {
        return mgrName;
    }

    public int getNetSignPrice() {
        return netSignPrice;
    }

    public String getOtherDetail() {
        return otherDetail;
    }

    public int getOtherFees() {
        return otherFees;
    }

    public int getOutletId() {
        return outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public int getPaperCost() {
        return paperCost;
    }

    public int getPriceAvg() {
        return priceAvg;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getSellerAgencyFee() {
        return sellerAgencyFee;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getStatus() {
        return status;
    }

    public String getTingImg() {
        return tingImg;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public String getTripartiteAgreement() {
        return tripartiteAgreement;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public int getWarrantOfficerId() {
        return warrantOfficerId;
    }

    public void setAccountReceivable(int accountReceivable) {
        this.accountReceivable = accountReceivable;
    }

    public void setAddedValueTax(int addedValueTax) {
        this.addedValueTax = addedValueTax;
    }

    public void setAgencyFee(int agencyFee) {
        this.agencyFee = agencyFee;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    /**
     * Stores the given reference without copying, and accepts null.
     */
    public void setAgentNames(List<String> agentNames) {
        this.agentNames = agentNames;
    }

    public void setAppraisalFee(int appraisalFee) {
        this.appraisalFee = appraisalFee;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaText(String areaText) {
        this.areaText = areaText;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }

    public void setClosingCost(int closingCost) {
        this.closingCost = closingCost;
    }

    public void setCourtId(int courtId) {
        this.courtId = courtId;
    }

    public void setCourtText(String courtText) {
        this.courtText = courtText;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Returns this, so a call such as new Deal().setCreatedTime(d).setFlow(f) chains. Only the six
     * setters typed to return Deal can take part in such a chain.
     */
    public Deal setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerIdNum(String customerIdNum) {
        this.customerIdNum = customerIdNum;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    /**
     * Stores the list reference without copying. agentNames is left unchanged even when the names
     * in this list differ.
     */
    public void setDealAgents(List<DealAgent> dealAgents) {
        this.dealAgents = dealAgents;
    }

    public void setDecorationStandard(String decorationStandard) {
        this.decorationStandard = decorationStandard;
    }

    public void setDeedTax(int deedTax) {
        this.deedTax = deedTax;
    }

    public void setDepositReceipt(String depositReceipt) {
        this.depositReceipt = depositReceipt;
    }

    public Deal setDoneAt(Date doneAt) {
        this.doneAt = doneAt;
        return this;
    }

    public void setDoorNo(String doorNo) {
        this.doorNo = doorNo;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setFloorage(int floorage) {
        this.floorage = floorage;
    }

    /**
     * One of the chainable setters. A chain like setFlow(f).setStatus(s) compiles, but setStatus
     * returns void and ends it.
     */
    public Deal setFlow(String flow) {
        this.flow = flow;
        return this;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public void setHouseIdNum(String houseIdNum) {
        this.houseIdNum = houseIdNum;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public void setHousePhone(String housePhone) {
        this.housePhone = housePhone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndividualTax(int individualTax) {
        this.individualTax = individualTax;
    }

    public void setLoan(int loan) {
        this.loan = loan;
    }

    public void setLoanMonthly(int loanMonthly) {
        this.loanMonthly = loanMonthly;
    }

    public void setLoanType(String loanType) {
        this.loanType = loanType;
    }

    public Deal setMgrName(String mgrName) {
        this.mgrName = mgrName;
        return this;
    }

    public void setNetSignPrice(int netSignPrice) {
        this.netSignPrice = netSignPrice;
    }

    public void setOtherDetail(String otherDetail) {
        this.otherDetail = otherDetail;
    }

    public void setOtherFees(int otherFees) {
        this.otherFees = otherFees;
    }

    public void setOutletId(int outletId) {
        this.outletId = outletId;
    }

    public Deal setOutletName(String outletName) {
        this.outletName = outletName;
        return this;
    }

    public void setPaperCost(int paperCost) {
        this.paperCost = paperCost;
    }

    public void setPriceAvg(int priceAvg) {
        this.priceAvg = priceAvg;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSellerAgencyFee(int sellerAgencyFee) {
        this.sellerAgencyFee = sellerAgencyFee;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    /**
     * Accepts any string, including null. No set of allowed values is enforced here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public Deal setTingImg(String tingImg) {
        this.tingImg = tingImg;
        return this;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }

    public void setTripartiteAgreement(String tripartiteAgreement) {
        this.tripartiteAgreement = tripartiteAgreement;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * Takes a long, unlike setCreatedTime, which takes a Date. Callers must pass the value in the
     * form the rest of the program expects.
     */
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setWarrantOfficerId(int warrantOfficerId) {
        this.warrantOfficerId = warrantOfficerId;
    }
}
