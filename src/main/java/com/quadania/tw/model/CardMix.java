/*
 * Carries one card's mixed content (a title, a content type code, body text, a digest, a creation
 * timestamp, an image reference and a link) and passes it between Android components as a
 * Parcelable. Besides the raw image field it offers five derived image addresses. Each is made by
 * handing fodderImgUrl to a different ImageUtils method on every call, without changing the stored
 * value.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

public class CardMix implements Parcelable {

    /**
     * title : string
     * contentType : 0
     * fodderContent : string
     * fodderCreateDate : 1512539638000
     * fodderImgUrl : Tower_quanzhou.png
     * url : string
     */
    private String title;
    private int contentType;
    private String fodderContent;
    /**
     * Held as a long and parceled with writeLong, so it keeps values beyond the int range, such as
     * the 13-digit sample above.
     */
    private long fodderCreateDate;
    private String fodderImgUrl;
    private String url;
    /**
     * Absent from the sample fields above but parceled last, after url.
     */
    private String fodderDigest;

    /**
     * Reads in writeToParcel's order: string, int, string, long, three strings; both methods must
     * change together.
     */
    private CardMix(Parcel in) {
        title = in.readString();
        contentType = in.readInt();
        fodderContent = in.readString();
        fodderCreateDate = in.readLong();
        fodderImgUrl = in.readString();
        url = in.readString();
        fodderDigest = in.readString();
    }

    public CardMix() {
    }

    public static final Creator<CardMix> CREATOR = new Creator<CardMix>() {
        @Override
        public CardMix[] newArray(int size) {
            return new CardMix[size];
        }

        @Override
        public CardMix createFromParcel(Parcel source) {
            return new CardMix(source);
        }
    };

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(contentType);
        dest.writeString(fodderContent);
        dest.writeLong(fodderCreateDate);
        dest.writeString(fodderImgUrl);
        dest.writeString(url);
        dest.writeString(fodderDigest);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getFodderContent() {
        return fodderContent;
    }

    public void setFodderContent(String fodderContent) {
        this.fodderContent = fodderContent;
    }

    public long getFodderCreateDate() {
        return fodderCreateDate;
    }

    public void setFodderCreateDate(long fodderCreateDate) {
        this.fodderCreateDate = fodderCreateDate;
    }

    public String getFodderImgUrl() {
        return fodderImgUrl;
    }

    /**
     * Computed on each call from the stored fodderImgUrl; nothing is cached, so a setFodderImgUrl
     * call affects all five derived getters at once.
     */
    public String getThumbFodderImgUrl() {
        return ImageUtils.thumUrl(fodderImgUrl);
    }

    public String getBigFodderImgUrl() {
        return ImageUtils.bigUrl(fodderImgUrl);
    }

    public String getEdgeFodderImgUrl() {
        return ImageUtils.edgeUrl(fodderImgUrl);
    }

    public String getCoverFodderImgUrl() {
        return ImageUtils.coverUrl(fodderImgUrl);
    }

    public String getOriFodderImageUrl() {
        return ImageUtils.oriUrl(fodderImgUrl);
    }

    public void setFodderImgUrl(String fodderImgUrl) {
        this.fodderImgUrl = fodderImgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFodderDigest() {
        return fodderDigest;
    }

    public void setFodderDigest(String fodderDigest) {
        this.fodderDigest = fodderDigest;
    }

    @Override
    public String toString() {
        // The text lists fodderDigest right after fodderContent, which differs from the parcel
        // order but has no effect on parceling.
        return "CardMix{" +
                "title='" + title + '\'' +
                ", contentType=" + contentType +
                ", fodderContent='" + fodderContent + '\'' +
                ", fodderDigest='" + fodderDigest + '\'' +
                ", fodderCreateDate=" + fodderCreateDate +
                ", fodderImgUrl='" + fodderImgUrl + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
