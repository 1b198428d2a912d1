/*
 * Represents one entry of a session list: partner id, name, type and avatar mapped from JSON keys
 * by Gson, plus pinning, mute, unread counts and the latest message's content, id, send state and
 * sender. Instances are parceled field by field, built from another SessionModel or a
 * SysMessageModel, or refreshed in part by updateMessage and updateObject, which split the fields
 * into message data and session identity and settings. equals and hashCode treat the task, mass,
 * verify and subscription types as one session per type and otherwise key on type plus id, while
 * compareTo orders by chatId alone.
 */
package com.quadania.tw.model.session;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.ImageUtils;

public class SessionModel implements ISession, Parcelable, Comparable<SessionModel> {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one side
     * must go in at the same position on the other, or every later value is read from the wrong
     * slot.
     */
    protected SessionModel(Parcel in) {
        sessionId = in.readString();
        sessionName = in.readString();
        sessionType = in.readString();
        sessionAvatar = in.readString();
        timeStamp = in.readLong();
        noReadCnt = in.readLong();
        isTop = in.readInt();
        topDate = in.readLong();
        isSlient = in.readInt();
        content = in.readString();
        chatId = in.readString();
        sendSuccess = in.readInt();
        sendState = in.readInt();
        verifyType = in.readInt();
        senderName = in.readString();
        senderId = in.readString();
        audioMessageRed = in.readInt();
        accountType = in.readString();
    }

    /**
     * This CREATOR always produces a plain SessionModel through the protected Parcel constructor,
     * whatever subclass was written.
     */
    public static final Creator<SessionModel> CREATOR = new Creator<SessionModel>() {
        @Override
        public SessionModel createFromParcel(Parcel in) {
            return new SessionModel(in);
        }

        @Override
        public SessionModel[] newArray(int size) {
            return new SessionModel[size];
        }
    };

    /**
     * Gson fills this and the next three fields from the JSON keys parter, parter_name,
     * record_type and parter_avatar rather than from the field names.
     */
    @SerializedName("parter")
    private String sessionId;

    @SerializedName("parter_name")
    private String sessionName;

    @SerializedName("record_type")
    private String sessionType;

    @SerializedName("parter_avatar")
    private String sessionAvatar;

    private long timeStamp;

    /**
     * 会话 未读 消息数
     */
    private long noReadCnt;

    /**
     * 标识会话为：置顶 还是非置顶
     */
    @SerializedName("isTop")
    private int isTop;
    /**
     * 标识会话为：会话置顶时间
     */
    @SerializedName("topDate")
    private long topDate;
    /**
     * 标识会话为：免打扰
     */
    @SerializedName("slient")
    private int isSlient;

    private String content;

    private String chatId;

    /**
     * Starts at 1, and sendState at -1, only for instances made by the no-argument constructor;
     * every other constructor and update overwrite both.
     */
    private int sendSuccess = 1;

    private int sendState = -1;

    private int verifyType;

    private String senderName;

    private String senderId;

    /**
     * 音频未读数
     */
    private int audioMessageRed;

    /**
     * 账户类型
     */
    private String accountType;

    public SessionModel() {
        super();
    }


