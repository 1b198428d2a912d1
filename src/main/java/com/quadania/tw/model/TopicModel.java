/*
 * Holds a discover topic and makes it Parcelable. The int id goes first, then name and labelNames
 * as strings, then recommend as one byte, and the Parcel constructor reads back the same sequence.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A discover topic.
 */
public class TopicModel implements Parcelable {

    private int id;
    private String name;
    /**
     * labelNames is one string; this class does not split it into separate labels.
     */
    private String labelNames;
    private boolean recommend;

    public TopicModel() {
    }

    protected TopicModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        labelNames = in.readString();
        // Any nonzero byte reads back as true. writeToParcel writes only 1 or 0, so a recommended
        // topic round-trips as true and any other topic as false.
        recommend = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(labelNames);
        dest.writeByte((byte) (recommend ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicModel> CREATOR = new Creator<TopicModel>() {
        @Override
        public TopicModel createFromParcel(Parcel in) {
            return new TopicModel(in);
        }

        @Override
        public TopicModel[] newArray(int size) {
            return new TopicModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabelNames() {
        return labelNames;
    }

    public void setLabelNames(String labelNames) {
        this.labelNames = labelNames;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

}
