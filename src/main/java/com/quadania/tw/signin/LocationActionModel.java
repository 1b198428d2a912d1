/*
 * Data holder that adds company id, place name, distance, upload fields and a local flag to the
 * record class of the same simple name in the recordlocation package. It has only getters and
 * setters, and no method checks or converts values.
 */
package com.quadania.tw.signin;

/**
 * A sign-in or patrol record as the sign and terminal lists show it, local or from the server.
 */
public class LocationActionModel extends com.quadania.tw.recordlocation.LocationActionModel {

    private String companyId;
    private String locationName;
    private int distance;
    private String uploadStatus;
    /**
     * Text upload field, kept separately from the boolean isUpload below.
     */
    private String upload;
    private boolean local;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUpload() {
        return upload;
    }

    /**
     * Overloaded with setUpload(boolean): a String argument sets this field, and a boolean
     * argument sets isUpload.
     */
    public void setUpload(String upload) {
        this.upload = upload;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    private boolean isUpload;

    /**
     * Whether an upload of this local record is running.
     */
    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        this.isUpload = upload;
    }
}
