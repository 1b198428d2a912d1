/*
 * Holds one task reminder: a business key, a delete flag, a leader name, a reminder time, a task
 * title and a title logo URL. Only businessKey takes part in equals and hashCode. Two reminders
 * with the same key but different times or titles are therefore treated as one in sets, maps and
 * list lookups.
 */
package com.quadania.tw.model;

public class TaskAlarmInfoModel {
    private String businessKey;
    private int isDel;
    private String leaderName;
    private long remindTime;
    private String taskTitle;
    private String titleLogoUrl;


    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getTitleLogoUrl() {
        return titleLogoUrl;
    }

    public void setTitleLogoUrl(String titleLogoUrl) {
        this.titleLogoUrl = titleLogoUrl;
    }

    /**
     * Equal when the other object is a TaskAlarmInfoModel with the same businessKey; a null
     * argument or another type is not equal. hashCode is derived from businessKey alongside it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskAlarmInfoModel)) return false;
        String otherKey = ((TaskAlarmInfoModel) o).getBusinessKey();
        // Null-safe: two null keys are equal, and a null key never equals a non-null one.
        return businessKey == null ? otherKey == null : businessKey.equals(otherKey);

    }

    @Override
    public int hashCode() {
        // Uses 0 for a null key, consistent with equals, so equal objects share a hash.
        return businessKey == null ? 0 : businessKey.hashCode();
    }
}
