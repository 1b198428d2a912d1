/*
 * Holds a service account's mass message and passes it between Android components as a Parcelable.
 * Its parcel layout is eight strings, a long, two nested Parcelable objects and a typed list. The
 * Parcel constructor reads them in the same order writeToParcel writes them. massNewsModel,
 * massSquareModel and multiSquareMsg are null until set, and both parcel methods carry that null
 * through.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A mass (broadcast) message of a service account: text, image, news or square articles.
 */
public class MassMessageModel implements Parcelable {

    private String msgType;
    private String title;
    private String content;
    private String picUrl;
    private String dimension;
    private String businessKey;
    private String companyId;
    private String fromUsername;
    /**
     * A long, so it is parcelled with writeLong and readLong at its slot after fromUsername.
     */
    private long createTime;
    private MassNewsModel massNewsModel;
    private MassSquareModel massSquareModel;
    private List<MassSquareModel> multiSquareMsg;

    public MassMessageModel() {
    }

    protected MassMessageModel(Parcel in) {
        msgType = in.readString();
        title = in.readString();
        content = in.readString();
        picUrl = in.readString();
        dimension = in.readString();
        businessKey = in.readString();
        companyId = in.readString();
        fromUsername = in.readString();
        createTime = in.readLong();
        // readParcelable needs the class loader of the nested type to find its CREATOR from the
        // class name that writeParcelable stored. A null written at this slot reads back as null.
        massNewsModel = in.readParcelable(MassNewsModel.class.getClassLoader());
        massSquareModel = in.readParcelable(MassSquareModel.class.getClassLoader());
        // Uses MassSquareModel.CREATOR to match writeTypedList. A null list is written as a length
        // of -1 and comes back as null; an empty list comes back as an empty ArrayList.
        multiSquareMsg = in.createTypedArrayList(MassSquareModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgType);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(picUrl);
        dest.writeString(dimension);
        dest.writeString(businessKey);
        dest.writeString(companyId);
        dest.writeString(fromUsername);
        dest.writeLong(createTime);
        // Each nested object is written together with its class name so readParcelable can rebuild
        // it. The flags are passed on unchanged.
        dest.writeParcelable(massNewsModel, flags);
        dest.writeParcelable(massSquareModel, flags);
        // writeTypedList stores only the elements and no class names, so the reader has to supply
        // the element type's CREATOR itself.
        dest.writeTypedList(multiSquareMsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MassMessageModel> CREATOR = new Creator<MassMessageModel>() {
        @Override
        public MassMessageModel createFromParcel(Parcel in) {
            return new MassMessageModel(in);
        }

        @Override
        public MassMessageModel[] newArray(int size) {
            return new MassMessageModel[size];
        }
    };

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public MassNewsModel getMassNewsModel() {
        return massNewsModel;
    }

    public void setMassNewsModel(MassNewsModel massNewsModel) {
        this.massNewsModel = massNewsModel;
    }

    public MassSquareModel getMassSquareModel() {
        return massSquareModel;
    }

    public void setMassSquareModel(MassSquareModel massSquareModel) {
        this.massSquareModel = massSquareModel;
    }

    /**
     * Returns the stored list itself, so changes the caller makes alter this message too.
     */
    public List<MassSquareModel> getMultiSquareMsg() {
        return multiSquareMsg;
    }

    public void setMultiSquareMsg(List<MassSquareModel> multiSquareMsg) {
        this.multiSquareMsg = multiSquareMsg;
    }

}
