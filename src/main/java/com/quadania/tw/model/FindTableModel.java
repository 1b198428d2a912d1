/*
 * Plain holder for one row: an id, a group id, a content string and three long times for creation,
 * use and over. It is read and written only through its accessors and has no logic of its own.
 */
package com.quadania.tw.model;

/**
 * A row of the discover tables kept by FindDBHelper and FindDealDBHelper.
 */
public class FindTableModel {

    private String id;
    private String groupId;
    private String content;
    /**
     * The three times are longs. This class sets no unit for them, and each stays at 0 until its
     * setter is called.
     */
    private long createDatetime;
    private long useDatetime;
    private long overDatetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

    public long getUseDatetime() {
        return useDatetime;
    }

    public void setUseDatetime(long useDatetime) {
        this.useDatetime = useDatetime;
    }

    public long getOverDatetime() {
        return overDatetime;
    }

    public void setOverDatetime(long overDatetime) {
        this.overDatetime = overDatetime;
    }

}
