/*
 * Plain holder for the inviter's id, name and account strings. They are set and read only through
 * the accessors and stay null until set.
 */
package com.quadania.tw.model;

/**
 * A person who invited the user.
 */
public class InvitedModel {

    private String id;
    private String name;
    private String account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}
