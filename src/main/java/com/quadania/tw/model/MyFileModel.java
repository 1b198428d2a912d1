/*
 * Represents a file or folder in the file manager's tree. Its id, parent id and name carry the
 * treelist annotations for node id, parent id and label, and the other fields hold size, path,
 * image address, type, media data and the selected and expanded UI flags. The copy constructor,
 * the Parcel constructor and writeToParcel each handle the same fourteen fields. The two Parcel
 * methods use one fixed order. equals and hashCode look only at id, so a set or map treats two
 * entries with the same id as one item even when their other fields differ.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.component.widget.treelist.TreeNodeId;
import com.quadania.component.widget.treelist.TreeNodeLabel;
import com.quadania.component.widget.treelist.TreeNodePid;

/**
 * Description:文件管理的所有文件包括文件夹,数据库缓存建议都缓存树结构，避免树结构改动。
 */
public class MyFileModel implements Parcelable {

    /**
     * 文件创建时间
     */
    private long createDate;
    /**
     * 文件或文件夹Id
     */
    @TreeNodeId
    private String id;
    /**
     * 父目录Id User中或者为主目录Id
     */
    @TreeNodePid
    private String parentID;
    /**
     * 文件名
     */
    @TreeNodeLabel
    private String name;

    /**
     * 文件大小
     */
    private long fileSize;
    /**
     * 本地文件路径
     */
    private String filePath;
    /**
     * 文件图片或者头像地址，视频缩略图，音频文件无图片地址
     */
    private String imageUrl;
    /**
     * 是否已经选中,默认为:false
     */
    private boolean isSelect;
    /**
     * 是否展开
     */
    private boolean isExpand;

    /**
     * 是否为文件夹
     */
    private boolean isDirectory;
    /**
     * 文件类型
     */
    private int fileType;
    /**
     * 媒体id
     */
    private String mediaId;

    /**
     * 对应文件的uuid
     */
    private String fileUuid;

    /**
     * 媒体文件的时长
     */
    private long mediaTime;

    /**
     * Leaves every field at its default: null strings, zero numbers and false flags.
     */
    public MyFileModel() {
    }

    /**
     * copy属性
     */
    public MyFileModel(MyFileModel n) {
        // Copies all fourteen fields. The strings are shared, but they are immutable, so changing
        // the copy later does not affect n. Passing a null n throws NullPointerException.
        this.id = n.getId();
        this.parentID = n.getParentID();
        this.name = n.getName();
        this.fileSize = n.getFileSize();
        this.createDate = n.getCreateDate();
        this.filePath = n.getFilePath();
        this.imageUrl = n.getImageUrl();
        this.isSelect = n.isSelect();
        this.fileType = n.getFileType();
        this.isExpand = n.isExpand();
        this.isDirectory = n.isDirectory();
        this.mediaId = n.getMediaId();
        this.fileUuid = n.getFileUuid();
        this.mediaTime = n.getMediaTime();

    }

    /**
     * Booleans come back from single bytes, and any nonzero byte reads as true. The read order
     * must match writeToParcel field for field.
     */
    protected MyFileModel(Parcel in) {
        id = in.readString();
        parentID = in.readString();
        name = in.readString();
        fileSize = in.readLong();
        createDate = in.readLong();
        filePath = in.readString();
        imageUrl = in.readString();
        isSelect = in.readByte() != 0;
        fileType = in.readInt();
        isExpand = in.readByte() != 0;
        isDirectory = in.readByte() != 0;
        mediaId = in.readString();
        fileUuid = in.readString();
        mediaTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added here, in the Parcel constructor at the same position, and in
        // the copy constructor, or the copies and unparceled objects will drop it.
        dest.writeString(id);
        dest.writeString(parentID);
        dest.writeString(name);
        dest.writeLong(fileSize);
        dest.writeLong(createDate);
        dest.writeString(filePath);
        dest.writeString(imageUrl);
        // A Parcel here stores each boolean as a byte, 1 for true and 0 for false, and the
        // constructor turns it back into a boolean.
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeInt(fileType);
        dest.writeByte((byte) (isExpand ? 1 : 0));
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeString(mediaId);
        dest.writeString(fileUuid);
        dest.writeLong(mediaTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getName() {
        return name;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;

    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }


    /**
     * 只比较Id
     */
    @Override
    public boolean equals(Object o) {
        // Equal when ids match; throws NullPointerException if this id is null. hashCode follows
        // the id.
        return o instanceof MyFileModel ? this.id.equals(((MyFileModel) o).getId()) : super.equals(o);
    }

    /**
     * Hashes by id, so entries with equal ids land in the same bucket, as equals requires. With no
     * id it falls back to the identity hash.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * Android calls this to rebuild objects from a Parcel; it uses the protected Parcel
     * constructor.
     */
    public static final Creator<MyFileModel> CREATOR = new Creator<MyFileModel>() {
        @Override
        public MyFileModel createFromParcel(Parcel in) {
            return new MyFileModel(in);
        }

        @Override
        public MyFileModel[] newArray(int size) {
            return new MyFileModel[size];
        }
    };

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * Only this flag decides whether the entry counts as a folder. fileType is set on its own.
     */
    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }


    public long getMediaTime() {
        return mediaTime;
    }

    public void setMediaTime(long mediaTime) {
        this.mediaTime = mediaTime;
    }

    @Override
    public String toString() {
        return "MyFileModel{" +
                "createDate=" + createDate +
                ", id='" + id + '\'' +
                ", parentID='" + parentID + '\'' +
                ", name='" + name + '\'' +
                ", fileSize=" + fileSize +
                ", filePath='" + filePath + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isSelect=" + isSelect +
                ", fileType=" + fileType +
                ", isExpand=" + isExpand +
                ", isDirectory=" + isDirectory +
                ", mediaId='" + mediaId + '\'' +
                ", fileUuid='" + fileUuid + '\'' +
                ", mediaTime=" + mediaTime +
                '}';
    }
}
