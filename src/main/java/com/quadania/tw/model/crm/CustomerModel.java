/*
 * Holds a CRM customer's id, name and image URL for lists and pickers, and passes them through
 * Android Parcels in a fixed order. It also gives a thumbnail URL made from the image URL by
 * ImageUtils.thumUrl.
 */
package com.quadania.tw.model.crm;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

/**
 * A CRM customer as listed and picked.
 */
public class CustomerModel implements Parcelable {

    private String uuid;
    private String name;
    private String imageUrl;

    /**
     * Leaves imageUrl null, so getThumbImageUrl then passes null to ImageUtils.thumUrl.
     */
    public CustomerModel(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /**
     * Derived from imageUrl on each call and never cached, so a later setImageUrl shows up at
     * once.
     */
    public String getThumbImageUrl() {
        return ImageUtils.thumUrl(imageUrl);
    }

    public CustomerModel() {
    }

    /**
     * Reads uuid, name and imageUrl in writeToParcel's order, so both methods must change
     * together.
     */
    protected CustomerModel(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerModel> CREATOR = new Creator<CustomerModel>() {
        @Override
        public CustomerModel createFromParcel(Parcel in) {
            return new CustomerModel(in);
        }

        @Override
        public CustomerModel[] newArray(int size) {
            return new CustomerModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
