/*
 * A forum floor entry that a BaseRecyclerViewAdapterHelper multi-item adapter can show.
 * getItemType returns itemType to the adapter, and the adapter uses that value to pick the row
 * type. itemType starts at ITEMTYPE_DEFAULT and only changes through setItemType, for example to
 * ITEMTYPE_TITLE. The entry holds its ForumReply list, and both classes are Serializable, so the
 * whole object can be passed as one serialized value if the list itself is serializable. Every
 * setter returns this, so they chain.
 */
package com.renveza.shherp.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ForumPolicy implements MultiItemEntity, Serializable {
    /**
     * These are the two row kinds this class defines. ForumReply always reports 0, the same value
     * as ITEMTYPE_DEFAULT.
     */
    public static final int ITEMTYPE_DEFAULT = 0;
    public static final int ITEMTYPE_TITLE = 1;

    /**
     * The ids use Integer, so they can be null when unset, while floor is an int and reads 0 when
     * unset.
     */
    private Integer id;
    private Integer bbsPostId;
    private String title;
    private int floor;
    private String content;
    private Integer authorId;
    private String authorPhone;
    private String authorNickname;
    private Date createdTime;
    /**
     * Serialized along with this object, so every list element must be serializable too.
     * ForumReply is.
     */
    private List<ForumReply> replies;
    private String device;
    /**
     * Rows are treated as the default kind unless setItemType changes this value.
     */
    private int itemType = ITEMTYPE_DEFAULT;
    private String category;

    public Integer getAuthorId() {
        return authorId;
    }

    public String getAuthorNickname() {
        return authorNickname;
    }

    public String getAuthorPhone() {
        return authorPhone;
    }

    public Integer getBbsPostId() {
        return bbsPostId;
    }

    public String getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public String getDevice() {
        return device;
    }

    public int getFloor() {
        return floor;
    }

    public Integer getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public List<ForumReply> getReplies() {
        return replies;
    }

    public String getTitle() {
        return title;
    }

    public ForumPolicy setAuthorId(Integer authorId) {
        this.authorId = authorId;
        return this;
    }

    public ForumPolicy setAuthorNickname(String authorNickname) {
        this.authorNickname = authorNickname;
        return this;
    }

    public ForumPolicy setAuthorPhone(String authorPhone) {
        this.authorPhone = authorPhone;
        return this;
    }

    public ForumPolicy setBbsPostId(Integer bbsPostId) {
        this.bbsPostId = bbsPostId;
        return this;
    }

    public ForumPolicy setCategory(String category) {
        this.category = category;
        return this;
    }

    public ForumPolicy setContent(String content) {
        this.content = content;
        return this;
    }

    public ForumPolicy setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    public ForumPolicy setDevice(String device) {
        this.device = device;
        return this;
    }

    public ForumPolicy setFloor(int floor) {
        this.floor = floor;
        return this;
    }

    public ForumPolicy setId(Integer id) {
        this.id = id;
        return this;
    }

    /**
     * Accepts any int. Values other than 0 and 1 reach the adapter unchanged.
     */
    public ForumPolicy setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    /**
     * Stores the list reference without copying, and accepts null.
     */
    public ForumPolicy setReplies(List<ForumReply> replies) {
        this.replies = replies;
        return this;
    }

    public ForumPolicy setTitle(String title) {
        this.title = title;
        return this;
    }
}
