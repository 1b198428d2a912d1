/*
 * Holds a user's online state as three strings and makes it Parcelable. writeToParcel writes
 * userId, onLineState and onLineStateDetail, and the Parcel constructor reads them back in that
 * order.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's online state.
 */
public class UserState implements Parcelable {

    private String userId;
    /**
     * onLineState and onLineStateDetail are free strings; this class defines no fixed set of
     * values and does not check them.
     */
    private String onLineState;
    private String onLineStateDetail;

    public UserState() {
    }

    protected UserState(Parcel in) {
        userId = in.readString();
        onLineState = in.readString();
        onLineStateDetail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(onLineState);
        dest.writeString(onLineStateDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this CREATOR to turn a Parcel into a UserState, or to make an array of
     * them with null slots.
     */
    public static final Creator<UserState> CREATOR = new Creator<UserState>() {
        @Override
        public UserState createFromParcel(Parcel in) {
            return new UserState(in);
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOnLineState() {
        return onLineState;
    }

    public void setOnLineState(String onLineState) {
        this.onLineState = onLineState;
    }

    public String getOnLineStateDetail() {
        return onLineStateDetail;
    }

    public void setOnLineStateDetail(String onLineStateDetail) {
        this.onLineStateDetail = onLineStateDetail;
    }

}
