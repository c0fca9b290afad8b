/*
 * A single reply in a forum thread, kept as a mutable, serializable record. Integer ids can be
 * null. The from and to groups of fields hold the sender and the addressee separately. bbsFloorId
 * and bbsPostId refer to ids that are not checked here. getItemType always returns 0, so a
 * multi-item adapter gives every reply the same row type, and no setter can change it. All setters
 * return this so they can be chained.
 */
package com.renveza.shherp.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.Date;

public class ForumReply implements MultiItemEntity, Serializable {
    private Integer id;
    /**
     * Stored as given, with nothing here checking that the floor or post ids exist.
     */
    private Integer bbsFloorId;
    private Integer bbsPostId;
    private String content;
    private Integer fromId;
    private String fromNickname;
    private String fromPhone;
    private Date createdTime;
    /**
     * The to fields are independent of the from fields, and any of them may be left null.
     */
    private Integer toId;
    private String toNickname;
    private String toPhone;

    public Integer getBbsFloorId() {
        return bbsFloorId;
    }

    public Integer getBbsPostId() {
        return bbsPostId;
    }

    public String getContent() {
        return content;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Integer getFromId() {
        return fromId;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public Integer getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public Integer getToId() {
        return toId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public String getToPhone() {
        return toPhone;
    }

    public ForumReply setBbsFloorId(Integer bbsFloorId) {
        this.bbsFloorId = bbsFloorId;
        return this;
    }

    public ForumReply setBbsPostId(Integer bbsPostId) {
        this.bbsPostId = bbsPostId;
        return this;
    }

    public ForumReply setContent(String content) {
        this.content = content;
        return this;
    }

    public ForumReply setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    public ForumReply setFromId(Integer fromId) {
        this.fromId = fromId;
        return this;
    }

    public ForumReply setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
        return this;
    }

    public ForumReply setFromPhone(String fromPhone) {
        this.fromPhone = fromPhone;
        return this;
    }

    public ForumReply setId(Integer id) {
        this.id = id;
        return this;
    }

    /**
     * Stores the value as given, and does not change fromId or the other from fields.
     */
    public ForumReply setToId(Integer toId) {
        this.toId = toId;
        return this;
    }

    public ForumReply setToNickname(String toNickname) {
        this.toNickname = toNickname;
        return this;
    }

    public ForumReply setToPhone(String toPhone) {
        this.toPhone = toPhone;
        return this;
    }
}
