/*
 * A chat line's content, name and icon strings plus a self flag, with getters only; self reads
 * false until something sets it.
 */
package com.renveza.shherp.activity.sample.bean;

public class ChatMessage {
    private String content;
    private String name;
    private String icon;
    private boolean self;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelf() {
        return self;
    }
}
