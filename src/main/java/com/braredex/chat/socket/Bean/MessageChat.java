/*
 * Models one chat message with its addressing, content, delivery state, file and image details,
 * and forced-read markers, and decides whether it is complete enough to use. isValid chains the
 * per-field checks and takes the content field it requires from the message type; isRevocation and
 * MessageGroupChat build on it. copyMessageChat produces a field-by-field copy. The input stream
 * and upload listener are transient, so Java serialization drops them and a deserialized message
 * has both as null.
 */
package com.braredex.chat.socket.Bean;

import android.text.TextUtils;

import com.braredex.chat.socket.Bean.Interface.onUploadStreamEventLisenter;
import com.braredex.chat.socket.Log.BnLog;

import java.io.File;
import java.io.InputStream;

/**
 * 消息类
 */
public class MessageChat extends BaseInfo {
	private static final String TAG = "MessageChat";
	/**
	 * 只发送给server
	 */
	public final static int OKSendServer = 0;
	/**
	 * 已读消息
	 */
	public static final int OKReadSingleMessage = 2;
	/**
	 * 上线后，接受服务器反馈
	 */
	public static final int OKReceiveServer = 1;
	public static final int OKReadAllMessage = 3;

	private static final long serialVersionUID = 1L;
	/**
	 * 发送方ID
	 */
	public String senderId;
	/**
	 * 消息内容
	 */
	public String msgContent;
	/**
	 * 接收方ID
	 */
	public String receiverId;
	/**
	 * 时间戳
	 */
	public int timestamp;
	/**
	 * 该条是否是服务器推送过来重复的消息
	 */
	public boolean isRepeat;
	/**
	 * 当前消息的状态
	 */
	public int msgState;
	public int seq;
	/**
	 * 消息类型
	 */
	public MessageType type;
	/**
	 * 聊天类型
	 */
	public ChatType chatType;
	public String CCD;
	/**
	 * 结果/输出
	 */
	public String resultTip;

	/**
	 * Transient, so serialization does not write it, and copyMessageChat shares this same stream
	 * object rather than opening a new one.
	 */
	public transient InputStream inputSM;
	/**
	 * 上传文件流结果监听器
	 */
	private transient onUploadStreamEventLisenter uploadStreamListener;
	public String exceptionMsg;
	/**
	 * 序列号
	 */
	public String serialNumber;
	/**
	 * 发送方的昵称
	 */
	public String senderNickName;

	/**
	 * 群聊接受方的昵称
	 */
	public String groupNickName;

	/**
	 * 标示是发送方还是接收方
	 */
	public MessageRole messageRole;

	/**
	 * 用于PUSH显示文字
	 */
	private PushText pushText;

	public int reciptType;

	/**
	 * 本地文件路径
	 */
	public String localFilePath;

	/**
	 * 本地文件是文件名
	 */
	public String localFileName;

	public int image_type;
	public int pic_width;
	public int pic_height;

	public int msgResponseType;

	/**
	 * Defaults to Working, the first of the three cancellation states.
	 */
	public MessageCancel cancel = MessageCancel.Working;
	/**
	 * 离线消息的单独标示
	 */
	public boolean isHasOffLineMsg;
	/**
	 * 是否是伪消息
	 */
	public boolean isFakeMsg;
	/**
	 * 消息ID
	 */
	public String msgId;
	public int syncRespType;
	/**
	 * Reached only through setIsTransmit and getIsTransmit, apart from the direct copy in
	 * copyMessageChat.
	 */
	private boolean isTransmit;

	public int sizeInfo;
	/**
	 * 是否不使用Zlib
	 */
	public boolean isNoZLib;
	
	public String remarkTag;

	public int forcedReadFlag;
	public String forcedReadObject;

	public void setIsTransmit(boolean item) {
		isTransmit = item;
	}

	public boolean getIsTransmit() {
		return isTransmit;
	}

	/**
	 * 单聊,群聊,公共聊天,系统消息
	 */
	public enum ChatType {
		/**
		 * 单聊
		 */
		Single,
		/**
		 * 群聊
		 */
		Group,
		/**
		 * 系统消息
		 */
		SYSTEM,
		/**
		 * 公共聊天
		 */
		Public
	}

	/**
	 * 聊天消息类型
	 * 
	 */
	public enum MessageType {
		/**
		 * 仅文字
		 */
		Charcter,
		/**
		 * 图像
		 */
		Picture,
		/**
		 * 音频
		 */
		Audio,
		/**
		 * 视频
		 */
		Vedio,
		/**
		 * 定制消息
		 */
		Custom,
		/**
		 * 文件传输
		 */
		FileTransfer,
		/**
		 * 消息撤回
		 */
		Revocation
	}

