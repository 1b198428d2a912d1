/*
 * Holds one file shared in a group, with its location, media fields, size and uploader, and passes
 * it through Android Parcels. Lists of these sort newest upload first through compareTo.
 * genCollectModel copies the fields a file preview needs into a new CollectModel with favourite
 * type FILE.
 */
package com.quadania.tw.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.CollectModel;

/**
 * A file shared in a group; newest upload first.
 */
public class GroupFileModel implements Parcelable, Comparable<GroupFileModel> {

    private String id;
    private String fileName;
    private String url;
    private String mediaId;
    private String mediaEdgeUrl;
    private String mediaTypeDesc;
    /**
     * size is a string and is copied as is into the collect model; this class does no arithmetic
     * on it.
     */
    private String size;
    /**
     * uploadTime is the one long field and is written with writeLong, so it sits between size and
     * uploadUserId in the parcel. Its unit is not fixed by this class.
     */
    private long uploadTime;
    private String uploadUserId;
    private String uploadUserName;
    private String uploadUserNameFirstLetter;

    public GroupFileModel() {
    }

    /**
     * Reads the eleven fields in the order writeToParcel writes them, with readLong matching
     * writeLong for uploadTime. A mismatch in order or type misreads every field after it.
     */
    protected GroupFileModel(Parcel in) {
        id = in.readString();
        fileName = in.readString();
        url = in.readString();
        mediaId = in.readString();
        mediaEdgeUrl = in.readString();
        mediaTypeDesc = in.readString();
        size = in.readString();
        uploadTime = in.readLong();
        uploadUserId = in.readString();
        uploadUserName = in.readString();
        uploadUserNameFirstLetter = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fileName);
        dest.writeString(url);
        dest.writeString(mediaId);
        dest.writeString(mediaEdgeUrl);
        dest.writeString(mediaTypeDesc);
        dest.writeString(size);
        dest.writeLong(uploadTime);
        dest.writeString(uploadUserId);
        dest.writeString(uploadUserName);
        dest.writeString(uploadUserNameFirstLetter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupFileModel> CREATOR = new Creator<GroupFileModel>() {
        @Override
        public GroupFileModel createFromParcel(Parcel in) {
            return new GroupFileModel(in);
        }

        @Override
        public GroupFileModel[] newArray(int size) {
            return new GroupFileModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaEdgeUrl() {
        return mediaEdgeUrl;
    }

    public void setMediaEdgeUrl(String mediaEdgeUrl) {
        this.mediaEdgeUrl = mediaEdgeUrl;
    }

    public String getMediaTypeDesc() {
        return mediaTypeDesc;
    }

    public void setMediaTypeDesc(String mediaTypeDesc) {
        this.mediaTypeDesc = mediaTypeDesc;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getUploadUserId() {
        return uploadUserId;
    }

    public void setUploadUserId(String uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public String getUploadUserName() {
        return uploadUserName;
    }

    public void setUploadUserName(String uploadUserName) {
        this.uploadUserName = uploadUserName;
    }

    public String getUploadUserNameFirstLetter() {
        return uploadUserNameFirstLetter;
    }

    public void setUploadUserNameFirstLetter(String uploadUserNameFirstLetter) {
        this.uploadUserNameFirstLetter = uploadUserNameFirstLetter;
    }

    @Override
    public int compareTo(GroupFileModel another) {
        // Compares instead of subtracting, so a long difference is never cast to int and cannot
        // overflow or flip sign.
        if (uploadTime == another.uploadTime) {
            return 0;
        }
        // A larger uploadTime comes first. With 2000 against 1000 this returns -1, so the 2000
        // file sorts ahead; equal times return 0 and keep their list order under a stable sort.
        return uploadTime > another.uploadTime ? -1 : 1;
    }

    /**
     * The file as a collect model, for the file preview.
     */
    public CollectModel genCollectModel() {
        // Builds a new CollectModel on each call. url goes into the image URL slot and uploadTime
        // into create time; mediaEdgeUrl, mediaTypeDesc and uploadUserNameFirstLetter are not
        // copied.
        CollectModel collectModel = new CollectModel();
        collectModel.setId(id);
        collectModel.setFavouriteType("FILE");
        collectModel.setFileName(fileName);
        collectModel.setImageUrl(url);
        collectModel.setMediaId(mediaId);
        collectModel.setSize(size);
        collectModel.setuId(uploadUserId);
        collectModel.setuName(uploadUserName);
        collectModel.setCreateTime(uploadTime);
        return collectModel;
    }
}
