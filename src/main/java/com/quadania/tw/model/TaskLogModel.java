/*
 * Holds one change-log entry of a task as plain fields with getters and setters and no logic of
 * its own. The implicit no-argument constructor leaves the strings null and createdTimeStamp at 0.
 */
package com.quadania.tw.model;

/**
 * One entry of a task's change log.
 */
public class TaskLogModel {

    private String userName;
    private String content;
    private String changeContent;
    /**
     * The entry's time is kept twice, as the createdDate string and the createdTimeStamp long;
     * nothing here keeps the two in step.
     */
    private String createdDate;
    private long createdTimeStamp;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChangeContent() {
        return changeContent;
    }

    public void setChangeContent(String changeContent) {
        this.changeContent = changeContent;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public long getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public void setCreatedTimeStamp(long createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }

}
