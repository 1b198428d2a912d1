package com.quadania.tw.model;

/**
 * Task reminder entry whose equality is decided by businessKey alone.
 */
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
     * Casts without checking type and calls equals on this businessKey, so a null argument,
     * another type or a null key throws instead of returning false. hashCode is not overridden
     * alongside it.
     */
    @Override
    public boolean equals(Object o) {

        return this.getBusinessKey().equals(((TaskAlarmInfoModel)o).getBusinessKey());

    }
}
