/*
 * Holds one row of the local task table as seven string fields with plain getters and setters; it
 * has no parsing or persistence logic of its own. No constructor is declared, so instances come
 * from the implicit no-argument one and every field stays null until a setter fills it.
 */
package com.quadania.tw.model;

/**
 * A task row of the local task table.
 */
public class TaskDbModel {

    private String id;
    private String userId;
    private String url;
    /**
     * startDate and endDate are kept as strings; no date format is enforced here.
     */
    private String startDate;
    private String endDate;
    private String groupId;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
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

}
