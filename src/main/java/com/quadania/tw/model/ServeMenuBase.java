/*
 * Holds what menu entries share: a uuid, a display name, an int type, a content type string, the
 * content, and a depth level. level has a getter but no setter here, so subclasses or classes in
 * this package set it directly. The two-argument constructor fills only the uuid and name.
 */
package com.quadania.tw.model;

/**
 * What a service account's menu and its popup items share; level counts the menu depth.
 */
public class ServeMenuBase {

    private String uuid;
    private String menuName;
    private int menuType;
    private String menuContentType;
    private String menuContent;

    /**
     * level is protected so that subclasses can assign it. It starts at 0 on any new instance.
     */
    protected int level;

    public ServeMenuBase() {
    }

    /**
     * Sets only the uuid and name. menuType and level stay 0, and the content type and content
     * stay null.
     */
    public ServeMenuBase(String id, String name) {
        this.uuid = id;
        this.menuName = name;
    }

    public int getLevel() {
        return level;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public String getMenuContentType() {
        return menuContentType;
    }

    public void setMenuContentType(String menuContentType) {
        this.menuContentType = menuContentType;
    }

    public String getMenuContent() {
        return menuContent;
    }

    public void setMenuContent(String menuContent) {
        this.menuContent = menuContent;
    }

}
