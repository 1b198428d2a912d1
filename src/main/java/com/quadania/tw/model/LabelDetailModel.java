/*
 * Carries one label's details as string fields plus a nullable creation time, with getters,
 * setters and a toString that lists every field. It passes between components as a Parcelable.
 * writeToParcel and the private Parcel constructor, which is reached through CREATOR, must handle
 * all fourteen fields in one shared order.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelDetailModel implements Parcelable {
    private String abstrt;
    private String avatar;
    private String category;
    private String fromWho;
    private String squareId;
    private String themeType;
    private String title;
    private String uId;
    private String uName;
    private String dataId;// 返回实例Id.
    private String edgeGraphUrl;
    /**
     * Boxed so that a missing creation time stays null instead of becoming 0.
     */
    private Long createTime;
    private String companyId;
    private String id;

    public LabelDetailModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel layout. companyId is written before createTime, although the fields
     * are declared the other way round, and the Parcel constructor reads them in the same order. A
     * new field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(abstrt);
        out.writeString(avatar);
        out.writeString(category);
        out.writeString(fromWho);
        out.writeString(squareId);
        out.writeString(themeType);
        out.writeString(title);
        out.writeString(uId);
        out.writeString(uName);
        out.writeString(dataId);
        out.writeString(edgeGraphUrl);
        out.writeString(companyId);
        // createTime is a boxed Long written as a value, so a null value is kept
        // and the reader restores it as null.
        out.writeValue(createTime);
        out.writeString(id);
    }

    /**
     * Lets the platform rebuild single instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<LabelDetailModel> CREATOR = new Parcelable.Creator<LabelDetailModel>() {
        @Override
        public LabelDetailModel createFromParcel(Parcel in) {
            return new LabelDetailModel(in);
        }

        @Override
        public LabelDetailModel[] newArray(int size) {
            return new LabelDetailModel[size];
        }
    };

    /**
     * Private, so instances come back from a Parcel only through CREATOR.
     */
    private LabelDetailModel(Parcel in) {
        abstrt = in.readString();
        avatar = in.readString();
        category = in.readString();
        fromWho = in.readString();
        squareId = in.readString();
        themeType = in.readString();
        title = in.readString();
        uId = in.readString();
        uName = in.readString();
        dataId = in.readString();
        edgeGraphUrl = in.readString();
        companyId = in.readString();
        // readValue gives back either the boxed value or null, to match the writeValue call in
        // writeToParcel.
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        id = in.readString();
    }

    public String getAbstrt() {
        return abstrt;
    }

    public void setAbstrt(String abstrt) {
        this.abstrt = abstrt;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFromWho() {
        return fromWho;
    }

    public void setFromWho(String fromWho) {
        this.fromWho = fromWho;
    }

    public String getSquareId() {
        return squareId;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getEdgeGraphUrl() {
        return edgeGraphUrl;
    }

    public void setEdgeGraphUrl(String edgeGraphUrl) {
        this.edgeGraphUrl = edgeGraphUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Lists every field for logging, in an order unrelated to the parcel layout.
     */
    @Override
    public String toString() {
        return "LabelDetailModel [dataId=" + dataId + ", title=" + title + ", abstrt=" + abstrt + ", avatar=" + avatar
                + ", uName=" + uName + ", uId=" + uId + ", squareId=" + squareId + ", category=" + category
                + ", themeType=" + themeType + ", edgeGraphUrl=" + edgeGraphUrl + ", createTime=" + createTime
                + ", companyId=" + companyId + ", fromWho=" + fromWho + ", id=" + id + "]";
    }

}
