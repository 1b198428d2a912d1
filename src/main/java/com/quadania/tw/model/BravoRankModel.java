/*
 * Plain data holder for one ranking row: the user's id, name and avatar url, plus an int count and
 * an int rank. It is not Parcelable, and both ints are 0 until set.
 */
package com.quadania.tw.model;

/**
 * One row of the kudos ranking.
 */
public class BravoRankModel {

    private String userId;
    private String name;
    private String avatarUrl;
    private int count;
    /**
     * Stored as given; nothing in this class derives it from count or from a list position.
     */
    private int rank;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

}
