/*
 * Name and image strings with getters only; nothing in this class sets them.
 */
package com.renveza.shherp.activity.sample.bean;

public class ProductItem {
    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
