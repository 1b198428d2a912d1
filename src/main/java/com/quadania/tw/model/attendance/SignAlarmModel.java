/*
 * Holds one sign-in reminder as four strings with plain getters and setters and no logic of its
 * own.
 */
package com.quadania.tw.model.attendance;

/**
 * A sign-in reminder: the week days and the on and off work times.
 */
public class SignAlarmModel {

    private String uuid;
    /**
     * dayOfWeek is a single string even though a reminder covers week days; this class does not
     * parse it.
     */
    private String dayOfWeek;
    private String goWorkTime;
    private String offWorkTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getGoWorkTime() {
        return goWorkTime;
    }

    public void setGoWorkTime(String goWorkTime) {
        this.goWorkTime = goWorkTime;
    }

    public String getOffWorkTime() {
        return offWorkTime;
    }

    public void setOffWorkTime(String offWorkTime) {
        this.offWorkTime = offWorkTime;
    }

}