    /**
     * 拷贝
     */
    public SessionModel(SessionModel m) {
        // Copies all eighteen fields through update; the string fields share references with m,
        // and a null m throws NullPointerException.
        this.update(m);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(sessionName);
        dest.writeString(sessionType);
        dest.writeString(sessionAvatar);
        dest.writeLong(timeStamp);
        dest.writeLong(noReadCnt);
        dest.writeInt(isTop);
        dest.writeLong(topDate);
        dest.writeInt(isSlient);
        dest.writeString(content);
        dest.writeString(chatId);
        dest.writeInt(sendSuccess);
        dest.writeInt(sendState);
        dest.writeInt(verifyType);
        dest.writeString(senderName);
        dest.writeString(senderId);
        dest.writeInt(audioMessageRed);
        // accountType is written last, so a field appended here must also be read last in the
        // Parcel constructor.
        dest.writeString(accountType);
    }


    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the written contents.
        return 0;
    }

    /**
     * 更新
     */
    public void update(SessionModel m) {
        // Overwrites every field, including send state and unread counts, so this session takes on
        // m's full state; updateMessage and updateObject each copy only a subset.
        this.sessionId = m.getSessionId();
        this.sessionName = m.getSessionName();
        this.sessionType = m.getSessionType();
        this.sessionAvatar = m.getSessionAvatar();
        this.timeStamp = m.getTimeStamp();
        this.noReadCnt = m.getNoReadCnt();
        this.isTop = m.getIsTop();
        this.topDate = m.getTopDate();
        this.isSlient = m.getIsSlient();
        this.content = m.getContent();
        this.chatId = m.getChatId();
        this.sendSuccess = m.getSendSuccess();
        this.sendState = m.getSendState();
        this.verifyType = m.getVerifyType();
        this.senderId = m.getSenderId();
        this.senderName = m.getSenderName();
        this.audioMessageRed = m.getAudioMessageRed();
        this.accountType = m.getAccountType();
    }

    public SessionModel(SysMessageModel m) {
        // Only the fields a system message provides are copied, with the name taken from its title
        // and chatId from its message id; unread count, pin flag and date, mute flag, audio unread
        // count and account type keep their defaults of zero or null.
        this.sessionId = m.getSessionId();
        this.sessionName = m.getTitle();
        this.sessionType = m.getType();
        this.sessionAvatar = m.getAvatar();
        this.timeStamp = m.getTimeStamp();
        this.content = m.getContent();
        this.chatId = m.getMessageId();
        this.sendSuccess = m.getSendSuccess();
        this.sendState = m.getSendState();
        this.verifyType = m.getVerifyType();
        this.senderId = m.getSenderId();
        this.senderName = m.getSenderName();
    }

    /**
     * 只更新消息内容
     *
     * @param m
     */
    public void updateMessage(SessionModel m) {
        // Refreshes the latest-message side: time, unread count, content, chat id, send state,
        // verify type, audio unread count and account type; identity, name, avatar, pin and mute
        // settings, and the sender name and id stay as they were.
        this.timeStamp = m.getTimeStamp();
        this.noReadCnt = m.getNoReadCnt();
        this.content = m.getContent();
        this.chatId = m.getChatId();
        this.sendSuccess = m.getSendSuccess();
        this.sendState = m.getSendState();
        this.verifyType = m.getVerifyType();
        this.audioMessageRed = m.getAudioMessageRed();
        this.accountType = m.getAccountType();
    }

    /**
     * 只更新对象
     *
     * @param m
     */
    public void updateObject(SessionModel m) {
        // Refreshes identity and user settings only; message fields, counts and sender are left
        // untouched, so it can follow updateMessage without undoing it, though both copy
        // accountType.
        this.sessionId = m.getSessionId();
        this.sessionName = m.getSessionName();
        this.sessionType = m.getSessionType();
        this.sessionAvatar = m.getSessionAvatar();
        this.isTop = m.getIsTop();
        this.topDate = m.getTopDate();
        this.isSlient = m.getIsSlient();
        this.accountType = m.getAccountType();
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }


    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getSessionAvatar() {
        return sessionAvatar;
    }

    public void setSessionAvatar(String sessionAvatar) {
        this.sessionAvatar = sessionAvatar;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setNoReadCnt(long noReadCnt) {
        this.noReadCnt = noReadCnt;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public long getTopDate() {
        return topDate;
    }

    public void setTopDate(long topDate) {
        this.topDate = topDate;
    }

    public int getIsSlient() {
        return isSlient;
    }

    public void setIsSlient(int isSlient) {
        this.isSlient = isSlient;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public long getNoReadCnt() {
        return noReadCnt;
    }

    @Override
    public String getSessionType() {
        return sessionType;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public MSessionKey generateSessionKey() {
        return new MSessionKey(sessionType, sessionId, chatId);
    }

    public int getSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(int sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getThumbAvatar() {
        // Derives the thumbnail address from sessionAvatar on every call through
        // ImageUtils.thumUrl; nothing is cached.
        return ImageUtils.thumUrl(sessionAvatar);
    }

    public int getAudioMessageRed() {
        return audioMessageRed;
    }

    public void setAudioMessageRed(int audioMessageRed) {
        this.audioMessageRed = audioMessageRed;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * 验证这个会的有效性
     *
     * @return
     */
    public boolean isValid() {
        // A null or empty name or id makes the session invalid; type and chat id are not checked.
        return !TextUtils.isEmpty(sessionName) && !TextUtils.isEmpty(sessionId);
    }

    @Override
    public String toString() {
        // accountType is not included in this text.
        return "SessionModel{" +
                "sessionId='" + sessionId + '\'' +
                ", sessionName='" + sessionName + '\'' +
                ", sessionType='" + sessionType + '\'' +
                ", sessionAvatar='" + sessionAvatar + '\'' +
                ", timeStamp=" + timeStamp +
                ", noReadCnt=" + noReadCnt +
                ", isTop=" + isTop +
                ", topDate=" + topDate +
                ", isSlient=" + isSlient +
                ", content='" + content + '\'' +
                ", chatId='" + chatId + '\'' +
                ", sendSuccess=" + sendSuccess +
                ", sendState=" + sendState +
                ", verifyType=" + verifyType +
                ", senderName='" + senderName + '\'' +
                ", senderId='" + senderId + '\'' +
                ", audioMessageRed='" + audioMessageRed + '\'' +
                '}';
    }

    /**
     * Ordering depends only on chatId, not on the type and id that equals and hashCode use.
     */
    @Override
    public int compareTo(SessionModel another) {
        // An empty chatId on this side sorts first, unless the other side's chatId is also
        // empty, in which case the two compare as equal.
        if (TextUtils.isEmpty(this.chatId)) {
            return (another != null && TextUtils.isEmpty(another.getChatId())) ? 0 : -1;
        }
        // A non-empty chatId sorts after a null other session or one whose chatId is empty.
        if (another == null || TextUtils.isEmpty(another.getChatId())) {
            return 1;
        }

        // Plain String order, not numeric: "100" sorts before "99" because '1' is less than '9'.
        return this.chatId.compareTo(another.getChatId());
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof SessionModel) {
                SessionModel obj = (SessionModel) o;
                // For these four single-session types only the types are compared, so two
                // TYPE_TASK sessions are equal even with different ids.
                if (MessageBase.TYPE_TASK.equals(this.sessionType) || MessageBase.TYPE_MASS.equals(this.sessionType) || MessageBase.TYPE_VERIFY.equals(this.sessionType) || MessageBase.TYPE_SUBSCRIPTION.equals(this.sessionType)) {
                    //这些类型只有一条，如果类型相同的话，就一定是同一条
                    return this.sessionType.equals(obj.getSessionType());
                } else {
                    // Other types need a non-empty id and type on this side and both values equal
                    // on the other: type A with id "12" equals type A with id "12", but a session
                    // whose own id is null equals nothing here.
                    if (!TextUtils.isEmpty(this.sessionId)
                            && !TextUtils.isEmpty(this.sessionType)
                            && this.sessionType.equals(obj.getSessionType())
                            && this.sessionId.equals(obj.getSessionId())) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        // Reached only when o is null or not a SessionModel, where Object.equals returns false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Single-session types hash by type alone, matching equals, so all sessions of one such
        // type collapse into one entry in a HashSet.
        if (MessageBase.TYPE_TASK.equals(this.sessionType) || MessageBase.TYPE_MASS.equals(this.sessionType) || MessageBase.TYPE_VERIFY.equals(this.sessionType) || MessageBase.TYPE_SUBSCRIPTION.equals(this.sessionType)) {
            return this.sessionType.hashCode();
        }
        // Other types combine the two hashes as 31 times the type hash plus the id hash, with null
        // counting as 0, so a null type and null id give 0.
        int result = sessionType == null ? 0 : sessionType.hashCode();
        return 31 * result + (sessionId == null ? 0 : sessionId.hashCode());
    }
}
