/*
 * Holds one comment on a group report: the author's name, avatar and user id, the text, a floor
 * number and floor name, a display time string, a long timestamp, a deletion flag and attached
 * media. It is Parcelable, and the Parcel constructor and writeToParcel mirror each other field
 * for field, with the media list written last as a typed list of AudioModel. A public no-argument
 * constructor also exists and leaves every field null or zero until the setters fill it.
 */
package com.quadania.tw.model.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;

public class GroupReportCommentModel implements Parcelable{

    private String avatarUrl;
    private String content;
    private int isDel;
    private String name;
    private String storey;
    private String storeyName;
    private String time;

    private long dtstamp;
    private String userId;

    private String uuid;

    /**
     * Returns the stored list itself, so changes made through it alter this comment.
     */
    public List<AudioModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<AudioModel> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * May be null; writeTypedList records a null list as a negative length and
     * createTypedArrayList turns that back into null, so null survives a round trip while an empty
     * list stays empty.
     */
    private List<AudioModel> mediaList;

    /**
     * Reads in the exact order writeToParcel writes; the list comes last and each element is
     * rebuilt through AudioModel.CREATOR, so no class names are stored in the stream.
     */
    protected GroupReportCommentModel(Parcel in) {
        avatarUrl = in.readString();
        content = in.readString();
        isDel = in.readInt();
        name = in.readString();
        storey = in.readString();
        storeyName = in.readString();
        time = in.readString();
        dtstamp = in.readLong();
        userId = in.readString();
        uuid = in.readString();
        mediaList = in.createTypedArrayList(AudioModel.CREATOR);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
        dest.writeString(content);
        dest.writeInt(isDel);
        dest.writeString(name);
        dest.writeString(storey);
        dest.writeString(storeyName);
        dest.writeString(time);
        dest.writeLong(dtstamp);
        dest.writeString(userId);
        dest.writeString(uuid);
        dest.writeTypedList(mediaList);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupReportCommentModel> CREATOR = new Creator<GroupReportCommentModel>() {
        @Override
        public GroupReportCommentModel createFromParcel(Parcel in) {
            return new GroupReportCommentModel(in);
        }

        @Override
        public GroupReportCommentModel[] newArray(int size) {
            return new GroupReportCommentModel[size];
        }
    };

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Derives the thumbnail address by passing avatarUrl as it stands to ImageUtils.thumUrl.
     */
    public String getThumbAvatarUrl(){
        return ImageUtils.thumUrl(avatarUrl);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStoreyName() {
        return storeyName;
    }

    public void setStoreyName(String storeyName) {
        this.storeyName = storeyName;
    }

    public String getStorey() {
        return storey;
    }

    public void setStorey(String storey) {
        this.storey = storey;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public GroupReportCommentModel() {
    }

    /**
     * Prints only avatarUrl, content, isDel, name, storey and time, with storey unquoted; the
     * other fields do not appear.
     */
    @Override
    public String toString() {
        return "GroupReportCommentModel{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", content='" + content + '\'' +
                ", isDel=" + isDel +
                ", name='" + name + '\'' +
                ", storey=" + storey +
                ", time='" + time + '\'' +
                '}';
    }

    public long getDtstamp() {
        return dtstamp;
    }

    public void setDtstamp(long dtstamp) {
        this.dtstamp = dtstamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
