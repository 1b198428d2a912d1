/*
 * Pairs a group name with a list of label items and passes both through a Parcel, writing the name
 * and then the typed list and reading them back in that same order.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LabelGroupModel implements Parcelable {
    private String groupName;// 类型汉字字段.
    private ArrayList<LabelGroupItemModel> labels;

    public LabelGroupModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(groupName);
        out.writeTypedList(labels);
    }

    public static final Parcelable.Creator<LabelGroupModel> CREATOR = new Parcelable.Creator<LabelGroupModel>() {
        @Override
        public LabelGroupModel createFromParcel(Parcel in) {
            return new LabelGroupModel(in);
        }

        @Override
        public LabelGroupModel[] newArray(int size) {
            return new LabelGroupModel[size];
        }
    };

    private LabelGroupModel(Parcel in) {
        groupName = in.readString();
        // A new list is filled here, so labels is always non-null after unparcelling.
        labels = new ArrayList<LabelGroupItemModel>();
        in.readTypedList(labels, LabelGroupItemModel.CREATOR);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the held list itself, so a caller's changes show up in this model.
     */
    public ArrayList<LabelGroupItemModel> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<LabelGroupItemModel> labels) {
        this.labels = labels;
    }

    @Override
    public String toString() {
        return "LabelGroupModel [groupName=" + groupName + ", labels=" + labels + "]";
    }

}
