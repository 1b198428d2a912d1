/*
 * Carries one medal record (image address, name, two ids, a media id, a remaining count and a demo
 * text) and passes it between Android components as a Parcelable. The field declarations sit below
 * the parcel methods. What matters is that writeToParcel and the private Parcel constructor agree
 * on one order: five strings, the int remain, then medalDemo.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BravoModel implements Parcelable {

    /**
     * Returns the same shared CREATOR instance, for callers that prefer a method over the static
     * field.
     */
    public static Creator<BravoModel> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<BravoModel> CREATOR = new Parcelable.Creator<BravoModel>() {
        @Override
        public BravoModel createFromParcel(Parcel in) {
            return new BravoModel(in);
        }

        @Override
        public BravoModel[] newArray(int size) {
            return new BravoModel[size];
        }
    };


    /**
     * medalDemo is written last, after the int remain, so the reader must also take it after
     * readInt; the order here is the parcel format.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageUrl);
        out.writeString(medalName);
        out.writeString(medalPutUuid);
        out.writeString(medalUuid);
        out.writeString(mediaId);
        out.writeInt(remain);
        out.writeString(medalDemo);
    }

    private BravoModel(Parcel in) {
        imageUrl = in.readString();
        medalName = in.readString();
        medalPutUuid = in.readString();
        medalUuid = in.readString();
        mediaId = in.readString();
        remain = in.readInt();
        medalDemo = in.readString();
    }

    private String imageUrl;
    private String medalName;
    private String medalPutUuid;
    private String medalUuid;
    private String mediaId;
    private int remain;
    /**
     * medalDemo : string
     */

    private String medalDemo;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getMedalPutUuid() {
        return medalPutUuid;
    }

    public void setMedalPutUuid(String medalPutUuid) {
        this.medalPutUuid = medalPutUuid;
    }

    public String getMedalUuid() {
        return medalUuid;
    }

    public void setMedalUuid(String medalUuid) {
        this.medalUuid = medalUuid;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public String getMedalDemo() {
        return medalDemo;
    }

    public void setMedalDemo(String medalDemo) {
        this.medalDemo = medalDemo;
    }

    /**
     * Builds an empty record whose strings are null and whose remain is zero, to be filled through
     * the setters.
     */
    public BravoModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists every field, in the same order as the parcel format.
     */
    @Override
    public String toString() {
        return "BravoModel [imageUrl=" + imageUrl + ", medalName=" + medalName + ", medalPutUuid="
                + medalPutUuid + ", medalUuid=" + medalUuid + ", mediaId=" + mediaId + ", remain="
                + remain + ", medalDemo=" + medalDemo + "]";
    }
}
