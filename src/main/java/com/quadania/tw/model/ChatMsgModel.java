/*
 * Maps one chat message from JSON keys onto fields behind the getters and setters it overrides
 * from ChatMessageModel. Code that works through the base type therefore reads the values parsed
 * here. Several keys differ from the fields they fill: "msg_wide" and "msg_len" give the image
 * width and height, "remark" gives the video thumbnail URL, and "text" gives the content. File
 * details arrive as a nested "file_attr" object, which Gson parses into the inner FileAttr class.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quadania.tw.persistent.obj.ChatMessageModel;

public class ChatMsgModel extends ChatMessageModel implements Parcelable {
    /**
     * The "msg_wide" key supplies the image width returned by getImgWidth.
     */
    @SerializedName("msg_wide")
    private int imgWidth;

    /**
     * The "msg_type" key fills contentType, which replaces the base class's value through the
     * overridden getter and setter.
     */
    @SerializedName("msg_type")
    private int contentType;

    /**
     * The "sender" key holds the sender's id as a string.
     */
    @SerializedName("sender")
    private String senderId;

    @SerializedName("text")
    private String content;

    /**
     * The "timestamp" key is read into a long, so values beyond the int range are kept.
     */
    @SerializedName("timestamp")
    private long timeStamp;

    /**
     * The nested "file_attr" object is parsed into FileAttr; it stays null when the key is absent.
     */
    @SerializedName("file_attr")
    private FileAttr fileAttr;

    @SerializedName("abort_flag")
    private int abortFlag;

    @SerializedName("notify_text")
    private String notifyText;

    /**
     * The "msg_len" key supplies the image height, despite its name.
     */
    @SerializedName("msg_len")
    private int imgHeight;

    /**
     * The "remark" key supplies the video thumbnail URL returned by getVideoThumbUrl.
     */
    @SerializedName("remark")
    private String videoThumbUrl;

    public ChatMsgModel() {

    }

    public ChatMsgModel(Parcel in) {

    }

    @Override
    public int getContentType() {
        return contentType;
    }

    @Override
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public String getSenderId() {
        return senderId;
    }

    @Override
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    public FileAttr getFileAttr() {
        return fileAttr;
    }

    public void setFileAttr(FileAttr fileAttr) {
        this.fileAttr = fileAttr;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<ChatMsgModel> CREATOR = new Creator<ChatMsgModel>() {
        @Override
        public ChatMsgModel createFromParcel(Parcel source) {
            return new ChatMsgModel(source);
        }

        @Override
        public ChatMsgModel[] newArray(int size) {
            return new ChatMsgModel[size];
        }
    };

    public int getAbortFlag() {
        return abortFlag;
    }

    public void setAbortFlag(int abortFlag) {
        this.abortFlag = abortFlag;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    @Override
    public int getImgHeight() {
        return imgHeight;
    }

    @Override
    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    @Override
    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    @Override
    public void setVideoThumbUrl(String videoThumbUrl) {
        this.videoThumbUrl = videoThumbUrl;
    }

    @Override
    public int getImgWidth() {
        return imgWidth;
    }

    @Override
    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    /**
     * Prints this class's fields, then appends the base class's toString so that inherited values
     * are shown too.
     */
    @Override
    public String toString() {
        return "ChatMsgModel{" +
                "imgWidth=" + imgWidth +
                ", contentType=" + contentType +
                ", senderId='" + senderId + '\'' +
                ", content='" + content + '\'' +
                ", timeStamp=" + timeStamp +
                ", fileAttr=" + fileAttr +
                ", abortFlag=" + abortFlag +
                ", notifyText='" + notifyText + '\'' +
                ", imgHeight=" + imgHeight +
                "} " + super.toString();
    }

    public class FileAttr {
        @SerializedName("file_name")
        public String fileName;
        @SerializedName("image_type")
        public int imageType;
        public int sizeInfo;
    }
}
