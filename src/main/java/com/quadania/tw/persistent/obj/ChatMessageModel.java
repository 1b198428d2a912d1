/*
 * Holds one chat message, adding its own columns to fields inherited from MessageBase such as id,
 * messageId, type, read, timeStamp and sendTime. The no-argument constructor marks a new message
 * as sent and read. The copy constructor duplicates most fields. Parcel writes and reads fields in
 * one fixed order so a message can be passed between Android components. generateSessionKey ties
 * the message to its session through MSessionKey, and getSendPriority maps the content type to a
 * send priority.
 */
package com.quadania.tw.persistent.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.MSessionKey;

/**
 * ChatDB聊天消息实体映射
 */
public class ChatMessageModel extends MessageBase implements Parcelable {

    /**
     * Values for sendState and the inherited read flag; the default constructor starts sendState
     * at NONE and read at READ.
     */
    public static final int MSG_STATE_NONE = -1;  //默认状态，无论发送还是接收
    public static final int MSG_STATE_ARRIVE = 0;   //消息成功到达
    public static final int MSG_STATE_READ = 1; //消息已读

    /**
     * Values for sendSuccess. MSG_SEND_SUCCESS shares the value 1 with REVOKE_SUCCESS and
     * MSG_STATE_READ, so the field holding it, not the number, decides its meaning.
     */
    public static final int MSG_SEND_DOING = 0; //发送消息中
    public static final int MSG_SEND_SUCCESS = 1; //发送消息成功
    public static final int MSG_SEND_FAILURE = -1; //发送消息失败
    /**
     * Values for revokeType. A message whose revokeType was never set holds 0, which matches
     * neither.
     */
    public static final int REVOKE_FAILURE = 2; //撤回失败
    public static final int REVOKE_SUCCESS = 1;//撤回成功

    /**
     * Values returned by getSendPriority. CUSTOM equals TEXT at 0, the same value the default
     * branch leaves for any unlisted type.
     */
    public static final int WORK_MSG_PRIORITY_TEXT = 0;  //文本消息发送优先级
    public static final int WORK_MSG_PRIORITY_IMG = 1;   //图片消息发送优先级
    public static final int WORK_MSG_PRIORITY_AUDIO = 2;   //音频消息发送优先级
    public static final int WORK_MSG_PRIORITY_FILE = 3;   //文件消息发送优先级
    public static final int WORK_MSG_PRIORITY_VEDIO = 4;   //视频消息发送优先级
    public static final int WORK_MSG_PRIORITY_CUSTOM = 0;   //自定义消息发送优先级

    @Override
    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    @Override
    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Combined with the inherited type and messageId in generateSessionKey.
     */
    private String sessionId;

    private String content;
    private String ccd;
    private String senderId;
    private String senderName;
    private int contentRead;  //消息内容读取状态 0-未读，1-已读
    private int contentType;  //消息内容类型
    //is body size info as length, width or duration etc.
    private int sizeInfo;
    private int imgWidth;    //图片消息宽度
    private int imgHeight;   //图片消息高度
    private String videoThumbUrl; //视频消息的缩略图的Url
    private String remarkBuf; //冗余信息，针对文件的消息体可以存文件的URL
    private String localFileName; //本地文件名称，针对文件消息，同时下载完图片后，为图片的URL地址映射的文件名称
    private int atMe; //@我，0:没有被@
    /**
     * Not used by generateSessionKey, which takes the inherited type instead.
     */
    private int chatType;//消息聊天类型
    private int sendSuccess;   //消息是否发送成功，参考MSG_SEND_*
    private int
            sendState;//消息状态，参考MSG_STATE_*
    /**
     * 撤回消息
     * 1 撤回成功/2撤回失败
     */
    private int revokeType;
    private int imgOri;//1:绝对方向 0:相对方向
    private String pushContent;
    private String pushTitle;
    private boolean hintNewFlag; //是否有数据库此消息记录，如果有记录，则标记为false
    //消息的强制已读
    private int forcedReadFlag;
    private String forcedReadObject;


