/*
 * Title and image strings with getters only; nothing in this class sets them.
 */
package com.renveza.shherp.activity.sample.bean;

public class AnnouncedItem {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
