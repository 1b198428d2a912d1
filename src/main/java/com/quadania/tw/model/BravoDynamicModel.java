/*
 * Carries one medal-giving event between a sender and a receiver: the date, medal details, a media
 * id and a message. Each side is kept twice, as flat id and name strings and as a nested
 * MemberModel. It travels as a Parcelable: writeToParcel lays down the long date, nine strings and
 * then the two nested models, and the private constructor reads them back in that same order. No
 * code here keeps the flat strings and the nested models in step, so setting one leaves the other
 * unchanged.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BravoDynamicModel implements Parcelable {


    /**
     * The Parcelable framework looks up this static field by name to rebuild instances;
     * createFromParcel hands the Parcel to the private constructor and newArray only allocates an
     * empty array.
     */
    public static final Creator<BravoDynamicModel> CREATOR = new Creator<BravoDynamicModel>() {
        @Override
        public BravoDynamicModel createFromParcel(Parcel in) {
            return new BravoDynamicModel(in);
        }

        @Override
        public BravoDynamicModel[] newArray(int size) {
            return new BravoDynamicModel[size];
        }
    };
    /**
     * date : 0
     * fromUserId :
     * fromUserName :
     * medalImageUrl :
     * medalName :
     * medalUuid :
     * mediaId :
     * message :
     * toUserId :
     * toUserName :
     * fromUser : {"userId":"string","userName":"string","userPhonenumber":"string","userUuid":"string","userWeixinId":"string"}
     * toUser : {"userId":"string","userName":"string","userPhonenumber":"string","userUuid":"string","userWeixinId":"string"}
     */

    private long date;
    private String fromUserId;
    private String fromUserName;
    private String medalImageUrl;
    private String medalName;
    private String medalUuid;
    private String mediaId;
    private String message;
    private String toUserId;
    private String toUserName;
    private MemberModel fromUser;
    private MemberModel toUser;

    public BravoDynamicModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // date is a long and must be written with writeLong and read with readLong; using int on
        // one side would shift every later field.
        out.writeLong(date);
        out.writeString(fromUserId);
        out.writeString(fromUserName);
        out.writeString(medalImageUrl);
        out.writeString(medalName);
        out.writeString(medalUuid);
        out.writeString(mediaId);
        out.writeString(message);
        out.writeString(toUserId);
        out.writeString(toUserName);
        // writeParcelable records the object's class name before its contents and accepts null, so
        // either user may be absent; each is rebuilt through MemberModel's own Parcelable support.
        out.writeParcelable(fromUser, flags);
        out.writeParcelable(toUser, flags);

    }

    private BravoDynamicModel(Parcel in) {
        date = in.readLong();
        fromUserId = in.readString();
        fromUserName = in.readString();
        medalImageUrl = in.readString();
        medalName = in.readString();
        medalUuid = in.readString();
        mediaId = in.readString();
        message = in.readString();
        toUserId = in.readString();
        toUserName = in.readString();
        // The MemberModel class loader lets readParcelable resolve the class name written above;
        // these two reads must follow the string reads and keep fromUser before toUser.
        fromUser = in.readParcelable(MemberModel.class.getClassLoader());
        toUser = in.readParcelable(MemberModel.class.getClassLoader());
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getMedalImageUrl() {
        return medalImageUrl;
    }

    public void setMedalImageUrl(String medalImageUrl) {
        this.medalImageUrl = medalImageUrl;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getMedalUuid() {
        return medalUuid;
    }

    public void setMedalUuid(String medalUuid) {
        this.medalUuid = medalUuid;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public MemberModel getFromUser() {
        return fromUser;
    }

    public void setFromUser(MemberModel fromUser) {
        this.fromUser = fromUser;
    }

    public MemberModel getToUser() {
        return toUser;
    }

    public void setToUser(MemberModel toUser) {
        this.toUser = toUser;
    }

    @Override
    public String toString() {
        // Nested users are printed through their own toString, and null fields appear as the text
        // null.
        return "BravoDynamicModel [date=" + date + ", fromUserId=" + fromUserId + ", fromUserName="
                + fromUserName + ", medalImageUrl=" + medalImageUrl + ", medalName=" + medalName
                + ", medalUuid=" + medalUuid + ", mediaId=" + mediaId + ", message=" + message
                + ", toUserId=" + toUserId + ", toUserName=" + toUserName + ", fromUser="
                + fromUser + ", toUser=" + toUser + "]";
    }
}
