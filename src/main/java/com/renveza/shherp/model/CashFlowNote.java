/*
 * Plain holder for one cash-flow note with fee, type, creator, outlet and creation time, all boxed
 * so each can be null when absent.
 */
package com.renveza.shherp.model;

public class CashFlowNote {

    /**
     * createTime is a Long, not a Date, so callers convert it themselves; fee is an Integer and
     * holds whole units only, unlike the BigDecimal totals in CashFlow.
     */
    private Long createTime;
    private Integer creator;
    private Integer fee;
    private Integer id;
    private Integer outletId;
    private String type;

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getCreator() {
        return creator;
    }

    public Integer getFee() {
        return fee;
    }

    public Integer getId() {
        return id;
    }

    public Integer getOutletId() {
        return outletId;
    }

    public String getType() {
        return type;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreator(Integer creator) {
        this.creator = creator;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOutletId(Integer outletId) {
        this.outletId = outletId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