    /**
     * Reads 25 values in exactly the order writeToParcel writes them; adding, removing or
     * reordering one on only one side shifts every later value. sendTime is the only inherited
     * field read here, so messageId, type, id, read and timeStamp are not restored.
     */
    protected ChatMessageModel(Parcel in) {
        sessionId = in.readString();
        content = in.readString();
        ccd = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        contentRead = in.readInt();
        contentType = in.readInt();
        sizeInfo = in.readInt();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        videoThumbUrl = in.readString();
        remarkBuf = in.readString();
        localFileName = in.readString();
        atMe = in.readInt();
        chatType = in.readInt();
        sendSuccess = in.readInt();
        sendState = in.readInt();
        sendTime = in.readLong();
        imgOri = in.readInt();
        pushContent = in.readString();
        pushTitle = in.readString();
        forcedReadFlag = in.readInt();
        forcedReadObject = in.readString();
        // The boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        hintNewFlag = in.readByte() != 0;
        revokeType = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same 25 values in the order the Parcel constructor reads them back.
        dest.writeString(sessionId);
        dest.writeString(content);
        dest.writeString(ccd);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeInt(contentRead);
        dest.writeInt(contentType);
        dest.writeInt(sizeInfo);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeString(videoThumbUrl);
        dest.writeString(remarkBuf);
        dest.writeString(localFileName);
        dest.writeInt(atMe);
        dest.writeInt(chatType);
        dest.writeInt(sendSuccess);
        dest.writeInt(sendState);
        dest.writeLong(sendTime);
        dest.writeInt(imgOri);
        dest.writeString(pushContent);
        dest.writeString(pushTitle);
        dest.writeInt(forcedReadFlag);
        dest.writeString(forcedReadObject);
        dest.writeByte((byte) (hintNewFlag ? 1 : 0));
        dest.writeInt(revokeType);
    }

    @Override
    public String toString() {
        // Leaves out senderName, chatType, sendTime and revokeType.
        return "ChatMessageModel{" +
                "sessionId='" + sessionId + '\'' +
                ", content='" + content + '\'' +
                ", ccd='" + ccd + '\'' +
                ", senderId='" + senderId + '\'' +
                ", contentRead=" + contentRead +
                ", contentType=" + contentType +
                ", sizeInfo=" + sizeInfo +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", videoThumbUrl='" + videoThumbUrl + '\'' +
                ", remarkBuf='" + remarkBuf + '\'' +
                ", localFileName='" + localFileName + '\'' +
                ", atMe=" + atMe +
                ", sendSuccess=" + sendSuccess +
                ", sendState=" + sendState +
                ", imgOri=" + imgOri +
                ", pushContent='" + pushContent + '\'' +
                ", pushTitle='" + pushTitle + '\'' +
                ", forcedReadFlag='" + forcedReadFlag + '\'' +
                ", forcedReadObject='" + forcedReadObject + '\'' +
                '}';
    }


    /**
     * Required by Parcelable: rebuilds a message through the Parcel constructor and makes arrays
     * of the requested size.
     */
    public static final Creator<ChatMessageModel> CREATOR = new Creator<ChatMessageModel>() {
        @Override
        public ChatMessageModel createFromParcel(Parcel in) {
            return new ChatMessageModel(in);
        }

        @Override
        public ChatMessageModel[] newArray(int size) {
            return new ChatMessageModel[size];
        }
    };

    /**
     * This copy takes ccd from getCcd(). It also leaves out chatType,
     * the push fields, forced-read fields, revokeType and sendTime.
     */
    public ChatMessageModel(ChatMessageModel model) {
        // This constructor does not call this(), so fields it skips keep Java defaults: chatType,
        // forcedReadFlag and revokeType are 0, and the push and forced-read strings are null.
        // sendSuccess, sendState and both read flags are copied, so the no-argument defaults are
        // not needed.
        id = model.getId();
        messageId = model.getMessageId();
        sessionId = model.getSessionId();
        senderId = model.getSenderId();
        senderName = model.getSenderName();
        content = model.getContent();
        ccd = model.getCcd();
        timeStamp = model.getTimeStamp();
        read = model.getRead();
        contentRead = model.getContentRead();
        type = model.getType();
        sendSuccess = model.getSendSuccess();
        sendState = model.getSendState();
        contentType = model.getContentType();
        sizeInfo = model.getSizeInfo();
        imgWidth = model.getImgWidth();
        imgHeight = model.getImgHeight();
        remarkBuf = model.getRemarkBuf();
        localFileName = model.getLocalFileName();
        atMe = model.getAtMe();
        imgOri = model.getImgOri();
        videoThumbUrl = model.getVideoThumbUrl();
        hintNewFlag = model.isHintNewFlag();
    }

