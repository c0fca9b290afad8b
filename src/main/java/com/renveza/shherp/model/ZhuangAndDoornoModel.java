/*
 * Holds either a building and door number or an id with display text, and turns it into one
 * display string through toString.
 */
package com.renveza.shherp.model;

/**
 * 楼栋和门牌
 */
public class ZhuangAndDoornoModel {
    private String building;
    private String doorNo;
    private int id;
    private String text;

    public ZhuangAndDoornoModel() {}
    /**
     * Sets only id and text, so building and doorNo stay null and toString returns the text
     * whenever it is non-empty.
     */
    public ZhuangAndDoornoModel(int _id, String _text) {
        id = _id;
        text = _text;
    }

    public String getBuilding() {
        return building;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setDoorNo(String doorNo) {
        this.doorNo = doorNo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Prefers non-empty text. Otherwise it joins building and doorNo with a hyphen: building "3"
     * and doorNo "201" give "3-201", and a missing part prints as "null".
     */
    @Override
    public String toString() {
        if (text != null && !"".equals(text)) {
            return text;
        }

        return building  + "-" + doorNo ;
    }
}
