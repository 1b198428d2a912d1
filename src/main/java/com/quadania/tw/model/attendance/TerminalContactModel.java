/*
 * Holds a terminal contact person and moves it between components as a Parcelable. writeToParcel
 * writes eight strings, then empType and headerId as ints, then headerName. The Parcel constructor
 * reads the same eleven values in the same order, so the two must be changed together. Getters and
 * setters only store and return values; no field is checked or derived.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact person of a terminal (shop); headerId and headerName group the list.
 */
public class TerminalContactModel implements Parcelable {

    private String uuid;
    private String userId;
    private String contactName;
    private String contactTel;
    private String contactJob;
    private String remarks;
    private String url;
    private String mediaId;
    /**
     * empType and headerId start at 0 under the no-argument constructor; this class gives no
     * meaning to particular values.
     */
    private int empType;
    private int headerId;
    private String headerName;

    public TerminalContactModel() {
    }

    /**
     * A read order that differs from writeToParcel would not fail fast. The ints sit between
     * strings, so a misplaced readInt would misalign every later field rather than throw.
     */
    protected TerminalContactModel(Parcel in) {
        uuid = in.readString();
        userId = in.readString();
        contactName = in.readString();
        contactTel = in.readString();
        contactJob = in.readString();
        remarks = in.readString();
        url = in.readString();
        mediaId = in.readString();
        empType = in.readInt();
        headerId = in.readInt();
        headerName = in.readString();
    }

    /**
     * flags is ignored. headerName is written after the two ints, matching the last read in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(userId);
        dest.writeString(contactName);
        dest.writeString(contactTel);
        dest.writeString(contactJob);
        dest.writeString(remarks);
        dest.writeString(url);
        dest.writeString(mediaId);
        dest.writeInt(empType);
        dest.writeInt(headerId);
        dest.writeString(headerName);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild contacts and contact arrays from a Parcel.
     */
    public static final Creator<TerminalContactModel> CREATOR = new Creator<TerminalContactModel>() {
        @Override
        public TerminalContactModel createFromParcel(Parcel in) {
            return new TerminalContactModel(in);
        }

        @Override
        public TerminalContactModel[] newArray(int size) {
            // Returns size null entries for the caller to fill.
            return new TerminalContactModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactJob() {
        return contactJob;
    }

    public void setContactJob(String contactJob) {
        this.contactJob = contactJob;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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

    public int getEmpType() {
        return empType;
    }

    public void setEmpType(int empType) {
        this.empType = empType;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

}
