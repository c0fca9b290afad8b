/*
 * Carries one message's id, text, category and read flag through plain getters and setters with no
 * logic of its own.
 */
package com.renveza.shherp.model;

/**
 * One message of a category.
 */
public class MessageContent {
    private int id;
    private String text;
    private String type;
    /**
     * Primitive boolean, so a message whose flag was never set counts as unread (false).
     */
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
