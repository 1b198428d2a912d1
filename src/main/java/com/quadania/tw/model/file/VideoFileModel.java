/*
 * Describes one video file, built from a chat message, a CommonAddModel or a CollectModel, and
 * each source fills a different set of fields. Only the chat-message constructor sets messageId
 * and thumbUrl, and none of the three model-based constructors sets mediaId. The type is
 * Parcelable, and its parcel constructor reads the eight string fields in the order writeToParcel
 * writes them.
 */
package com.quadania.tw.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;

public class VideoFileModel implements Parcelable {

    private String messageId;
    private String fileName;
    private String url;
    private String httpUrl;
    private String fileId;
    private String mediaId;
    private String fileSize;
    private String thumbUrl;

    /**
     * The message content serves as the file id, and the file name is derived from it.
     * MessageHelper resolves url, httpUrl and thumbUrl from the message, and url and thumbUrl also
     * use the given user id.
     */
    public VideoFileModel(ChatMessageModel model, String mineId) {
        messageId = model.getMessageId();
        fileName = MessageHelper.getFileNameByFileId(model.getContent());
        url = MessageHelper.getLocalVideoFileUrl(model, mineId, true);
        httpUrl = MessageHelper.getMessageHttpFileUrl(model);
        fileId = model.getContent();
        // String concatenation turns the size info into text, whatever its type.
        fileSize = "" + model.getSizeInfo();
        thumbUrl = MessageHelper.getVideoFileThumbUrl(model, mineId, false);
    }

    /**
     * url and httpUrl receive the same address, and the location name is used as the file name;
     * messageId, mediaId and thumbUrl stay null.
     */
    public VideoFileModel(CommonAddModel commonAddModel) {
        fileName = commonAddModel.getLocationName();
        url = commonAddModel.getUrl();
        httpUrl = commonAddModel.getUrl();
        fileId = commonAddModel.getId();
        fileSize = commonAddModel.getFileSize();
    }
    /**
     * The collected item's media id goes into fileId rather than mediaId, and its image URL fills
     * both url and httpUrl; messageId, mediaId and thumbUrl stay null.
     */
    public VideoFileModel(CollectModel commonAddModel) {
        fileName = commonAddModel.getFileName();
        url = commonAddModel.getImageUrl();
        httpUrl = commonAddModel.getImageUrl();
        fileId = commonAddModel.getMediaId();
        fileSize = commonAddModel.getSize();
    }
    /**
     * The field order must mirror writeToParcel, because changing one method without the other
     * misreads every later field.
     */
    protected VideoFileModel(Parcel in) {
        messageId = in.readString();
        fileName = in.readString();
        url = in.readString();
        httpUrl = in.readString();
        fileId = in.readString();
        mediaId = in.readString();
        fileSize = in.readString();
        thumbUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(fileName);
        dest.writeString(url);
        dest.writeString(httpUrl);
        dest.writeString(fileId);
        dest.writeString(mediaId);
        dest.writeString(fileSize);
        dest.writeString(thumbUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoFileModel> CREATOR = new Creator<VideoFileModel>() {
        @Override
        public VideoFileModel createFromParcel(Parcel in) {
            return new VideoFileModel(in);
        }

        @Override
        public VideoFileModel[] newArray(int size) {
            return new VideoFileModel[size];
        }
    };

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * fileSize and thumbUrl are not included in the text.
     */
    @Override
    public String toString() {
        return "VideoFileModel{" +
                "messageId='" + messageId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", httpUrl='" + httpUrl + '\'' +
                ", fileId='" + fileId + '\'' +
                ", mediaId='" + mediaId + '\'' +
                '}';
    }
}
