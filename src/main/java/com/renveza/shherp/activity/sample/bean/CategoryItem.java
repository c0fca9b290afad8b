/*
 * Icon and name strings with getters only; nothing in this class sets them.
 */
package com.renveza.shherp.activity.sample.bean;

public class CategoryItem {
    private String icon;
    private String name;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
