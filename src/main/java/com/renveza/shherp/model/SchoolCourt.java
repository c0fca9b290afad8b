/*
 * Holds one court's summary for a school area search: id, name text, image, house count, build
 * year, property company and fee, and average price, stored and returned unchanged through plain
 * accessors.
 */
package com.renveza.shherp.model;

import java.math.BigDecimal;

/**
 * A court in a school area search result.
 */
public class SchoolCourt {
    private int id;
    private String text;
    private String img;
    private int houseCount;
    /**
     * builtYear is a String, so it stays as text and is never checked or parsed here.
     */
    private String builtYear;
    private String propertyCompany;
    /**
     * propertyFee is a primitive double, so an absent fee reads as 0.0.
     */
    private double propertyFee;
    /**
     * priceAvg is a BigDecimal, so, unlike the primitive fields, it keeps decimal digits exactly
     * and stays null when never set.
     */
    private BigDecimal priceAvg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getHouseCount() {
        return houseCount;
    }

    public void setHouseCount(int houseCount) {
        this.houseCount = houseCount;
    }

    public String getBuiltYear() {
        return builtYear;
    }

    public void setBuiltYear(String builtYear) {
        this.builtYear = builtYear;
    }

    public String getPropertyCompany() {
        return propertyCompany;
    }

    public void setPropertyCompany(String propertyCompany) {
        this.propertyCompany = propertyCompany;
    }

    public double getPropertyFee() {
        return propertyFee;
    }

    public void setPropertyFee(double propertyFee) {
        this.propertyFee = propertyFee;
    }

    public BigDecimal getPriceAvg() {
        return priceAvg;
    }

    public void setPriceAvg(BigDecimal priceAvg) {
        this.priceAvg = priceAvg;
    }
}
