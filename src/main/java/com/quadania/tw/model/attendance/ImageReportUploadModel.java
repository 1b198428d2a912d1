/*
 * Describes one image attached to a report upload: child and media ids, file name, file path,
 * description and file uuid. Callers can build it with the no-argument constructor and setters.
 * Android rebuilds it through CREATOR and the protected Parcel constructor, which reads the six
 * strings that writeToParcel writes, in the same order. toString renders most of the fields as
 * readable text.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageReportUploadModel implements Parcelable {

    private String imageChildId;
    private String mediaId;
    private String fileName;
    private String filePath;
    private String description;
    private String fileUuid;
    /**
     * All six fields stay null until they are set.
     */
    public ImageReportUploadModel() {
    }

    /**
     * Reads the six strings in the order writeToParcel writes them, and a string written as null
     * comes back as null.
     */
    protected ImageReportUploadModel(Parcel in) {
        imageChildId = in.readString();
        mediaId = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        description = in.readString();
        fileUuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six strings in declaration order; when a field is added, the Parcel constructor
        // must change in step.
        dest.writeString(imageChildId);
        dest.writeString(mediaId);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(description);
        dest.writeString(fileUuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public String getImageChildId() {
        return imageChildId;
    }

    public void setImageChildId(String imageChildId) {
        this.imageChildId = imageChildId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }

    @Override
    public String toString() {
        // Produces text such as ImageReportUploadModel{imageChildId='1', mediaId='2', ...,
        // description='x'}. Only five fields appear and fileUuid is not among them. A null field
        // prints as 'null' inside the quotes.
        return "ImageReportUploadModel{" +
                "imageChildId='" + imageChildId + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * CREATOR is the static hook Android uses to rebuild instances through the protected
     * constructor, and newArray supplies typed arrays.
     */
    public static final Creator<ImageReportUploadModel> CREATOR = new Creator<ImageReportUploadModel>() {
        @Override
        public ImageReportUploadModel createFromParcel(Parcel in) {
            return new ImageReportUploadModel(in);
        }

        @Override
        public ImageReportUploadModel[] newArray(int size) {
            return new ImageReportUploadModel[size];
        }
    };
}
