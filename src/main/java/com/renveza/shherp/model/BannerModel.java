/*
 * Holds a banner's id, img and url. The no-arg constructor leaves all three unset; the
 * two-argument one sets img and url and leaves id at 0.
 */
package com.renveza.shherp.model;

/**
 * A home-page banner image.
 */
public class BannerModel {
    private int id;
    private String img;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BannerModel() {
    }

    public BannerModel(String img, String url) {
        this.img = img;
        this.url = url;
    }
}
