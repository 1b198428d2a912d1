/*
 * Holds one collected favourite, with fields for every kind it may be. These cover square ids, a
 * link url and summary, a file name and size, several image and edge graph addresses, a video
 * first image, media and IM file ids, an audio time and sender details. It also keeps two creation
 * longs and a selected flag. Every member is a plain holder: no method checks or converts a value,
 * and which fields are filled depends on the record. The whole record, including selected, is
 * parcelled in one fixed order so it can pass between Android components.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One favourite (collected item) of the user: a square article, image, link, file, video or voice.
 */
public class CollectModel implements Parcelable {

    private String id;
    /**
     * favouriteId is kept beside id, and nothing in this class derives one from the other.
     */
    private String favouriteId;
    private String favouriteType;
    private String category;
    private String themeType;
    private String squareId;
    private String companyId;
    private String title;
    /**
     * abstrt and summary are separate strings, and neither is filled from the other.
     */
    private String abstrt;
    private String summary;
    private String url;
    private String uuid;
    private String fileName;
    private String icon;
    /**
     * imageUrl, extImageUrl, edgeGraphUrl and edgeGraphOrgUrl are independent strings, and no
     * accessor picks one over another.
     */
    private String imageUrl;
    private String extImageUrl;
    private String edgeGraphUrl;
    private String edgeGraphOrgUrl;
    private String videoFirstImage;
    /**
     * imFileId and mediaId are stored as given, and this class builds no addresses from them.
     */
    private String imFileId;
    private String mediaId;
    /**
     * size and audioTime are kept as strings, so any numeric use needs parsing by the caller.
     */
    private String size;
    private String audioTime;
    private String avatar;
    private String fromWho;
    private String uId;
    private String uName;
    /**
     * createTime and createDate are two separate longs. Both are parcelled, and neither is derived
     * from the other.
     */
    private long createTime;
    private long createDate;
    /**
     * selected is also written into the Parcel, so a copy rebuilt from a Parcel keeps the
     * selection state.
     */
    private boolean selected;

    public CollectModel() {
    }

    /**
     * Reads 27 strings, then the two longs, then the selected byte, matching writeToParcel field
     * by field. The Parcel stores no names, so inserting a field in only one method shifts every
     * later value.
     */
    protected CollectModel(Parcel in) {
        id = in.readString();
        favouriteId = in.readString();
        favouriteType = in.readString();
        category = in.readString();
        themeType = in.readString();
        squareId = in.readString();
        companyId = in.readString();
        title = in.readString();
        abstrt = in.readString();
        summary = in.readString();
        url = in.readString();
        uuid = in.readString();
        fileName = in.readString();
        icon = in.readString();
        imageUrl = in.readString();
        extImageUrl = in.readString();
        edgeGraphUrl = in.readString();
        edgeGraphOrgUrl = in.readString();
        videoFirstImage = in.readString();
        imFileId = in.readString();
        mediaId = in.readString();
        size = in.readString();
        audioTime = in.readString();
        avatar = in.readString();
        fromWho = in.readString();
        uId = in.readString();
        uName = in.readString();
        createTime = in.readLong();
        createDate = in.readLong();
        // Any non-zero byte reads as true. writeToParcel only ever writes 1 for true and 0 for
        // false.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(favouriteId);
        dest.writeString(favouriteType);
        dest.writeString(category);
        dest.writeString(themeType);
        dest.writeString(squareId);
        dest.writeString(companyId);
        dest.writeString(title);
        dest.writeString(abstrt);
        dest.writeString(summary);
        dest.writeString(url);
        dest.writeString(uuid);
        dest.writeString(fileName);
        dest.writeString(icon);
        dest.writeString(imageUrl);
        dest.writeString(extImageUrl);
        dest.writeString(edgeGraphUrl);
        dest.writeString(edgeGraphOrgUrl);
        dest.writeString(videoFirstImage);
        dest.writeString(imFileId);
        dest.writeString(mediaId);
        dest.writeString(size);
        dest.writeString(audioTime);
        dest.writeString(avatar);
        dest.writeString(fromWho);
        dest.writeString(uId);
        dest.writeString(uName);
        dest.writeLong(createTime);
        dest.writeLong(createDate);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses createFromParcel to rebuild one favourite through the protected constructor, and
     * newArray to size typed arrays. The field must stay public, static and named CREATOR.
     */
    public static final Creator<CollectModel> CREATOR = new Creator<CollectModel>() {
        @Override
        public CollectModel createFromParcel(Parcel in) {
            return new CollectModel(in);
        }

        @Override
        public CollectModel[] newArray(int size) {
            return new CollectModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public String getFavouriteType() {
        return favouriteType;
    }

    public void setFavouriteType(String favouriteType) {
        this.favouriteType = favouriteType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getSquareId() {
        return squareId;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbstrt() {
        return abstrt;
    }

    public void setAbstrt(String abstrt) {
        this.abstrt = abstrt;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getExtImageUrl() {
        return extImageUrl;
    }

    public void setExtImageUrl(String extImageUrl) {
        this.extImageUrl = extImageUrl;
    }

    public String getEdgeGraphUrl() {
        return edgeGraphUrl;
    }

    public void setEdgeGraphUrl(String edgeGraphUrl) {
        this.edgeGraphUrl = edgeGraphUrl;
    }

    public String getEdgeGraphOrgUrl() {
        return edgeGraphOrgUrl;
    }

    public void setEdgeGraphOrgUrl(String edgeGraphOrgUrl) {
        this.edgeGraphOrgUrl = edgeGraphOrgUrl;
    }

    public String getVideoFirstImage() {
        return videoFirstImage;
    }

    public void setVideoFirstImage(String videoFirstImage) {
        this.videoFirstImage = videoFirstImage;
    }

    public String getImFileId() {
        return imFileId;
    }

    public void setImFileId(String imFileId) {
        this.imFileId = imFileId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFromWho() {
        return fromWho;
    }

    public void setFromWho(String fromWho) {
        this.fromWho = fromWho;
    }

    /**
     * getUId and setUId read and write the same uId field as getuId and setuId, so a value set
     * through either pair is seen by the other.
     */
    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    /**
     * getUName and setUName share the uName field with getuName and setuName.
     */
    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * This pair only holds the flag, and nothing else in the class reads it.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same field as getUId and setUId.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * Same field as getUName and setUName.
     */
    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
