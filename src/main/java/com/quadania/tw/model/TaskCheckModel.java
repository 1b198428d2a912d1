/*
 * Holds one check item of a task, carries it across components as a Parcelable and turns it into a
 * JSONObject. The Parcel constructor reads exactly what writeToParcel writes, in the same order:
 * two strings, three ints, then the selected flag as one byte. getJson emits five of those fields;
 * selected is left out of the JSON and is kept only in memory and in parcels.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One check item of a task.
 */
public class TaskCheckModel implements Parcelable {

    private String uuid;
    private String itemName;
    private int itemStatus;
    private int orderCode;
    private int isDel;
    private boolean selected;

    public TaskCheckModel() {
    }

    protected TaskCheckModel(Parcel in) {
        uuid = in.readString();
        itemName = in.readString();
        itemStatus = in.readInt();
        orderCode = in.readInt();
        isDel = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(itemName);
        dest.writeInt(itemStatus);
        dest.writeInt(orderCode);
        dest.writeInt(isDel);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskCheckModel> CREATOR = new Creator<TaskCheckModel>() {
        @Override
        public TaskCheckModel createFromParcel(Parcel in) {
            return new TaskCheckModel(in);
        }

        @Override
        public TaskCheckModel[] newArray(int size) {
            return new TaskCheckModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }

    public int getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(int orderCode) {
        this.orderCode = orderCode;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The item as sent in a task's taskItemList.
     */
    public JSONObject getJson() {
        JSONObject o = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null uuid or itemName gives
            // an object without that key rather than a JSON null.
            o.put("uuid", uuid);
            o.put("itemName", itemName);
            o.put("itemStatus", itemStatus);
            o.put("orderCode", orderCode);
            o.put("isDel", isDel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
