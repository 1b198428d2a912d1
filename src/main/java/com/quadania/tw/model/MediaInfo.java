/*
 * Plain mutable holder for a gallery item's path, its type string and a long time value. It is not
 * Parcelable, and a new instance has null strings and time 0 until the setters run.
 */
package com.quadania.tw.model;

/**
 * A picture or video of the device's gallery.
 */
public class MediaInfo {

    private String path;
    private String type;
    private long time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
