/*
 * An int type and a raw List of data with getters only; its elements come out as Object and need a
 * cast.
 */
package com.renveza.shherp.activity.sample.bean;

import java.util.List;

public class HomeItem {
    private int type;
    private List data;

    public int getType() {
        return type;
    }

    public List getData() {
        return data;
    }
}
