/*
 * Mutable holder for an article's ids, text, cover url, category and theme strings and a share
 * flag, which can be flattened into a Parcel and rebuilt from one. writeToParcel and the Parcel
 * constructor must stay in step: seven strings in a fixed order, then one byte for the boolean. A
 * new instance from the no-arg constructor has null strings and allowShare false until the setters
 * run.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A square article carried by a mass message.
 */
public class MassSquareModel implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String coverPicUrl;
    private String companyId;
    private String squareCategory;
    private String squareThemeType;
    private boolean allowShare;

    public MassSquareModel() {
    }

    /**
     * Reads seven strings in writeToParcel's order (id, title, content, cover url, company id,
     * category, theme type) and then the flag byte. Adding a field means inserting it at the same
     * position on both sides.
     */
    protected MassSquareModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        coverPicUrl = in.readString();
        companyId = in.readString();
        squareCategory = in.readString();
        squareThemeType = in.readString();
        // The flag is carried as one byte that writeToParcel sets to 1 or 0. Any nonzero byte
        // reads back as true, so 1 gives true and 0 gives false.
        allowShare = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(coverPicUrl);
        dest.writeString(companyId);
        dest.writeString(squareCategory);
        dest.writeString(squareThemeType);
        // Must stay the last write, to match the readByte at the end of the Parcel constructor.
        dest.writeByte((byte) (allowShare ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor. newArray returns an array of
     * the given size filled with nulls.
     */
    public static final Creator<MassSquareModel> CREATOR = new Creator<MassSquareModel>() {
        @Override
        public MassSquareModel createFromParcel(Parcel in) {
            return new MassSquareModel(in);
        }

        @Override
        public MassSquareModel[] newArray(int size) {
            return new MassSquareModel[size];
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

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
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

    public boolean isAllowShare() {
        return allowShare;
    }

    public void setAllowShare(boolean allowShare) {
        this.allowShare = allowShare;
    }

}
