/*
 * Parcelable description of one media item: its ids, url, type, icon, two file names and a byte
 * size. The parcel constructor reads six strings and then a long, in exactly the order
 * writeToParcel writes them, so both methods must change together.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media attachment (voice, video or file) as the server lists it.
 */
public class AudioModel implements Parcelable {

    private String mediaId;
    private String url;
    private String mediaType;
    private String mediaIcon;
    private String originalFileName;
    private String fileName;
    /**
     * A byte count kept as a long, so sizes above 2 GiB fit. It is 0 until set.
     */
    private long size;

    public AudioModel() {
    }

    /**
     * The six strings come first and the size last. Reading the size as an int, or in another
     * slot, would misalign every value after it.
     */
    protected AudioModel(Parcel in) {
        mediaId = in.readString();
        url = in.readString();
        mediaType = in.readString();
        mediaIcon = in.readString();
        originalFileName = in.readString();
        fileName = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(url);
        dest.writeString(mediaType);
        dest.writeString(mediaIcon);
        dest.writeString(originalFileName);
        dest.writeString(fileName);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioModel> CREATOR = new Creator<AudioModel>() {
        @Override
        public AudioModel createFromParcel(Parcel in) {
            return new AudioModel(in);
        }

        @Override
        public AudioModel[] newArray(int size) {
            return new AudioModel[size];
        }
    };

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaIcon() {
        return mediaIcon;
    }

    public void setMediaIcon(String mediaIcon) {
        this.mediaIcon = mediaIcon;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Stores a local file's length in bytes as the size.
     */
    public void setFileSize(long fileSize) {
        // Writes the same field as setSize, so getSize returns whichever of the two was called
        // last.
        this.size = fileSize;
    }
}
