/*
 * Pairs a commit timestamp with the MemberModel of the user who committed, and parcels both,
 * nesting the member as its own Parcelable.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who committed a task and when.
 */
public class CommitModel implements Parcelable {

    private long committedTimeStamp;
    private MemberModel committedUser;

    public CommitModel() {
    }

    /**
     * The long is read first, then the nested member. readParcelable uses MemberModel's class
     * loader so the nested CREATOR can be found, and returns null if null was written.
     */
    protected CommitModel(Parcel in) {
        committedTimeStamp = in.readLong();
        committedUser = in.readParcelable(MemberModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(committedTimeStamp);
        // writeParcelable accepts null and writes a marker that the reader turns back into null.
        dest.writeParcelable(committedUser, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommitModel> CREATOR = new Creator<CommitModel>() {
        @Override
        public CommitModel createFromParcel(Parcel in) {
            return new CommitModel(in);
        }

        @Override
        public CommitModel[] newArray(int size) {
            return new CommitModel[size];
        }
    };

    public long getCommittedTimeStamp() {
        return committedTimeStamp;
    }

    public void setCommittedTimeStamp(long committedTimeStamp) {
        this.committedTimeStamp = committedTimeStamp;
    }

    public MemberModel getCommittedUser() {
        return committedUser;
    }

    public void setCommittedUser(MemberModel committedUser) {
        this.committedUser = committedUser;
    }

}
