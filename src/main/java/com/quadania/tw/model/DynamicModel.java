/*
 * Plain holder for one dynamic-list entry: a description, a user name and a creation time. It is
 * set and read only through the accessors and has no logic of its own.
 */
package com.quadania.tw.model;

/**
 * One entry of a discover menu's dynamic list.
 */
public class DynamicModel {

    private String description;
    private String userName;
    /**
     * Stored as a long and left at 0 until it is set.
     */
    private long createTime;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
