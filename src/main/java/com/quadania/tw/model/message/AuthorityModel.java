/*
 * Holds one authority log entry as a description, a long create time and an int header id, with no
 * logic beyond getters and setters.
 */
package com.quadania.tw.model.message;

/**
 * One entry of the authority log.
 */
public class AuthorityModel {

    private String description;
    private long createTime;
    /**
     * headerId defaults to 0 when never set.
     */
    private int headerId;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

}
