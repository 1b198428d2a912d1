/*
 * Holds one discover menu entry and passes it between Android components as a Parcelable. The
 * Parcel constructor reads fourteen strings and then four ints in exactly the order writeToParcel
 * writes them, so the two methods must change together. Two derived getters return
 * ImageUtils.thumUrl applied to the raw logo and newAvatar values. They compute this on each call
 * and leave the stored fields unchanged.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

/**
 * A discover menu (web app) of a company.
 */
public class FindMenuModel implements Parcelable {

    private String menuId;
    private String appId;
    private String openId;
    private String name;
    /**
     * Raw value. getThumbLogo derives its result from this field each time it is called.
     */
    private String logo;
    /**
     * Raw value. getNewThumbAvatar derives its result from this field each time it is called.
     */
    private String newAvatar;
    private String url;
    private String type;
    private String description;
    private String descriptionImage;
    private String companyId;
    private String companyName;
    private String companyType;
    private String groupId;
    /**
     * The ints are written after all the strings, and their order among themselves must match in
     * both parcel methods.
     */
    private int isShow;
    private int msgCnt;
    private int menuExistRedPoint;
    private int permitUserControl;

    public FindMenuModel() {
    }

    /**
     * Reads the strings first and the ints last, the same layout writeToParcel produces. A
     * mismatch would not throw; it would silently shift later values into the wrong fields.
     */
    protected FindMenuModel(Parcel in) {
        menuId = in.readString();
        appId = in.readString();
        openId = in.readString();
        name = in.readString();
        logo = in.readString();
        newAvatar = in.readString();
        url = in.readString();
        type = in.readString();
        description = in.readString();
        descriptionImage = in.readString();
        companyId = in.readString();
        companyName = in.readString();
        companyType = in.readString();
        groupId = in.readString();
        isShow = in.readInt();
        msgCnt = in.readInt();
        menuExistRedPoint = in.readInt();
        permitUserControl = in.readInt();
    }

    /**
     * Null strings come back as null, because writeString and readString both carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuId);
        dest.writeString(appId);
        dest.writeString(openId);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(newAvatar);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(descriptionImage);
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeString(companyType);
        dest.writeString(groupId);
        dest.writeInt(isShow);
        dest.writeInt(msgCnt);
        dest.writeInt(menuExistRedPoint);
        dest.writeInt(permitUserControl);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR the Parcelable contract requires. It hands the parcel to the Parcel
     * constructor.
     */
    public static final Creator<FindMenuModel> CREATOR = new Creator<FindMenuModel>() {
        @Override
        public FindMenuModel createFromParcel(Parcel in) {
            return new FindMenuModel(in);
        }

        @Override
        public FindMenuModel[] newArray(int size) {
            return new FindMenuModel[size];
        }
    };

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNewAvatar() {
        return newAvatar;
    }

    public void setNewAvatar(String newAvatar) {
        this.newAvatar = newAvatar;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionImage() {
        return descriptionImage;
    }

    public void setDescriptionImage(String descriptionImage) {
        this.descriptionImage = descriptionImage;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getMsgCnt() {
        return msgCnt;
    }

    public void setMsgCnt(int msgCnt) {
        this.msgCnt = msgCnt;
    }

    public int getMenuExistRedPoint() {
        return menuExistRedPoint;
    }

    public void setMenuExistRedPoint(int menuExistRedPoint) {
        this.menuExistRedPoint = menuExistRedPoint;
    }

    public int getPermitUserControl() {
        return permitUserControl;
    }

    public void setPermitUserControl(int permitUserControl) {
        this.permitUserControl = permitUserControl;
    }

    /**
     * Nothing is cached, so a later setLogo changes what this returns. What a null or empty logo
     * yields depends on ImageUtils.thumUrl.
     */
    public String getThumbLogo() {
        return ImageUtils.thumUrl(logo);
    }

    /**
     * Works like getThumbLogo but reads newAvatar, so it follows every setNewAvatar call.
     */
    public String getNewThumbAvatar() {
        return ImageUtils.thumUrl(newAvatar);
    }
}
