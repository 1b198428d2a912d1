/*
 * Describes one menu entry as a parcelable record of color, display name and key, and keeps a
 * static table from action key strings to drawable resource ids. getMenusMap fills that one shared
 * map each time it is called and returns the same instance, so every caller sees and can change
 * the same entries. REFRESH, LOG, COMMENT and NO_WARN never get an entry, so looking them up
 * returns null. The three fields go to a Parcel in the same order the private constructor reads
 * them back, and CREATOR joins the two.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.R;

import java.util.HashMap;
import java.util.Map;

public class MenuModel implements Parcelable {
    private String menuColor;
    private String menuName;
    private String menuKey;

    /**
     * The final reference cannot be reassigned, but the map's contents can change. It stays empty
     * until getMenusMap has run at least once.
     */
    public static final Map<String, Integer> mapMenus = new HashMap<>();

    /**
     * Each call puts the same 13 keys again. A put on an existing key replaces its value, so
     * repeated calls leave the size at 13 and only reset any value a caller changed. RECALL and
     * RETURN map to the same drawable.
     */
    public static Map<String, Integer> getMenusMap(){
        // The TYPE_ constants are compile-time constant strings, so they can be used here even
        // though they are declared further down.
        mapMenus.put(TYPE_TOTASK, R.drawable.ic_task_menu_jihuo);
        mapMenus.put(TYPE_EDIT, R.drawable.ic_task_menu_edit);
        mapMenus.put(TYPE_EXIT, R.drawable.exit_i);
        mapMenus.put(TYPE_DELETE, R.drawable.ic_task_menu_del);
        mapMenus.put(TYPE_FINISH, R.drawable.ic_task_menu_done);
        mapMenus.put(TYPE_TODRAFT, R.drawable.ic_task_menu_caogao);
        mapMenus.put(TYPE_RECALL, R.drawable.ic_task_menu_recall);
        mapMenus.put(TYPE_RETURN, R.drawable.ic_task_menu_recall);
        mapMenus.put(TYPE_APPRAISE, R.drawable.pingjia_i);
        mapMenus.put(TYPE_COMMON, R.drawable.normal);
        mapMenus.put(TYPE_URGENT, R.drawable.ic_task_menu_urgency);
        mapMenus.put(TYPE_ENDDATE, R.drawable.ic_task_menu_enddate);
        mapMenus.put(TYPE_WARN, R.drawable.message_not_warn);
        return mapMenus;
    }

    public static final String TYPE_TOTASK = "TOTASK"; // 激活
    public static final String TYPE_EDIT = "EDIT"; // 编辑
    public static final String TYPE_EXIT = "EXIT"; // 退出
    public static final String TYPE_REFRESH = "REFRESH"; // 刷新
    public static final String TYPE_DELETE = "DELETE"; // 删除
    public static final String TYPE_FINISH = "FINISH"; // 完成
    public static final String TYPE_TODRAFT = "TODRAFT"; // 放入待激活
    public static final String TYPE_RECALL = "RECALL";// 撤回
    public static final String TYPE_RETURN = "RETURN";// 退回
    public static final String TYPE_APPRAISE = "APPRAISE";// 评价
    public static final String TYPE_LOG = "LOG";// 任务日志
    public static final String TYPE_COMMENT = "COMMENT";// 评论回复
    public static final String TYPE_COMMON = "COMMON";// 普通
    public static final String TYPE_URGENT = "URGENT";// 加急
    public static final String TYPE_ENDDATE = "ENDDATE";//更改任务结束时间
    public static final String TYPE_WARN = "WARN";// 设置提醒
    public static final String TYPE_NO_WARN = "NO_WARN";// 取消提醒

    /**
     * Android calls this to rebuild instances from a Parcel; createFromParcel hands off to the
     * private Parcel constructor.
     */
    public static final Creator<MenuModel> CREATOR = new Creator<MenuModel>() {
        @Override
        public MenuModel createFromParcel(Parcel in) {
            return new MenuModel(in);
        }

        @Override
        public MenuModel[] newArray(int size) {
            return new MenuModel[size];
        }
    };

    public MenuModel() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is color, name, key. The constructor below must read in exactly this order,
        // or the values land in the wrong fields.
        out.writeString(menuColor);
        out.writeString(menuName);
        out.writeString(menuKey);
    }

    private MenuModel(Parcel in) {
        menuColor = in.readString();
        menuName = in.readString();
        menuKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMenuColor() {
        return menuColor;
    }

    public void setMenuColor(String menuColor) {
        this.menuColor = menuColor;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuKey() {
        return menuKey;
    }

    public void setMenuKey(String menuKey) {
        this.menuKey = menuKey;
    }

    @Override
    public String toString() {
        return "MenuModel [menuColor=" + menuColor + ", menuName=" + menuName
                + ", menuKey=" + menuKey + "]";
    }
}
