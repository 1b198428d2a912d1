/*
 * Carries one comment on a work summary between Android components as a Parcelable: author, text,
 * a deletion flag, a timestamp and attached media. The Parcel constructor and writeToParcel must
 * list the nine fields in the same order, with the media list last as a typed list rebuilt through
 * AudioModel.CREATOR. getThumbUserAvatarUrl derives a second avatar address from the stored avatar
 * URL through ImageUtils instead of keeping another field.
 */
package com.quadania.tw.model.summary;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;

/**
 * A comment on a work summary.
 */
public class SummaryCommentModel implements Parcelable {

    private String id;
    private String userId;
    private String username;
    private String userAvatarUrl;
    private String storeyName;
    private String content;
    /**
     * Held as an int flag rather than a boolean; this class gives no meaning to particular values.
     */
    private int isDeleted;
    /**
     * A long whose unit this class does not fix.
     */
    private long dtstamp;
    /**
     * Entries are AudioModel objects, which must be Parcelable for the writeTypedList and
     * createTypedArrayList pair to work.
     */
    private List<AudioModel> pics;

    public SummaryCommentModel() {
    }

    protected SummaryCommentModel(Parcel in) {
        id = in.readString();
        userId = in.readString();
        username = in.readString();
        userAvatarUrl = in.readString();
        storeyName = in.readString();
        content = in.readString();
        isDeleted = in.readInt();
        dtstamp = in.readLong();
        // createTypedArrayList is the counterpart of writeTypedList in writeToParcel; a null list
        // written there comes back as null here rather than as an empty list.
        pics = in.createTypedArrayList(AudioModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(userAvatarUrl);
        dest.writeString(storeyName);
        dest.writeString(content);
        dest.writeInt(isDeleted);
        dest.writeLong(dtstamp);
        dest.writeTypedList(pics);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SummaryCommentModel> CREATOR = new Creator<SummaryCommentModel>() {
        @Override
        public SummaryCommentModel createFromParcel(Parcel in) {
            return new SummaryCommentModel(in);
        }

        @Override
        public SummaryCommentModel[] newArray(int size) {
            return new SummaryCommentModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getStoreyName() {
        return storeyName;
    }

    public void setStoreyName(String storeyName) {
        this.storeyName = storeyName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public long getDtstamp() {
        return dtstamp;
    }

    public void setDtstamp(long dtstamp) {
        this.dtstamp = dtstamp;
    }

    public List<AudioModel> getPics() {
        return pics;
    }

    public void setPics(List<AudioModel> pics) {
        this.pics = pics;
    }

    /**
     * Computed on every call from userAvatarUrl; what it gives for a null or empty URL is up to
     * ImageUtils.thumUrl.
     */
    public String getThumbUserAvatarUrl() {
        return ImageUtils.thumUrl(userAvatarUrl);
    }
}
