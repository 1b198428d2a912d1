/*
 * System notification message that Gson builds from JSON and that passes between Android
 * components as a Parcel. Its session type code decides which id field (taskId, systemId or appId)
 * becomes the session id and the middle part of the MSessionKey; types not handled yield a null
 * key and an empty session id. The mass-message payload stays a raw JSON string until getMassModel
 * parses it on request. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order and with the same types, or every later field is read wrong.
 */
package com.quadania.tw.persistent.obj;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MassMessageModel;
import com.quadania.tw.utils.ImageUtils;

public class SysMessageModel extends MessageBase implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor, which is what lets them be put
     * in Intents and Bundles.
     */
    public static final Creator<SysMessageModel> CREATOR = new Creator<SysMessageModel>() {
        @Override
        public SysMessageModel createFromParcel(Parcel in) {
            return new SysMessageModel(in);
        }

        @Override
        public SysMessageModel[] newArray(int size) {
            return new SysMessageModel[size];
        }
    };
    /**
     * Operation codes; TASK_DELETE and TASK_DELETE_MSG are different strings, so a check against
     * one does not match the other.
     */
    public static final String TASK_CREATE = "CREATE";
    public static final String TASK_EDIT = "EDIT";
    public static final String TASK_DELETE = "deleteTask";
    public static final String TASK_RESTART = "RESTART";
    public static final String TASK_COMMENT = "COMMENT";
    public static final String TASK_COMMIT = "COMMIT";
    public static final String TASK_DELETE_MSG = "DELETE";

    private String content;
    private String title;
    private String senderName;
    private String senderId;
    private String senderAvatar;
    private String optId;
    /**
     * The mass payload arrives under the JSON key "massMsg" as a string and is parsed later by
     * getMassModel.
     */
    @SerializedName("massMsg")
    private String massJson;
    private String homePage;
    /**
     * Gson reads this from the JSON key "avatarUrl".
     */
    @SerializedName("avatarUrl")
    private String taskAvatar;
    private int counts;
    private String systemId;
    private String massId;
    private String appId;
    private String taskId;
    private int verifyType;
    private String verifyId;//加群请求时，需要verifyId
    private String remark;
    /**
     * Gson reads this from the JSON key "notifyUuid".
     */
    @SerializedName("notifyUuid")
    private String uuid;
    private String remindType;
    private String operateType;
    private String replyId;//评论回复时，回复的id
    private String commentId;//评论内容时 评论的id

    /**
     * Carried by the copy constructor and the Parcel, but not printed by toString.
     */
    private boolean hintNewFlag;

    /**
     * Sets read to 1 by default; since Gson uses this no-arg constructor, read stays 1 unless the
     * JSON supplies it.
     */
    public SysMessageModel() {
        super();
        read = 1;
    }

    /**
     * Builds a message carrying only an id, which is enough for equals and hashCode since both
     * compare messageId alone.
     */
    public SysMessageModel(String msgId) {
        this();
        messageId = msgId;
    }

    /**
     * The super call copies the base fields and read is copied again at the end, so the copy keeps
     * the source's read state instead of the default 1.
     */
    public SysMessageModel(SysMessageModel m) {
        super(m);
        this.content = m.getContent();
        this.title = m.getTitle();
        this.senderName = m.getSenderName();
        this.senderId = m.getSenderId();
        this.senderAvatar = m.getSenderAvatar();
        this.optId = m.getOptId();
        this.massJson = m.getMassJson();
        this.homePage = m.getHomePage();
        this.taskAvatar = m.getTaskAvatar();
        this.counts = m.getCounts();
        this.systemId = m.getSystemId();
        this.massId = m.getMassId();
        this.appId = m.getAppId();
        this.taskId = m.getTaskId();
        this.verifyType = m.getVerifyType();
        this.verifyId = m.getVerifyId();
        this.remark = m.getRemark();
        this.uuid = m.getUuid();
        this.remindType = m.getRemindType();
        this.operateType = m.getOperateType();
        this.replyId = m.getReplyId();
        this.commentId = m.getCommentId();
        this.read = m.getRead();
        this.hintNewFlag = m.isHintNewFlag();

    }

    /**
     * Does not run the no-arg constructor, so read comes from the Parcel, not the default; the
     * base fields are read last to match writeToParcel.
     */
    protected SysMessageModel(Parcel in) {
        content = in.readString();
        title = in.readString();
        senderName = in.readString();
        senderId = in.readString();
        senderAvatar = in.readString();
        optId = in.readString();
        massJson = in.readString();
        homePage = in.readString();
        taskAvatar = in.readString();
        counts = in.readInt();
        systemId = in.readString();
        massId = in.readString();
        appId = in.readString();
        taskId = in.readString();
        verifyType = in.readInt();
        verifyId = in.readString();
        remark = in.readString();
        uuid = in.readString();
        remindType = in.readString();
        operateType = in.readString();
        replyId = in.readString();
        commentId = in.readString();
        // The boolean travels as a byte, and any nonzero byte reads back as true.
        hintNewFlag = in.readByte() != 0;
        id = in.readString();
        messageId = in.readString();
        type = in.readString();
        timeStamp = in.readLong();
        read = in.readInt();
    }

    /**
     * Writes subclass fields first and base fields last; a new field must be added at the same
     * position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(senderName);
        dest.writeString(senderId);
        dest.writeString(senderAvatar);
        dest.writeString(optId);
        dest.writeString(massJson);
        dest.writeString(homePage);
        dest.writeString(taskAvatar);
        dest.writeInt(counts);
        dest.writeString(systemId);
        dest.writeString(massId);
        dest.writeString(appId);
        dest.writeString(taskId);
        dest.writeInt(verifyType);
        dest.writeString(verifyId);
        dest.writeString(remark);
        dest.writeString(uuid);
        dest.writeString(remindType);
        dest.writeString(operateType);
        dest.writeString(replyId);
        dest.writeString(commentId);
        dest.writeByte((byte) (hintNewFlag ? 1 : 0));
        dest.writeString(id);
        dest.writeString(messageId);
        dest.writeString(type);
        dest.writeLong(timeStamp);
        dest.writeInt(read);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getContentType() {
        return 1;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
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

    public String getOptId() {
        return optId;
    }

    public void setOptId(String optId) {
        this.optId = optId;
    }

    public String getMassJson() {
        return massJson;
    }

    public void setMassJson(String massJson) {
        this.massJson = massJson;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public String getTaskAvatar() {
        return taskAvatar;
    }

    /**
     * Passes the raw taskAvatar to ImageUtils.thumUrl on each call; nothing is cached.
     */
    public String getTaskThumbAvatar() {
        return ImageUtils.thumUrl(taskAvatar);
    }

    public void setTaskAvatar(String taskAvatar) {
        this.taskAvatar = taskAvatar;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getMassId() {
        return massId;
    }

    public void setMassId(String massId) {
        this.massId = massId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyId() {
        return verifyId;
    }

    public void setVerifyId(String verifyId) {
        this.verifyId = verifyId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isHintNewFlag() {
        return hintNewFlag;
    }

    public void setHintNewFlag(boolean hintNewFlag) {
        this.hintNewFlag = hintNewFlag;
    }

    /**
     * Each handled type code picks its own middle id, e.g. type "9" with systemId "s1" and
     * messageId "m1" gives a key of ("9", "s1", "m1"), while type "5" gives ("5", null,
     * messageId); codes such as "7", "8" or "16" match no branch and return null.
     */
    @Override
    public MSessionKey generateSessionKey() {
        MSessionKey key = null;
        if (TYPE_TASK.equals(type)) {
            key = new MSessionKey(TYPE_TASK, null, messageId);
        } else if (TYPE_FLOW.equals(type)) {
            key = new MSessionKey(TYPE_FLOW, systemId, messageId);
        } else if (TYPE_OPEN_APP.equals(type)) {
            key = new MSessionKey(TYPE_OPEN_APP, appId, messageId);
        } else if (TYPE_MASS.equals(type)) {
            key = new MSessionKey(TYPE_MASS, null, messageId);
        } else if (TYPE_VERIFY.equals(type)) {
            key = new MSessionKey(TYPE_VERIFY, null, messageId);
        }
        return key;
    }

    /**
     * Returns null when massJson is null or empty, and an empty MassMessageModel when the JSON is
     * malformed, so a non-null result does not mean the payload parsed.
     */
    public MassMessageModel getMassModel() {
        MassMessageModel model = null;
        if (!TextUtils.isEmpty(massJson)) {
            Gson gson = new Gson();
            try {
                model = gson.fromJson(massJson, MassMessageModel.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                model = new MassMessageModel();
            }
        }
        return model;
    }

    /**
     * Type "5" gives taskId, "9" gives systemId, "14" gives appId and "6" also gives systemId, not
     * massId; any other code, including "10", gives "".
     */
    @Override
    public String getSessionId() {
        return TYPE_TASK.equals(type) ? taskId : TYPE_FLOW.equals(type) ? systemId : TYPE_OPEN_APP.equals(type) ? appId : TYPE_MASS.equals(type) ? systemId : "";
    }

    /**
     * Returns the sender's avatar, not taskAvatar.
     */
    @Override
    public String getAvatar() {
        return senderAvatar;
    }

    /**
     * Prints only the subclass fields except hintNewFlag; base fields such as messageId and type
     * are left out.
     */
    @Override
    public String toString() {
        return "SysMessageModel{" +
                "content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", senderName='" + senderName + '\'' +
                ", senderId='" + senderId + '\'' +
                ", senderAvatar='" + senderAvatar + '\'' +
                ", optId='" + optId + '\'' +
                ", massJson='" + massJson + '\'' +
                ", homePage='" + homePage + '\'' +
                ", taskAvatar='" + taskAvatar + '\'' +
                ", counts=" + counts +
                ", systemId='" + systemId + '\'' +
                ", massId='" + massId + '\'' +
                ", appId='" + appId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", verifyType=" + verifyType +
                ", verifyId='" + verifyId + '\'' +
                ", remark='" + remark + '\'' +
                ", uuid='" + uuid + '\'' +
                ", remindType='" + remindType + '\'' +
                ", operateType='" + operateType + '\'' +
                ", replyId='" + replyId + '\'' +
                ", commentId='" + commentId + '\'' +
                '}';
    }
}
