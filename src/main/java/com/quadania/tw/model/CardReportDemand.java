/*
 * Carries a group chat report demand card across Parcels: its own id, the id of the report it
 * points to, a title, content and an image. The five strings are parcelled in the fixed order id,
 * reportId, title, content, imgUrl. Two display helpers sit on top: a thumbnail address derived
 * from imgUrl and a fallback drawable.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;

/**
 * Report demand card sent in a group chat.
 */
public class CardReportDemand implements Parcelable {

    private String id;
    private String reportId;
    private String title;
    private String content;
    private String imgUrl;

    public CardReportDemand() {
    }

    /**
     * id and reportId are plain strings read one after the other. Swapping their order here or in
     * writeToParcel would silently exchange them on the receiving side.
     */
    protected CardReportDemand(Parcel in) {
        id = in.readString();
        reportId = in.readString();
        title = in.readString();
        content = in.readString();
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(reportId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardReportDemand> CREATOR = new Creator<CardReportDemand>() {
        @Override
        public CardReportDemand createFromParcel(Parcel in) {
            return new CardReportDemand(in);
        }

        @Override
        public CardReportDemand[] newArray(int size) {
            return new CardReportDemand[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Recomputed on each call from imgUrl through ImageUtils.thumUrl.
     */
    public String getThumbImgUrl() {
        return ImageUtils.thumUrl(imgUrl);
    }

    /**
     * Returns an Android drawable resource id as an int, not an address. Every instance returns
     * the same default_logo id.
     */
    public int getDefaultImageUrl() {
        return R.drawable.default_logo;
    }
}