	/**
	 * 消息撤回
	 */
	public enum MessageCancel {
		Working, Canceling, CancelDone
	}

	public enum MessageRole {
		SendMessageRole, ReceiverMessageRole
	}

	/**
	 * A null chatType gives false rather than an exception.
	 */
	public boolean isPublic() {
		return (chatType != null && chatType == ChatType.Public) ? true : false;
	}

	public boolean isSerialNumber() {
		if (TextUtils.isEmpty(serialNumber) || (isMessageType() && type == MessageType.Revocation)) {
			BnLog.d(TAG, "serialNumber cant null");
			return true;
		} else {
			return true;
		}
	}

	private boolean isSenderId() {
		if (TextUtils.isEmpty(senderId)) {
			BnLog.d(TAG, "senderId cant null");
			return false;
		} else {
			return true;
		}
	}

	private boolean isChatType() {
		return (chatType != null) ? true : false;
	}

	private boolean ismsgContent() {
		if (TextUtils.isEmpty(msgContent)) {
			BnLog.d(TAG, "msgContent cant null");
			return false;
		} else {
			return true;
		}
	}

	private boolean isreceiverId() {
		if (TextUtils.isEmpty(receiverId)) {
			BnLog.d(TAG, "receiverId cant null");
			return false;
		} else {
			return true;
		}
	}

	private boolean isMessageType() {
		return (type != null) ? true : false;
	}

	/**
	 * Fake messages skip every check and are always valid. Otherwise senderId and receiverId must
	 * be non-empty and type and chatType non-null. The type then sets the content rule: Charcter
	 * needs msgContent, Custom needs msgContent only when a valid pushText is set, FileTransfer
	 * needs localFileName but not an existing file, and the other types need nothing more.
	 */
	public boolean isValid() {
		if (isFakeMsg) {
			// 伪消息不做校验
			return true;
		}
		// Example: a Picture message with sender, receiver and chatType set passes with an empty
		// msgContent. A Custom message whose pushText is null or invalid also passes without
		// content. The checks are joined with &&, so evaluation stops at the first failure and
		// only that check writes its log line.
		return isSenderId() && isreceiverId() && isMessageType() && isChatType() && isSerialNumber()
				&& ((type == MessageType.Charcter || (type == MessageType.Custom && isPushText())) ? ismsgContent() : (type == MessageType.FileTransfer) ? isFileName() : true);
	}

	/**
	 * True only when the local path names an existing regular file, so an empty path or a
	 * directory gives false; isValid does not call this.
	 */
	public boolean isFileTransfer() {

		if (!TextUtils.isEmpty(localFilePath)) {
			File file = new File(localFilePath);
			return (file.exists() && file.isFile()) ? true : false;
		} else {
			return false;
		}
	}

	private boolean isFileName() {
		return (!TextUtils.isEmpty(localFileName)) ? true : false;
	}

	public boolean isMessageId() {
		return (!TextUtils.isEmpty(msgId)) ? true : false;
	}

	/**
	 * pushText's own isValid must also pass.
	 */
	private boolean isPushText() {
		return (pushText != null && pushText.isValid()) ? true : false;
	}

	/**
	 * Stores any value, including an invalid one; validity is checked when it is read.
	 */
	public void setPushText(PushText item) {
		pushText = item;
	}

	public PushText getPushText() {
		// An invalid pushText comes back as null even though setPushText stored it.
		return isPushText() ? pushText : null;
	}

	public void setOnUploadStreamEventLisenter(onUploadStreamEventLisenter item) {
		uploadStreamListener = item;
	}

	public onUploadStreamEventLisenter getOnUploadStreamEventLisenter() {
		return uploadStreamListener;
	}

	/**
	 * Requires full validity as well as the Revocation type. Because isValid returns early for
	 * fake messages, a fake message of type Revocation also counts.
	 */
	public boolean isRevocation() {
		return (isValid() && type == MessageType.Revocation) ? true : false;
	}

