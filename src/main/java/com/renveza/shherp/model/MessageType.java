/*
 * Summarises one message category for display: its type key, title, latest text and sender
 * nickname, when that latest message was created, and how many messages are unread, all set and
 * read through plain accessors.
 */
package com.renveza.shherp.model;

import java.util.Date;

/**
 * A message category with its latest message and unread count.
 */
public class MessageType {
    private String type;
    private String text;
    private String title;
    private String nickname;
    /**
     * A java.util.Date is mutable, and the getter and setter pass the same reference through, so
     * changing the returned Date also changes this object.
     */
    private Date createdTime;
    /**
     * Primitive int, so a category with no count set shows 0 unread.
     */
    private int unread;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
