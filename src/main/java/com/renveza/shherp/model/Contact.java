/*
 * Holds the data for one contact card: name, phone, wechat, outlet name and an optional photo
 * bitmap.
 */
package com.renveza.shherp.model;

import android.graphics.Bitmap;

public class Contact {
    private String name;
    private String phone;
    private String wechat;
    private String outletName;
    /**
     * The Bitmap is stored by reference, so recycling it elsewhere leaves this contact holding an
     * image that can no longer be drawn.
     */
    private Bitmap photo;

    public String getName() {
        return name;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getPhone() {
        return phone;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getWechat() {
        return wechat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Only this setter returns this, so a photo can be attached inline while adding the contact to
     * a list; the other setters return void.
     */
    public Contact setPhoto(Bitmap photo) {
        this.photo = photo;
        return this;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
