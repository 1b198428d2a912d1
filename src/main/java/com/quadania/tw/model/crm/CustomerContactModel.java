/*
 * Describes a customer contact (job, phone, name, avatar URL, media id, uuid and an isDel flag)
 * and parcels it for passing between Android components. writeToParcel writes the fields in
 * declaration order, and the protected Parcel constructor, which CREATOR invokes, reads them back
 * in that order. The public empty constructor serves code that fills fields through setters.
 * getThumbImgUrl adds a derived thumbnail address on top of the stored imgUrl.
 */
package com.quadania.tw.model.crm;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

/**
 * 客户联系人
 */

public class CustomerContactModel implements Parcelable {

    /**
     * contactJob : String 职位
     * contactMob : String 电话
     * contactName : String 姓名
     * imgUrl : String 头像
     * isDel : int
     * mediaId : String
     * uuid : String 主键
     */

    private String contactJob;
    private String contactMob;
    private String contactName;
    private String imgUrl;
    private int isDel;
    private String mediaId;
    private String uuid;

    public String getContactJob() {
        return contactJob;
    }

    public void setContactJob(String contactJob) {
        this.contactJob = contactJob;
    }

    public String getContactMob() {
        return contactMob;
    }

    public void setContactMob(String contactMob) {
        this.contactMob = contactMob;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Computed from imgUrl through ImageUtils.thumUrl on every call rather than stored, so it
     * follows the latest setImgUrl and is never parceled.
     */
    public String getThumbImgUrl() {
        return ImageUtils.thumUrl(imgUrl);
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: contactJob, contactMob, contactName, imgUrl, isDel,
        // mediaId, uuid. The Parcel constructor must read the same sequence with the same types.
        dest.writeString(this.contactJob);
        dest.writeString(this.contactMob);
        dest.writeString(this.contactName);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.isDel);
        dest.writeString(this.mediaId);
        dest.writeString(this.uuid);
    }

    /**
     * Leaves every string null and isDel at 0 until setters run.
     */
    public CustomerContactModel() {
    }

    protected CustomerContactModel(Parcel in) {
        this.contactJob = in.readString();
        this.contactMob = in.readString();
        this.contactName = in.readString();
        this.imgUrl = in.readString();
        this.isDel = in.readInt();
        this.mediaId = in.readString();
        this.uuid = in.readString();
    }

    /**
     * The platform calls createFromParcel with a Parcel positioned at this object's data. newArray
     * returns an array of null slots.
     */
    public static final Creator<CustomerContactModel> CREATOR = new Creator<CustomerContactModel>() {
        @Override
        public CustomerContactModel createFromParcel(Parcel source) {
            return new CustomerContactModel(source);
        }

        @Override
        public CustomerContactModel[] newArray(int size) {
            return new CustomerContactModel[size];
        }
    };
}
