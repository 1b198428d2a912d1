/*
 * Base type for stored chat and system messages, holding a local id, the chat id read from JSON, a
 * session type code, a timestamp and a read flag. Ordering, equality and hashing all key on
 * messageId, so instances with the same messageId match in sets and maps and sort by the string
 * order of that id. Subclasses supply the session key, content, content type, sender and session
 * id, while title, avatar, send state, verify type and send time default to null or 0 here.
 */
package com.quadania.tw.persistent.obj;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quadania.tw.model.MSessionKey;

public abstract class MessageBase implements Comparable<MessageBase>,IMessage {
    /**
     * Session type codes are strings, compared with equals in subclasses such as
     * SysMessageModel.generateSessionKey, so a code must match exactly, e.g. "9" and not "09".
     */
    public static final String TYPE_TASK = "5";//系统话题
    public static final String TYPE_SUBSCRIPTION = "654321";
    public static final String TYPE_PRIVATE = "7";//系统单聊
    public static final String TYPE_GROUP = "8";//系统群聊
    public static final String TYPE_FLOW = "9";//系统消息
    public static final String TYPE_VERIFY = "10";//系统好友请求
    public static final String TYPE_MASS = "6";//系统事件通知
    public static final String TYPE_OPEN_APP = "14";//第三方应用验证


    /**
     * Content type codes; -1 marks unsupported content, and SysMessageModel.getContentType returns
     * 1, the text value.
     */
    public static final int MSG_TYPE_TXT = 1;//文本
    public static final int MSG_TYPE_IMG = 2;//图片
    public static final int MSG_TYPE_AUDIO = 3;//音频
    public static final int MSG_TYPE_VIDEO = 4;//视频
    public static final int MSG_TYPE_CUSTOM = 5;//自定义类型
    public static final int MSG_TYPE_FILETRANSFER = 6;
    public static final int MSG_TYPE_NONSUPPORT = -1;
    public static final int MSG_TYPE_REVOCATION = 7;

    public static final int VERIFY_TYPE_PRIVATE = 1;//单聊
    public static final int VERIFY_TYPE_GROUP = 2;//群聊
    public static final String TYPE_VERIFY_GROUP = "16";

    protected String id;
    /**
     * Gson fills this field from the JSON key "chat_id", not "messageId".
     */
    @SerializedName("chat_id")
    protected String messageId;
    protected String type;
    protected long timeStamp;
    protected int read;
    protected long sendTime;

    /**
     * Copies id, messageId, type, timeStamp and read from the given message.
     */
    public MessageBase(MessageBase mb){
        this.id = mb.getId();
        this.messageId = mb.getMessageId();
        this.type = mb.getType();
        this.timeStamp = mb.getTimeStamp();
        this.read = mb.getRead();
    }

    public MessageBase() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    @Override
    public String toString() {
        return "MessageBase{" +
                "id='" + id + '\'' +
                ", messageId='" + messageId + '\'' +
                ", type='" + type + '\'' +
                ", timeStamp=" + timeStamp +
                ", read=" + read +
                '}';
    }

    /**
     * An empty or null messageId on this side sorts first and an empty or null id on the other
     * side sorts last; otherwise ids compare as strings, so "10" sorts before "9".
     */
    @Override
    public int compareTo(MessageBase another) {
        if(TextUtils.isEmpty(this.messageId)){
            return -1;
        }else if(another == null || TextUtils.isEmpty(another.getMessageId())){
            return 1;
        }else{
            return this.messageId.compareTo(another.getMessageId());
        }
    }

    /**
     * Two messages match only when both have a non-empty messageId and the ids are equal, so a
     * message with an empty id equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof MessageBase){
            MessageBase mb = (MessageBase) o;
            if(TextUtils.isEmpty(this.messageId) || TextUtils.isEmpty(mb.getMessageId())){
                return false;
            }
            return this.messageId.equals(((MessageBase) o).getMessageId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal messages share a hash; a null id hashes
        // to 0.
        return messageId == null ? 0 : messageId.hashCode();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public int getSendSuccess() {
        return 0;
    }

    @Override
    public int getVerifyType() {
        return 0;
    }

    @Override
    public int getSendState() {
        return 0;
    }

    @Override
    public long getSendTime() {
        return 0;
    }

    @Override
    public abstract MSessionKey generateSessionKey();

    @Override
    public abstract String getContent();

    @Override
    public abstract int getContentType();

    @Override
    public abstract String getSenderId();

    @Override
    public abstract String getSenderName();

    @Override
    public abstract String getSessionId();
}
