/*
 * Chainable holder for a short summary with two text fields, an id, a search-type tag, a house
 * count and an average price.
 */
package com.renveza.shherp.model;

public class BriefCourt {
    private String text;
    private String textPy;
    /**
     * id is boxed and can be null, while houseCount and priceAvg read 0 when never set, so an
     * unset count cannot be told apart from a real zero.
     */
    private Integer id;
    private String indexSearchType;
    private int houseCount;
    private double priceAvg;

    public int getHouseCount() {
        return houseCount;
    }

    public Integer getId() {
        return id;
    }

    public String getIndexSearchType() {
        return indexSearchType;
    }

    public double getPriceAvg() {
        return priceAvg;
    }

    public String getText() {
        return text;
    }

    public String getTextPy() {
        return textPy;
    }

    public BriefCourt setHouseCount(int houseCount) {
        this.houseCount = houseCount;
        return this;
    }

    public BriefCourt setId(Integer id) {
        this.id = id;
        return this;
    }

    public BriefCourt setIndexSearchType(String indexSearchType) {
        this.indexSearchType = indexSearchType;
        return this;
    }

    public BriefCourt setPriceAvg(double priceAvg) {
        this.priceAvg = priceAvg;
        return this;
    }

    public BriefCourt setText(String text) {
        this.text = text;
        return this;
    }

    public BriefCourt setTextPy(String textPy) {
        this.textPy = textPy;
        return this;
    }
}
