/*
 * Models a menu that has an optional second-level list of MenuItem entries, both types built on
 * ServeMenuBase, and derives an icon resource from whether that list has entries.
 */
package com.quadania.tw.model;

import com.quadania.tw.R;

import java.util.List;

/**
 * 服务号菜单类
 */
public class ServeMenu extends ServeMenuBase {

    private List<MenuItem> secondMenuList;
    private int menuIconRes;

    public ServeMenu() {
        // Only this no-argument constructor increments the inherited level. The (id, name)
        // constructor leaves level as ServeMenuBase sets it.
        level++;
    }

    public List<MenuItem> getSecondMenuList() {
        return secondMenuList;
    }

    public void setSecondMenuList(List<MenuItem> secondMenuList) {
        this.secondMenuList = secondMenuList;
    }

    public ServeMenu(String id, String name) {
        super(id, name);
    }

    /**
     * Recomputed on every call, so any value stored by setMenuIconRes is overwritten. It is 0 for
     * a null or empty list and R.drawable.ic_menu_item otherwise.
     */
    public int getMenuIconRes() {
        if (secondMenuList == null) {
            menuIconRes = 0;
        } else if (secondMenuList.isEmpty()) {
            menuIconRes = 0;
        } else {
            menuIconRes = R.drawable.ic_menu_item;
        }
        return menuIconRes;
    }

    public void setMenuIconRes(int menuIconRes) {
        this.menuIconRes = menuIconRes;
    }

    @Override
    public String toString() {
        return "ServeMenu{" +
                "secondMenuList=" + secondMenuList +
                "} " + super.toString();
    }

    /**
     * Entry type of secondMenuList. It adds nothing to ServeMenuBase and does not change level.
     */
    public static class MenuItem extends ServeMenuBase {

        public MenuItem() {
        }

        public MenuItem(String id, String name) {
            super(id, name);
        }
    }
}
