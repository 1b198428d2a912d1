/*
 * Holds one phone contact: its name, phone, avatar, index letter, sort key, the name it is
 * registered under in the app, and an int type. Beyond plain accessors, getFristLetter cuts the
 * index letter down to its first character.
 */
package com.quadania.tw.model;

import android.text.TextUtils;

/**
 * A phone contact, with the name it is registered under in the app if any.
 */
public class ContactModel {

    private String name;
    private String phone;
    private String avatar;
    private String letter;
    private String sortKey;
    private String registName;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getRegistName() {
        return registName;
    }

    public void setRegistName(String registName) {
        this.registName = registName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The first character of the index letter, or "" when there is none.
     */
    public String getFristLetter() {
        // For example, a letter of "Ab" gives "A". Both null and "" give "", because
        // TextUtils.isEmpty covers both, so substring is never called on an empty or missing
        // string.
        return TextUtils.isEmpty(letter) ? "" : letter.substring(0, 1);
    }
}
