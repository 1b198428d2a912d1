/*
 * Holds a reply: its id, cmntId, target, text, an int type, sender id, name and avatar, receiver
 * id and name, and a dtstamp string. It is Parcelable, and the Parcel constructor reads the eleven
 * values in the exact order and types that writeToParcel writes them: four strings, one int, six
 * strings. Every field has a getter and a setter, and the no-arg constructor leaves the strings
 * null and type 0.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reply to a square comment.
 */
public class ReplieModel implements Parcelable {

    private String id;
    private String cmntId;
    private String target;
    private String content;
    /**
     * type is the only non-String field. It sits fifth in the Parcel layout, between content and
     * senderId.
     */
    private int type;
    private String senderId;
    private String senderName;
    private String senderAvatar;
    private String receiverId;
    private String receiverName;
    /**
     * dtstamp is kept as a String just as it is set, so this class does no date parsing or
     * comparing.
     */
    private String dtstamp;

    public ReplieModel() {
    }

    /**
     * Reads four strings, then an int, then six strings. Each read must match the type and
     * position of the matching write, because reading readString where an int was written would
     * misalign every later field.
     */
    protected ReplieModel(Parcel in) {
        id = in.readString();
        cmntId = in.readString();
        target = in.readString();
        content = in.readString();
        // type is read with readInt here because writeToParcel wrote it with writeInt at this same
        // position.
        type = in.readInt();
        senderId = in.readString();
        senderName = in.readString();
        senderAvatar = in.readString();
        receiverId = in.readString();
        receiverName = in.readString();
        dtstamp = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel layout contract, and the Parcel constructor above mirrors
        // it line for line.
        dest.writeString(id);
        dest.writeString(cmntId);
        dest.writeString(target);
        dest.writeString(content);
        // The int sits between content and senderId, as the reader expects.
        dest.writeInt(type);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(senderAvatar);
        dest.writeString(receiverId);
        dest.writeString(receiverName);
        // dtstamp is last on both sides. A new field must be added at the same position in both
        // methods.
        dest.writeString(dtstamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds replies through the protected constructor. newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<ReplieModel> CREATOR = new Creator<ReplieModel>() {
        @Override
        public ReplieModel createFromParcel(Parcel in) {
            return new ReplieModel(in);
        }

        @Override
        public ReplieModel[] newArray(int size) {
            return new ReplieModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCmntId() {
        return cmntId;
    }

    public void setCmntId(String cmntId) {
        this.cmntId = cmntId;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getDtstamp() {
        return dtstamp;
    }

    public void setDtstamp(String dtstamp) {
        this.dtstamp = dtstamp;
    }

}