    /**
     * A new message starts as sent successfully, with no delivery state, and with both read and
     * contentRead at 1 (read). An unsent or unread message needs these set explicitly afterwards.
     */
    public ChatMessageModel() {
        super();
        sendSuccess = MSG_SEND_SUCCESS;
        sendState = MSG_STATE_NONE;
        read = MSG_STATE_READ;
        contentRead = MSG_STATE_READ;

    }

    /**
     * Runs the defaults first, then sets only the inherited messageId.
     */
    public ChatMessageModel(String msgId) {
        this();
        messageId = msgId;
    }

    public boolean isHintNewFlag() {
        return hintNewFlag;
    }

    public void setHintNewFlag(boolean hintNewFlag) {
        this.hintNewFlag = hintNewFlag;
    }

	@Override
	public String getSenderId() {
		return senderId;
	}
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
    public int getAtMe() {
        return atMe;
    }

    public void setAtMe(int atMe) {
        this.atMe = atMe;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCcd() {
        return ccd;
    }

    public void setCcd(String ccd) {
        this.ccd = ccd;
    }

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        this.videoThumbUrl = videoThumbUrl;
    }

    public int getContentRead() {
        return contentRead;
    }

    public void setContentRead(int contentRead) {
        this.contentRead = contentRead;
    }

    public int getRevokeType() {
        return revokeType;
    }

    public void setRevokeType(int revokeType) {
        this.revokeType = revokeType;
    }


    @Override
    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getSizeInfo() {
        return sizeInfo;
    }

    public void setSizeInfo(int sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getRemarkBuf() {
        return remarkBuf;
    }

    public void setRemarkBuf(String remarkBuf) {
        this.remarkBuf = remarkBuf;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    @Override
    public int getSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(int sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    @Override
    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String mPushContent) {
        this.pushContent = mPushContent;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String title) {
        this.pushTitle = title;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public int getImgOri() {
        return imgOri;
    }

    public void setImgOri(int imgOri) {
        this.imgOri = imgOri;
    }


    public String getForcedReadObject() {
        return forcedReadObject;
    }

    public void setForcedReadObject(String forcedReadObject) {
        this.forcedReadObject = forcedReadObject;
    }

    public int getForcedReadFlag() {
        return forcedReadFlag;
    }

    public void setForcedReadFlag(int forcedReadFlag) {
        this.forcedReadFlag = forcedReadFlag;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    @Override
    public MSessionKey generateSessionKey() {
        // type and messageId come from MessageBase and sessionId from this class. Two messages of
        // the same type in one session give keys that differ only in messageId.
        MSessionKey key = new MSessionKey(type, sessionId, messageId);
        return key;
    }

    /**
     * Maps contentType to a send priority. Types 2, 4, 3 and 6 give 1, 4, 2 and 3, and every other
     * type gives 0.
     */
    public int getSendPriority() {
        // 0 equals WORK_MSG_PRIORITY_TEXT and WORK_MSG_PRIORITY_CUSTOM, so text, custom and every
        // unlisted type share it.
        int priority = 0;
        switch (contentType) {
            case MSG_TYPE_IMG:
                priority = WORK_MSG_PRIORITY_IMG;
                break;
            //发送视频，优先级为最高
            case MSG_TYPE_VIDEO:
                priority = WORK_MSG_PRIORITY_VEDIO;
                break;
            case MSG_TYPE_AUDIO:
                priority = WORK_MSG_PRIORITY_AUDIO;
                break;
            case MSG_TYPE_FILETRANSFER:
                priority = WORK_MSG_PRIORITY_FILE;
                break;
            default:
                break;
        }
        return priority;
    }
}
