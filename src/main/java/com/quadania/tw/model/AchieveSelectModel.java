/*
 * Plain data holder for one selectable entry: id, title, a long date, the author's name and avatar
 * url, and its attached media. It implements neither Parcelable nor Serializable.
 */
package com.quadania.tw.model;

import java.util.List;

/**
 * One diary entry offered in the achievement picker.
 */
public class AchieveSelectModel {

    private String id;
    private String title;
    private long date;
    private String userName;
    private String avatarUrl;
    /**
     * Null until set. Its elements are AudioModel items, which are Parcelable themselves.
     */
    private List<AudioModel> mediaList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    public List<AudioModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<AudioModel> mediaList) {
        this.mediaList = mediaList;
    }

}