	/**
	 * Returns null for a null argument. The copy is shallow: reference fields such as inputSM,
	 * pushText and the upload listener are shared with the original. The result is a plain
	 * MessageChat, so a MessageGroupChat argument loses its group_name.
	 */
	public static MessageChat copyMessageChat(MessageChat oldMessageChat) {
		MessageChat tempMessageChat = new MessageChat();
		if (oldMessageChat == null) {
			tempMessageChat = null;
		} else {
			// app_info and app_version come from BaseInfo and must be copied here as well. A field
			// added to this class or to BaseInfo needs its own line below, or the copy keeps that
			// field's default.
			tempMessageChat.app_info = oldMessageChat.app_info;
			tempMessageChat.app_version = oldMessageChat.app_version;
			tempMessageChat.senderId = oldMessageChat.senderId;
			tempMessageChat.msgContent = oldMessageChat.msgContent;
			tempMessageChat.receiverId = oldMessageChat.receiverId;
			tempMessageChat.timestamp = oldMessageChat.timestamp;
			tempMessageChat.chatType = oldMessageChat.chatType;
			tempMessageChat.seq = oldMessageChat.seq;
			tempMessageChat.type = oldMessageChat.type;
			tempMessageChat.inputSM = oldMessageChat.inputSM;
			tempMessageChat.CCD = oldMessageChat.CCD;
			tempMessageChat.resultTip = oldMessageChat.resultTip;
			tempMessageChat.msgState = oldMessageChat.msgState;
			tempMessageChat.exceptionMsg = oldMessageChat.exceptionMsg;
			tempMessageChat.serialNumber = oldMessageChat.serialNumber;
			tempMessageChat.senderNickName = oldMessageChat.senderNickName;
			tempMessageChat.groupNickName = oldMessageChat.groupNickName;
			tempMessageChat.messageRole = oldMessageChat.messageRole;
			tempMessageChat.pushText = oldMessageChat.pushText;
			tempMessageChat.reciptType = oldMessageChat.reciptType;
			tempMessageChat.localFilePath = oldMessageChat.localFilePath;
			tempMessageChat.localFileName = oldMessageChat.localFileName;
			tempMessageChat.pic_width = oldMessageChat.pic_width;
			tempMessageChat.pic_height = oldMessageChat.pic_height;
			tempMessageChat.msgResponseType = oldMessageChat.msgResponseType;
			tempMessageChat.cancel = oldMessageChat.cancel;
			tempMessageChat.msgId = oldMessageChat.msgId;
			tempMessageChat.isTransmit = oldMessageChat.isTransmit;
			tempMessageChat.remarkTag = oldMessageChat.remarkTag;
			tempMessageChat.isFakeMsg = oldMessageChat.isFakeMsg;
			tempMessageChat.isHasOffLineMsg = oldMessageChat.isHasOffLineMsg;
			tempMessageChat.uploadStreamListener = oldMessageChat.uploadStreamListener;
			tempMessageChat.sizeInfo = oldMessageChat.sizeInfo;
			tempMessageChat.image_type = oldMessageChat.image_type;
			tempMessageChat.isRepeat = oldMessageChat.isRepeat;
			tempMessageChat.syncRespType = oldMessageChat.syncRespType;
			tempMessageChat.isNoZLib = oldMessageChat.isNoZLib;
			tempMessageChat.forcedReadFlag = oldMessageChat.forcedReadFlag;
			tempMessageChat.forcedReadObject = oldMessageChat.forcedReadObject;
		}
		return tempMessageChat;
	}

	@Override
	public String toString() {
		return "MessageChat [senderId=" + senderId + ", msgContent=" + msgContent + ", receiverId=" + receiverId
				+ ", timestamp=" + timestamp + ", isRepeat=" + isRepeat + ", seq=" + seq + ", type=" + type
				+ ", chatType=" + chatType + ", CCD=" + CCD + ", resultTip=" + resultTip + ", msgState=" + msgState
				+ ", exceptionMsg=" + exceptionMsg + ", serialNumber=" + serialNumber + ", senderNickName="
				+ senderNickName + ", groupNickName=" + groupNickName + ", messageRole=" + messageRole + ", pushText="
				+ pushText + ", reciptType=" + reciptType + ", localFilePath=" + localFilePath + ", localFileName="
				+ localFileName + ", image_type=" + image_type + ", pic_width=" + pic_width + ", pic_height="
				+ pic_height + ", msgResponseType=" + msgResponseType + ", cancel=" + cancel + ", isHasOffLineMsg="
				+ isHasOffLineMsg + ", isFakeMsg=" + isFakeMsg + ", msgId=" + msgId + ", syncRespType=" + syncRespType
				+ ", isTransmit=" + isTransmit + ", sizeInfo=" + sizeInfo + ", remarkTag=" + remarkTag
				+ ", forcedReadFlag=" + forcedReadFlag + ", forcedReadObject=" + forcedReadObject + "]";
	}

}
