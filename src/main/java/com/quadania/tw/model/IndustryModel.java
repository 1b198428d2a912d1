/*
 * Holds an industry's id, name, description and its list of RoleModel entries, with no logic
 * beyond the accessors.
 */
package com.quadania.tw.model;

import java.util.List;

/**
 * An industry offered at first login, with its roles.
 */
public class IndustryModel {

    private String id;
    private String name;
    private String desc;
    private List<RoleModel> roleList;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up here. It is
     * null until setRoleList is called.
     */
    public List<RoleModel> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<RoleModel> roleList) {
        this.roleList = roleList;
    }

}
