/*
 * Wraps a House with a view type chosen by the caller, so one adapter can show several row
 * layouts; the house stays null until setHouse is called.
 */
package com.renveza.shherp.item;

import com.renveza.shherp.model.House;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HouseItem implements MultiItemEntity {

    private int itemType;
    private House house;

    public HouseItem(int itemType){
        this.itemType = itemType;
    }

    public House getHouse() {
        return house;
    }

    public void setHouse(House house) {
        this.house = house;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
