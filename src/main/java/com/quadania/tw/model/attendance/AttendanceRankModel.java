/*
 * Holds one row of a department's attendance ranking as plain fields with getters and setters and
 * no logic. The implicit constructor leaves the strings null and rank at 0.
 */
package com.quadania.tw.model.attendance;

/**
 * One row of a department's attendance ranking.
 */
public class AttendanceRankModel {

    private String userId;
    private String userName;
    private String avatarUrl;
    /**
     * signTime is a string and rank is an int, both stored as given; this class does not derive
     * rank from signTime.
     */
    private String signTime;
    private int rank;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

}
