/*
 * Plain holder for a role's id, name and a showFlag boolean. It is not Parcelable, and showFlag is
 * false on a new instance until it is set.
 */
package com.quadania.tw.model;

/**
 * A role of an industry offered at first login.
 */
public class RoleModel {

    private String id;
    private String name;
    /**
     * Uses the is-prefixed getter for the boolean, so property-based mappers see it as showFlag.
     */
    private boolean showFlag;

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

    public boolean isShowFlag() {
        return showFlag;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

}
