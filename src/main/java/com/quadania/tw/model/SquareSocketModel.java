/*
 * Carries one entry made of a menu id, an avatar URL, a count and a new-content flag, and can be
 * passed between Android components as a Parcel. Equality and hashing look only at menuId. Two
 * instances with the same menuId but different counts or flags therefore count as one entry in
 * sets, maps and list lookups.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SquareSocketModel implements Parcelable{
    private String menuId;
    private String avatarUrl;
    private int total;
    private int hasNew; // 1 有更新

    public SquareSocketModel(String menuId, String avatarUrl, int total, int hasNew){
        this.menuId = menuId;
        this.avatarUrl = avatarUrl;
        this.total = total;
        this.hasNew = hasNew;
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them (menuId, avatarUrl, total,
     * hasNew). Reordering either side shifts every later value into the wrong field.
     */
    protected SquareSocketModel(Parcel in) {
        menuId = in.readString();
        avatarUrl = in.readString();
        total = in.readInt();
        hasNew = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuId);
        dest.writeString(avatarUrl);
        dest.writeInt(total);
        dest.writeInt(hasNew);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SquareSocketModel> CREATOR = new Creator<SquareSocketModel>() {
        @Override
        public SquareSocketModel createFromParcel(Parcel in) {
            return new SquareSocketModel(in);
        }

        @Override
        public SquareSocketModel[] newArray(int size) {
            return new SquareSocketModel[size];
        }
    };

    @Override
    public String toString() {
        return "SquareSocketModel{" +
                "menuId='" + menuId + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", total=" + total +
                ", hasNew=" + hasNew +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SquareSocketModel that = (SquareSocketModel) o;

        // Null-safe comparison: two null menuIds are equal. avatarUrl, total and hasNew are
        // ignored.
        return menuId != null ? menuId.equals(that.menuId) : that.menuId == null;

    }

    public int getHasNew() {
        return hasNew;
    }

    public void setHasNew(int hasNew) {
        this.hasNew = hasNew;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only menuId, with 0 for a null id, so equal objects share a
        // hash.
        return menuId != null ? menuId.hashCode() : 0;
    }

    /**
     * Leaves both strings null and both ints 0 until the setters fill them.
     */
    public SquareSocketModel(){

    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
