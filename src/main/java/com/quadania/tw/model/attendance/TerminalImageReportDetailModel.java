/*
 * Describes one reported image and passes it between Android components as a Parcelable. Its seven
 * strings are a description, an image set id and name, a deletion flag, a media URL and two ids.
 * writeToParcel and the Parcel constructor use the same order, with submitPictureId before uuid
 * even though the fields are declared the other way round. CREATOR routes parcels into the
 * constructor, and toString prints every field.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网点图片上报
 */
public class TerminalImageReportDetailModel implements Parcelable {

    private String description; // 描述
    private String imageChildId; // 上报图片集ID
    private String imageChildName; // 上报图集名称
    /**
     * Kept as a String rather than an int and parcelled with writeString, so its value passes
     * through as text.
     */
    private String isDel; // 是否删除
    private String mediaUrl; // 网点图片上传地址
    private String uuid; // 图片上传ID
    private String submitPictureId;
    /**
     * Lets callers build an empty instance and fill it through the setters before parcelling.
     */
    public TerminalImageReportDetailModel() {

    }

    /**
     * Reads the seven strings in writeToParcel's order; moving submitPictureId after uuid on only
     * one side would swap their values.
     */
    protected TerminalImageReportDetailModel(Parcel in) {
        description = in.readString();
        imageChildId = in.readString();
        imageChildName = in.readString();
        isDel = in.readString();
        mediaUrl = in.readString();
        submitPictureId = in.readString();
        uuid = in.readString();
    }

    public static final Creator<TerminalImageReportDetailModel> CREATOR = new Creator<TerminalImageReportDetailModel>() {
        @Override
        public TerminalImageReportDetailModel createFromParcel(Parcel in) {
            return new TerminalImageReportDetailModel(in);
        }

        @Override
        public TerminalImageReportDetailModel[] newArray(int size) {
            return new TerminalImageReportDetailModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(imageChildId);
        dest.writeString(imageChildName);
        dest.writeString(isDel);
        dest.writeString(mediaUrl);
        // submitPictureId is written sixth and uuid seventh; the Parcel constructor depends on
        // this order.
        dest.writeString(submitPictureId);

        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageChildId() {
        return imageChildId;
    }

    public void setImageChildId(String imageChildId) {
        this.imageChildId = imageChildId;
    }

    public String getImageChildName() {
        return imageChildName;
    }

    public void setImageChildName(String imageChildName) {
        this.imageChildName = imageChildName;
    }

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getSubmitPictureId() {
        return submitPictureId;
    }

    public void setSubmitPictureId(String submitPictureId) {
        this.submitPictureId = submitPictureId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Quotes each of the seven values; a null field shows as 'null'.
        return "TerminalImageReportDetailModel{" +
                "description='" + description + '\'' +
                ", imageChildId='" + imageChildId + '\'' +
                ", imageChildName='" + imageChildName + '\'' +
                ", isDel='" + isDel + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", submitPictureId='" + submitPictureId + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
