/*
 * One image string with a getter only; nothing in this class sets it.
 */
package com.renveza.shherp.activity.sample.bean;

public class BannerItem {
    private String image;

    public String getImage() {
        return image;
    }
}
