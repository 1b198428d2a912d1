/*
 * Parcelable value object that carries a download key, source URL and target file path, so it can
 * travel in an Intent or Bundle.
 */
package com.quadania.tw.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file download handed to CommonDownLoadService: its key, url and target path.
 */
public class DownLoadEvent implements Parcelable {

    private String key;
    private String downUrl;
    private String filePath;

    /**
     * All three fields stay null until their setters are called.
     */
    public DownLoadEvent() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other would mix up the fields.
     */
    protected DownLoadEvent(Parcel in) {
        key = in.readString();
        downUrl = in.readString();
        filePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(downUrl);
        dest.writeString(filePath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * The framework uses this creator to rebuild events from a parcel and to make arrays of them.
     */
    public static final Creator<DownLoadEvent> CREATOR = new Creator<DownLoadEvent>() {
        @Override
        public DownLoadEvent createFromParcel(Parcel in) {
            return new DownLoadEvent(in);
        }

        @Override
        public DownLoadEvent[] newArray(int size) {
            return new DownLoadEvent[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
