/*
 * Holds one comment on a feed post, with its author, text, timestamp, media, replies and praisers,
 * and moves it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in exactly the same order. CREATOR rebuilds instances from
 * a Parcel, and SquareDeepDetailModel uses it to restore its list of comments. getPicUrls builds
 * the list of image URLs from the media entries in pics each time it is called.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 微动态评论实体类
 */
public class SquareCommentsModel implements Parcelable {

    private String id;

    private String userAvatarUrl;

    private String userId;

    private String username;

    private String content;

    private String dtstamp;

    private List<AudioModel> pics;

    /**
     * Cache of image URLs that getPicUrls fills from pics; it starts as null and is also restored
     * from the parcel.
     */
    private ArrayList<String> picUrls = null;

    private List<ReplieModel> replies;

    private List<SquarePraisersModel> praisers;

    private int praiserCnt;

    private String storeyName;
    // 1表示从圈子到人 2表示从人到人
    private int type;

    // 此条评论是否已被删除.0:未删除，1其他不明原因导致删除，2:评论永久中止（仿照朋友圈，则屏蔽掉所有子评论）,3:被屏蔽(此条评论不可见)
    private int isDeleted;


    public SquareCommentsModel() {
        super();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, so a field added to, removed from
     * or moved in one method must change the same way in the other.
     */
    protected SquareCommentsModel(Parcel in) {
        this.id = in.readString();
        this.userAvatarUrl = in.readString();
        this.userId = in.readString();
        this.username = in.readString();
        this.content = in.readString();
        this.dtstamp = in.readString();
        // createTypedArrayList gives null when a null list was written, so pics, replies and
        // praisers can still be null after unparceling.
        this.pics = in.createTypedArrayList(AudioModel.CREATOR);
        this.picUrls = in.createStringArrayList();
        this.replies = in.createTypedArrayList(ReplieModel.CREATOR);
        this.praisers = in.createTypedArrayList(SquarePraisersModel.CREATOR);
        this.praiserCnt = in.readInt();
        this.storeyName = in.readString();
        this.type = in.readInt();
        this.isDeleted = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor above.
        dest.writeString(this.id);
        dest.writeString(this.userAvatarUrl);
        dest.writeString(this.userId);
        dest.writeString(this.username);
        dest.writeString(this.content);
        dest.writeString(this.dtstamp);
        dest.writeTypedList(this.pics);
        dest.writeStringList(this.picUrls);
        dest.writeTypedList(this.replies);
        dest.writeTypedList(this.praisers);
        dest.writeInt(this.praiserCnt);
        dest.writeString(this.storeyName);
        dest.writeInt(this.type);
        dest.writeInt(this.isDeleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getStoreyName() {
        return storeyName;
    }

    public void setStoreyName(String storeyName) {
        this.storeyName = storeyName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    /**
     * Passes the stored avatar URL through ImageUtils.thumUrl; the field and the parcel keep the
     * raw URL.
     */
    public String getThumbUserAvatarUrl() {
        return ImageUtils.thumUrl(this.userAvatarUrl);
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDtstamp() {
        return dtstamp;
    }

    public void setDtstamp(String dtstamp) {
        this.dtstamp = dtstamp;
    }

    public String getId() {
        return this.id;
    }

    public List<AudioModel> getPics() {
        return pics;
    }

    public void setPics(List<AudioModel> pics) {
        this.pics = pics;
    }

    public List<ReplieModel> getReplies() {
        return replies;
    }

    public void setReplies(List<ReplieModel> replies) {
        this.replies = replies;
    }

    public List<SquarePraisersModel> getPraisers() {
        return praisers;
    }

    public void setPraisers(List<SquarePraisersModel> praisers) {
        this.praisers = praisers;
    }

    public int getPraiserCnt() {
        return praiserCnt;
    }

    public void setPraiserCnt(int praiserCnt) {
        this.praiserCnt = praiserCnt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * When pics is non-empty, replaces picUrls with a new list of the URLs of entries whose media
     * type is exactly "IMAGE", skipping null entries. For example, pics of an IMAGE, an audio
     * entry and another IMAGE gives two URLs. When pics is null or empty, returns whatever picUrls
     * already holds, which may be null or a list restored from a parcel.
     */
    public ArrayList<String> getPicUrls() {
        if (null != pics && pics.size() > 0) {
            picUrls = new ArrayList<String>();
            for (AudioModel model : pics) {
                // The isEmpty check keeps equals from running on a null media type, and the
                // comparison is case-sensitive, so "image" is skipped.
                if(null != model && !TextUtils.isEmpty(model.getMediaType()) && model.getMediaType().equals("IMAGE")) {
                    picUrls.add(model.getUrl());
                }
            }
        }

        return picUrls;
    }

    public static Parcelable.Creator<SquareCommentsModel> getCreator() {
        return CREATOR;
    }

    /**
     * Parcel uses this to rebuild comments, including the typed list read in
     * SquareDeepDetailModel.
     */
    public static final Parcelable.Creator<SquareCommentsModel> CREATOR = new Parcelable.Creator<SquareCommentsModel>() {
        @Override
        public SquareCommentsModel createFromParcel(Parcel source) {
            return new SquareCommentsModel(source);
        }

        @Override
        public SquareCommentsModel[] newArray(int size) {
            return new SquareCommentsModel[size];
        }
    };

    /**
     * Builds a debug string; storeyName and type do not appear in it.
     */
    @Override
    public String toString() {
        return "SquareCommentsModel [id=" + id + ", userAvatarUrl=" + userAvatarUrl + ", userId=" + userId
                + ", username=" + username + ", content=" + content + ", dtstamp=" + dtstamp + ", pics=" + pics
                + ", picUrls=" + picUrls + ", replies=" + replies + ", praisers=" + praisers + ", praiserCnt="
                + praiserCnt + ", isDeleted=" + isDeleted + "]";
    }

}
