/*
 * Carries a square card across Parcels as seven strings in this order: id, title, content, image
 * address, category, theme type and company id. Two accessors derive display addresses from the
 * single imgUrl field through ImageUtils: a thumbnail and a cover. A third accessor returns a
 * fixed fallback drawable id. The category, theme type and company id are only stored and
 * parcelled; nothing in the class interprets them.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;

/**
 * Square (company news) card sent in a chat.
 */
public class CardSquare implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String imgUrl;
    private String squareCategory;
    private String squareThemeType;
    private String companyId;

    public CardSquare() {
    }

    /**
     * Reads seven strings in writeToParcel order. A missing or extra read shifts every later
     * field: dropping the squareCategory read would put the theme type into squareCategory and the
     * company id into squareThemeType.
     */
    protected CardSquare(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        squareCategory = in.readString();
        squareThemeType = in.readString();
        companyId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(squareCategory);
        dest.writeString(squareThemeType);
        dest.writeString(companyId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardSquare> CREATOR = new Creator<CardSquare>() {
        @Override
        public CardSquare createFromParcel(Parcel in) {
            return new CardSquare(in);
        }

        @Override
        public CardSquare[] newArray(int size) {
            return new CardSquare[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSquareCategory() {
        return squareCategory;
    }

    public void setSquareCategory(String squareCategory) {
        this.squareCategory = squareCategory;
    }

    public String getSquareThemeType() {
        return squareThemeType;
    }

    public void setSquareThemeType(String squareThemeType) {
        this.squareThemeType = squareThemeType;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Computed on each call from imgUrl through ImageUtils.thumUrl.
     */
    public String getThumbImgUrl() {
        return ImageUtils.thumUrl(imgUrl);
    }

    /**
     * Uses ImageUtils.coverUrl on the same imgUrl, so the thumbnail and cover follow any change to
     * imgUrl together.
     */
    public String getCoverPicUrl() {
        return ImageUtils.coverUrl(imgUrl);
    }

    /**
     * Returns the square_articlebg drawable resource id, not the default_logo id that the demand
     * cards use.
     */
    public int getDefaultImageUrl() {
        return R.drawable.square_articlebg;
    }
}
