/*
 * Carries a summary group's uuid, id and display name between Android components as a Parcelable.
 * writeToParcel writes the three strings in the same order the Parcel constructor reads them,
 * which is what lets CREATOR rebuild an equal object on the other side, so a change to the field
 * list means editing both methods together.
 */
package com.quadania.tw.model.summary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group whose work summaries the user reads.
 */
public class SubSummaryGroupModel implements Parcelable {

    private String uuid;
    private String groupId;
    private String groupName;

    public SubSummaryGroupModel() {
    }

    /**
     * Null strings survive the round trip as null, since Parcel's writeString and readString both
     * carry null through.
     */
    protected SubSummaryGroupModel(Parcel in) {
        uuid = in.readString();
        groupId = in.readString();
        groupName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(groupId);
        dest.writeString(groupName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubSummaryGroupModel> CREATOR = new Creator<SubSummaryGroupModel>() {
        @Override
        public SubSummaryGroupModel createFromParcel(Parcel in) {
            return new SubSummaryGroupModel(in);
        }

        @Override
        public SubSummaryGroupModel[] newArray(int size) {
            return new SubSummaryGroupModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

}
