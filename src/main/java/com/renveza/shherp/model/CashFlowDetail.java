/*
 * Serializable record of one cash-flow entry with amount, date range, tag, type, attachment kind
 * and audit fields; every setter returns this, so a record can be built in one chained expression.
 */
package com.renveza.shherp.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * With no explicit serialVersionUID, Java derives one from the class shape, so adding, removing or
 * renaming fields changes it and stops older serialized instances from being read back.
 */
public class CashFlowDetail implements Serializable {
    /**
     * id, dealId, createdBy and outletId are boxed, so null means unset, unlike attachType, which
     * is primitive and reads 0 when never set.
     */
    private Integer id;
    private Integer dealId;
    /**
     * 现金流标签
     */
    private String item;
    /**
     * 现金流 类型
     */
    private String type;
    /**
     * 现金流金额
     */
    private BigDecimal cash;
    /**
     * 现金流日期
     */
    private String cashDate;
    /**
     * 现金流截至日期
     */
    private String cashDateEnd;
    /**
     * 附加信息
     */
    private String detail;
    /**
     * 附加附件类型
     */
    private int attachType;
    /**
     * createdTime is a Date while cashDate and cashDateEnd are Strings, so callers format and
     * parse the two kinds of dates separately.
     */
    private Date createdTime;
    private Integer createdBy;
    private Integer outletId;

    public int getAttachType() {
        return attachType;
    }

    public BigDecimal getCash() {
        return cash;
    }

    public String getCashDate() {
        return cashDate;
    }

    public String getCashDateEnd() {
        return cashDateEnd;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Integer getDealId() {
        return dealId;
    }

    public String getDetail() {
        return detail;
    }

    public Integer getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public Integer getOutletId() {
        return outletId;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns this, so a call such as new CashFlowDetail().setCash(amount).setType(t) leaves every
     * other field null or 0.
     */
    public CashFlowDetail setAttachType(int attachType) {
        this.attachType = attachType;
        return this;
    }

    public CashFlowDetail setCash(BigDecimal cash) {
        this.cash = cash;
        return this;
    }

    public CashFlowDetail setCashDate(String cashDate) {
        this.cashDate = cashDate;
        return this;
    }

    public CashFlowDetail setCashDateEnd(String cashDateEnd) {
        this.cashDateEnd = cashDateEnd;
        return this;
    }

    public CashFlowDetail setCreatedBy(Integer createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    public CashFlowDetail setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    public CashFlowDetail setDealId(Integer dealId) {
        this.dealId = dealId;
        return this;
    }

    public CashFlowDetail setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public CashFlowDetail setId(Integer id) {
        this.id = id;
        return this;
    }

    public CashFlowDetail setItem(String item) {
        this.item = item;
        return this;
    }

    public CashFlowDetail setOutletId(Integer outletId) {
        this.outletId = outletId;
        return this;
    }

    public CashFlowDetail setType(String type) {
        this.type = type;
        return this;
    }
}
