/*
 * Keeps one chat socket connection logged in to a gateway server and relays traffic between the
 * app and that server, running as a started Android Service. App requests arrive as start intents
 * with an int "Type" and a BaseInfo payload. Each is turned into a protobuf command, wrapped in a
 * MessageBag tagged with its major/minor command numbers, and written to SHTChatSocket. Incoming
 * bags come back through the socket listener, are matched by property class, decoded, and
 * rebroadcast to the app through LocalBroadcastManager. Login is a staged handshake: connect
 * verify, then device init (skipped when a device uuid is already stored), then user verify. The
 * socket State and three in-flight flags track the stage, while a Handler message (what 6)
 * re-checks every 10 seconds and restarts the chain until the user is logged in or logs out.
 */
package com.braredex.chat.socket.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.braredex.chat.socket.Bean.AndroidLeaveState;
import com.braredex.chat.socket.Bean.AndroidSendDeviceToken;
import com.braredex.chat.socket.Bean.BaseInfo;
import com.braredex.chat.socket.Bean.CheckOffLineMsgInfo;
import com.braredex.chat.socket.Bean.ConnectVertifyRspCmd;
import com.braredex.chat.socket.Bean.DeleteHistoryMessage;
import com.braredex.chat.socket.Bean.DuplicateTip;
import com.braredex.chat.socket.Bean.GroupForceRead;
import com.braredex.chat.socket.Bean.GroupForcedReadMessageResponseBean;
import com.braredex.chat.socket.Bean.MessageBag;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.MessageResponseBean;
import com.braredex.chat.socket.Bean.MessageSystemSet;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Bean.NetIP.NetIPItemJson;
import com.braredex.chat.socket.Bean.NetIP.NetIPJson;
import com.braredex.chat.socket.Bean.NoActivitySet;
import com.braredex.chat.socket.Bean.PushText;
import com.braredex.chat.socket.Bean.RevocationMsg;
import com.braredex.chat.socket.Bean.ServerRecvChatRspToRsp;
import com.braredex.chat.socket.Bean.SyncChatState;
import com.braredex.chat.socket.Bean.SystemMsgDelete;
import com.braredex.chat.socket.Bean.SystemNotify;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.Bean.UserReadSysNotify;
import com.braredex.chat.socket.Bean.UserStatePkg;
import com.braredex.chat.socket.Error.GatherErrorLog;
import com.braredex.chat.socket.Error.GatherUserLog;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Async.AsyncStringProcessEventListener;
import com.braredex.chat.socket.Net.NetCore;
import com.braredex.chat.socket.Net.NetParamsReg;
import com.braredex.chat.socket.Protocol.GatewayCommand;
import com.braredex.chat.socket.Protocol.IBaseCommand;
import com.braredex.chat.socket.Protocol.Tool.ProtobufTool;
import com.braredex.chat.socket.Secure.Java.Java2CSecureUtil;
import com.braredex.chat.socket.Socket.SHTChatSocket;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.braredex.chat.socket.Util.MessagehelpUtil;
import com.braredex.chat.socket.Util.SharePrefrenceUtil;
import com.braredex.chat.socket.Util.SocketConst;
import com.braredex.chat.socket.Util.UtilDevice;

import java.util.LinkedList;
import java.util.List;

public class SHTChatSocketService extends Service{
	private static final String TAG = "SHTChatSocketService";
	/**
	 * Created in init and lazily recreated by each broadcast helper if still null, so broadcasts
	 * work even before onCreate has finished.
	 */
	private LocalBroadcastManager mLocalBM;
	/**
	 * Null until the first type-1 request reaches initConnect; it is created once per service
	 * instance and reused across reconnects. Every sender therefore checks it or the login state
	 * before writing.
	 */
	private SHTChatSocket mSHTChatSocket;
	/**
	 * Set to true by dealWithLoginOut and dealwithStopWithoutDeleteUserinfo and not reset anywhere
	 * in this class. While true, the watchdog stops rescheduling, dealWithOnclose schedules no
	 * reconnect, and onDestroy does not ask for a restart.
	 */
	private boolean isLoginOut = false;
	/**
	 * True while a connect-verify command is waiting for its reply; initConnect will not resend
	 * the verify while it is set. It is cleared by the reply, or by the watchdog once 10 seconds
	 * have passed since startUserLoginTime.
	 */
	private boolean isInConnect = false;
	/**
	 * True while a device-init command is waiting for its reply; it blocks a second
	 * sendInitDeviceInfoCmd from initConnect until the reply or the watchdog timeout clears it.
	 */
	private boolean isInVertify = false;
	/**
	 * True while a user-verify command is waiting for its reply; it blocks resending from
	 * initConnect and is cleared by the verify reply or the watchdog timeout.
	 */
	private boolean isInitConfig = false;
	/**
	 * Picks the delay of the next reconnect after a close: 10 ms when true, 10 s when false. It is
	 * set true on each successful login and false after the first quick retry, so only the first
	 * drop after a login reconnects almost at once.
	 */
	private boolean isImmediate = true;
	private NetCore netCore;
	private NetIPInfo netIPInfo;
	/**
	 * Wall-clock time of the last handshake send; the watchdog measures the 10 second timeout from
	 * it. The initial -1 makes any current time count as timed out.
	 */
	private long startUserLoginTime = -1;
	private GatherErrorLog gatherErrorLog;
	private GatherUserLog gatherUserLog;
	/**
	 * Server-assigned device id; -1 means none. It is loaded from the "device_uuid" preference in
	 * initConnect, set by the device-init reply, and reset to -1 on logout. Its value decides
	 * whether the handshake needs the device-init step.
	 */
	private int deviceUUID = -1;
	/**
	 * The user payload of the most recent type-1 request, or one restored from preferences. It is
	 * cast to UserInfo almost everywhere and supplies app id, user name and token to command heads
	 * and logs.
	 */
	private BaseInfo baseInfo;
	/**
	 * Guards startSHTChatSocket so only one server-list request runs at a time. While it is set, a
	 * second call neither starts another request nor starts the socket directly.
	 */
	private boolean isInStart;
	/**
	 * NOLOGINOUT marks a logout that was forced by a server reply which already broadcast its own
	 * reason code. dealWithOnclose then skips its generic type-4 broadcast once and resets the
	 * value to LOGINOUT.
	 */
	private LOGIN_STATE mLoginState = LOGIN_STATE.LOGINOUT;

	private static enum LOGIN_STATE{
		LOGINOUT, NOLOGINOUT
	};

	/*
	 * 处理消息并重连服务器
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Message 6 is the reconnect watchdog. It is posted by dealWithConnected,
			// dealWithOnclose and initConnect, and removed on login success and in onDestroy.
			if(msg.what == 6){
				
				// Drops any other queued tick so only one watchdog chain stays alive after this
				// one reschedules itself.
				mHandler.removeMessages(6);
				long endTime = System.currentTimeMillis();
				// Treats a stage as stuck when more than 10 s have passed since the last handshake
				// send, or when the clock has moved backwards. Example: sent at 1000 and now 12000
				// gives an elapsed time of 11000, which exceeds 10000, so the flags are cleared
				// and initConnect may resend that stage.
				if(endTime < startUserLoginTime || endTime - startUserLoginTime > 1000 * 10 ){
					if(isInVertify || isInConnect || isInitConfig){
						if(isInVertify){
							isInVertify = false;
						}
						if(isInConnect){
							isInConnect = false;
						}
						if(isInitConfig){
							isInitConfig = false;
						}
					}
				}
				BnLog.i(TAG, "\u63a5\u6536\u5230\u91cd\u8fde\u68c0\u6d4b");
				// Asks for a reconnect only when a socket exists and is not in LOGIN; the request
				// goes through startService, so it arrives later as a type-1 onStartCommand.
				handlerLoopLisenter();
				// Keeps ticking every 10 s until a logout sets isLoginOut; a successful login
				// removes the pending tick instead.
				if(!isLoginOut){
					mHandler.sendEmptyMessageDelayed(6, 10000L);
				}
				BnLog.d(TAG, "LoopLisenter running~~~~~~~~~~~~~~~~~isLoginOut:" + isLoginOut);
			}
		}
	};
	@Override
	public void onCreate() {
		super.onCreate();
		// Sets up helpers only; no connection is made until a type-1 intent arrives.
		init();
	}

	/** 初始化操作 **/
	private void init(){
		mLocalBM = LocalBroadcastManager.getInstance(this);
		// The network core is started here because startSHTChatSocket may need it for the
		// server-list request.
		initNetCore();
		// Holds the cached server address info and its expiry, which decide whether
		// startSHTChatSocket fetches a new list.
		netIPInfo = NetIPInfo.newInstance(this);
		gatherErrorLog = GatherErrorLog.newInstance();
		gatherUserLog = GatherUserLog.newInstance();
	}

	@SuppressWarnings("static-access")
	private void initNetCore(){
		// newInstance is called through the still-null field, but because it is a static method
		// Java resolves it by type, so no NullPointerException occurs.
		netCore = netCore.newInstance(NetCore.STREAM.SMALLSTREAM);
		netCore.startService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BnLog.d(TAG, "...onStartCommand");
		// Requests arrive as an int "Type" extra plus a Serializable BaseInfo "msg" extra. A null
		// intent or a missing msg is ignored. Unknown types fall through without any action.
		if(intent != null){
			int type = intent.getIntExtra("Type", -1);
			BaseInfo info =  (BaseInfo) intent.getSerializableExtra("msg");
			if(info != null){
				switch(type){
				case 1:
					// Type 1 replaces the current user before connecting; every later sender and
					// head builder reads this field.
					this.baseInfo = info;
					initConnect();
					break;
				case 2:
					sendChatMsg(info);
					break;
				case 3:
					sendGroupChatMsg(info);
					break;
				case 4:
					// The logout command is written before dealWithLoginOut stops the socket, so
					// it still has an open connection to go out on.
					sendUserLoginOutCmd(info);
					dealWithLoginOut();
					break;
				case 5:
					sendSystemSet(info);
					break;
				case 6:
					sendMessageResponse2Net(info);
					break;
				case 7:
					sendSetNonActiveRelation(info);
					break;
				case 8:
					userDelChatRecordCmd(info);
					break;
				case 9:
					sendUserStatesCmd(info);
					break;
				case 10:
					sendUserSendAbortChatCmd(info);
					break;
				case 11:
					sendUserSendPublicChatCmd(info);
					break;
				case 12:
					checkOfflineMsg(info);
					break;
				case 13:
					sendUserReadSysNotifyRsp(info);
					break;
				case 14:
					sendReadAllMessage(info);
					break;
				case 15:
					sendGroupForcedReadMessageResponse(info);
					break;
				case 16:
					sendReadGroupForcedReadMsgRsp(info);
					break;
				case 17:
					sendAndroidLeaveOrActiveCmd(info);
					break;
				case 18:
					sendAndroidSendDeviceTokenCmd(info);
					break;
				case 19:
					sendReadAllSubScriptionMessage(info);
					break;
				}
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * @Summary: 检测是否有离线信息
	 * @param info
	 * @Return: void
	 */
	public void checkOfflineMsg(BaseInfo info){
		//检查连接状态是否登陆
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			return;
		}
		// The cast assumes type 12 always carries a CheckOffLineMsgInfo; any other subclass throws
		// ClassCastException here.
		CheckOffLineMsgInfo msg = (CheckOffLineMsgInfo) info;
		if(msg == null || !msg.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		// ProtobufTool supplies the default Property for the command class, which carries the
		// major/minor command pair.
		GatewayCommand.CheckOfflineMsg.Property property = ProtobufTool.getProperty(GatewayCommand.CheckOfflineMsg.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.CheckOfflineMsg message = GatewayCommand.CheckOfflineMsg.newBuilder()
				.setProperty(property)
				.setHead(head)
				.setSender(msg.sendid)
				.build();
		MessageBag bag = new MessageBag();
		// The bag's base property is rebuilt from the command's major/minor pair. The socket layer
		// and dealWithCallBackSendMsg use it to identify which command a bag carries.
		bag.property = ProtobufTool.getBaseProperty(message.getProperty().getMajorCmd(), message.getProperty().getMinorCmd());
		bag.data = message.toByteArray();
		// Sending is fire-and-forget here; success or failure returns later through
		// onCallBackSendMsg.
		mSHTChatSocket.sendMessageBag(bag);
	}
	
	/**
	 * @Summary: 发送公众号广播消息
	 * @param info
	 * @Return: void
	 */
   public void sendUserSendPublicChatCmd(BaseInfo info){
		MessageChat chat = (MessageChat) info;
		//判断消息有效性
		if(!chat.isValid() && ! chat.isPublic()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		//检查连接状态是否登陆
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			return;
		}
		// The property fixes the command number used later to route the send callback to
		// handlerCallbackSendPublicChatMsg.
		GatewayCommand.UserSendPublicChatCmd.Property property = ProtobufTool.getProperty(GatewayCommand.UserSendPublicChatCmd.Property.class);
		GatewayCommand.Msg msg = null;
		PushText pushText = chat.getPushText();
		// Converts the chat's type code to the protocol enum, which is converted back to an int
		// for setMsgType below.
		GatewayCommand.MSG_TYPE type = MessagehelpUtil.getMSG_TYPE(chat.type);
		// Empty file names are sent as "" because protobuf builders reject null strings.
		GatewayCommand.FileAttr fileAttr = GatewayCommand.FileAttr.newBuilder()
				.setFileName((TextUtils.isEmpty(chat.localFileName) ? "" : chat.localFileName))
				.setImageType(chat.image_type).build();
		// A valid PushText adds a push block to the message; otherwise the plain builder below is
		// used with the same fields.
		if(pushText != null && pushText.isValid()){
			GatewayCommand.PushText itemPush = ProtobufTool.getGatewayCommandPushText(pushText);
			if(itemPush != null){
			 msg = GatewayCommand.Msg.newBuilder()
						.setContent((chat.msgContent == null ? "" : chat.msgContent))
						.setSender(chat.senderId)
						.setMsgSize(chat.sizeInfo)
						.setSenderNickname( TextUtils.isEmpty(chat.senderNickName) ? "" : chat.senderNickName)
						.setTimestamp(chat.timestamp)
						.setMsgType(MessagehelpUtil.getIntMSG_TYPE(type))
						.setMsgLen(chat.pic_height)
						.setMsgWide(chat.pic_width)
						.setRecver(chat.receiverId)
						.setRemark((TextUtils.isEmpty(chat.remarkTag) ? "" : chat.remarkTag))
						.setFileAttr(fileAttr)
						.setPushText(itemPush)
						.build();
			}
		}
		else{
			msg = GatewayCommand.Msg.newBuilder()
					.setContent((chat.msgContent == null ? "" : chat.msgContent))
					.setSender(chat.senderId)
					.setMsgSize(chat.sizeInfo)
					.setSenderNickname( TextUtils.isEmpty(chat.senderNickName) ? "" : chat.senderNickName)
					.setMsgLen(chat.pic_height)
					.setMsgWide(chat.pic_width)
					.setRecver(chat.receiverId)
					.setRemark((TextUtils.isEmpty(chat.remarkTag) ? "" : chat.remarkTag))
					.setFileAttr(fileAttr)
					.setTimestamp(chat.timestamp)
					.setMsgType(MessagehelpUtil.getIntMSG_TYPE(type))
					.build();
		}
		// This head carries the chat's serial number, unlike the plain getHead used by non-chat
		// commands.
		IBaseCommand.Head head = getHead(chat.serialNumber);
		GatewayCommand.UserSendPublicChatCmd cmd = GatewayCommand.UserSendPublicChatCmd.newBuilder()
				.setHead(head)
				.setMsg(msg)
				.setProperty(property)
				.setRecver(chat.receiverId)
				.setFlag(chat.isRepeat ? 1 : 0)
				.build();
		MessageBag bag = new MessageBag();
		BnLog.d(TAG, "Size Info : " + chat.sizeInfo);
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}
	
	/**
	 * Sends the logout command whenever a socket exists, without checking login state or the held
	 * user.
	 */
	private void sendUserLoginOutCmd(BaseInfo info){
		if(mSHTChatSocket != null){
			BnLog.d(TAG, "UserLoginOut : " + info.app_info);
			MessageChat chat  = (MessageChat) info;
			GatewayCommand.UserLoginOutCmd.Property property = ProtobufTool.getProperty(GatewayCommand.UserLoginOutCmd.Property.class);
			// The head takes the app id from the payload instead of baseInfo, so logout can be
			// built even when no user is held.
			IBaseCommand.Head head = getLoginOutHead(TextUtils.isEmpty(chat.serialNumber) ? "" : chat.serialNumber, chat.app_info);
			GatewayCommand.UserLoginOutCmd cmd = GatewayCommand.UserLoginOutCmd.newBuilder()
					.setHead(head)
					.setUserName(chat.senderId)
					.setProperty(property)
					.build();
			MessageBag bag = new MessageBag();
			bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
			bag.data = cmd.toByteArray();
			mSHTChatSocket.sendMessageBag(bag);
		}
	}
	
	/**
	 * Sends a revoke request for chat.msgId, addressed to the other party or group.
	 */
	private void sendUserSendAbortChatCmd(BaseInfo info){
		MessageChat chat = (MessageChat) info;
		//判断消息有效性
		if(!chat.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		//检查连接状态是否登陆
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			return;
		}
		// Relation type 1 is used for every non-group chat and 2 for group chats. Example:
		// chatType Group gives 2.
		int relation_type = 1;
		if(chat.chatType == MessageChat.ChatType.Group){
			relation_type = 2;
		}
		GatewayCommand.UserSendAbortChatCmd.Property property = ProtobufTool.getProperty(GatewayCommand.UserSendAbortChatCmd.Property.class);
		IBaseCommand.Head head = getHead(TextUtils.isEmpty(chat.serialNumber) ? "" : chat.serialNumber);
		GatewayCommand.AbortMsg abortMsg = GatewayCommand.AbortMsg.newBuilder()
				.setSender(chat.senderId)
				.setSender(chat.senderId)
				.setRelationId(chat.receiverId)
				.setRelationType(relation_type)
				.setMsgId(chat.msgId)
				.setTimestamp(chat.timestamp)
				.build();
		GatewayCommand.UserSendAbortChatCmd cmd = GatewayCommand.UserSendAbortChatCmd.newBuilder()
				.setHead(head)
				.setMsg(abortMsg)
				.setProperty(property)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}
	
	/**
	 * Only UserStatePkg payloads are sent; other payload types for type 9 are silently ignored.
	 */
	private void sendUserStatesCmd(BaseInfo info){
		//检查连接状态是否登陆
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			return;
		}
		if(info instanceof UserStatePkg){
			UserStatePkg pkg = (UserStatePkg) info;
			// The package builds its own bag; a null result, for example from an empty package,
			// sends nothing.
			MessageBag bag = pkg.getCheckUserStateForMessageBag();
			if(bag != null){
				mSHTChatSocket.sendMessageBag(bag);
			}
		}
	}
	
	//登出处理
	private void dealWithLoginOut(){
		// The flag is set before stopping, so a close callback triggered by stop() schedules no
		// reconnect.
		isLoginOut = true;
		// Clearing the device id forces the device-init stage on the next login.
		deviceUUID = -1;
		// Removes the stored user so that handlerRestoreConnect cannot silently log back in.
		removeBaseInfoFromeXML();
		if(mSHTChatSocket != null){
			mSHTChatSocket.stop();
		}else{
			// With no socket no close callback will arrive, so the logout broadcast (type 4) is
			// sent directly.
			sendCommand2BroadCast(4, null,-1);
		}
		// The service stops itself; onDestroy sees isLoginOut and does not ask for a restart.
		stopSelf();
	}
	
	//发送群聊消息
	private void sendGroupChatMsg(BaseInfo info){
		//检查连接状态是否登陆
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			return;
		}
		MessageChat chat = (MessageChat) info;
		// The send is recorded in the user log before validation, so rejected messages are logged
		// as well.
		gatherUserLog.d("SocketService GroupChat - " + chat.msgContent + "," + chat.msgId + "," + chat.serialNumber
				+ "," + chat.receiverId + "," + chat.chatType + "," + chat.app_info + "," + chat.app_version, "UserSendGroupChatCmd", 
					((UserInfo)baseInfo).user_name, ((UserInfo)baseInfo).user_token);
		//判断消息有效性
		if(!chat.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		// Group messages put the group name in receiverId and carry the forced-read flag and
		// target alongside the normal fields.
		GatewayCommand.MSG_TYPE type = MessagehelpUtil.getMSG_TYPE(chat.type);
		GatewayCommand.UserSendGroupChatCmd.Property property = ProtobufTool.getProperty(GatewayCommand.UserSendGroupChatCmd.Property.class);
		PushText pushText = chat.getPushText();
		GatewayCommand.FileAttr fileAttr = GatewayCommand.FileAttr.newBuilder()
				.setFileName((TextUtils.isEmpty(chat.localFileName) ? "" : chat.localFileName))
				.setImageType(chat.image_type).build();
		GatewayCommand.GroupMsg msg = null;
		// As with single chats, a valid PushText adds a push block; otherwise the same fields are
		// sent without it.
		if(pushText != null && pushText.isValid()){
			GatewayCommand.PushText itemPush = ProtobufTool.getGatewayCommandPushText(pushText);
			if(itemPush != null){
				msg = GatewayCommand.GroupMsg.newBuilder()
						.setContent(chat.msgContent)
						.setSender(chat.senderId)
						.setTimestamp(chat.timestamp)
						.setMsgSize(chat.sizeInfo)
						.setMsgType(MessagehelpUtil.getIntMSG_TYPE(type))
						.setRemark(TextUtils.isEmpty(chat.remarkTag) ? "" : chat.remarkTag)
						.setSenderNickname((TextUtils.isEmpty(chat.senderNickName) ? "" : chat.senderNickName))
						.setGroupNickname((TextUtils.isEmpty(chat.groupNickName) ? "" : chat.groupNickName))
						.setMsgLen(chat.pic_height)
						.setMsgWide(chat.pic_width)
						.setFileAttr(fileAttr)
						.setGroupName(chat.receiverId)
						.setForcedReadFlag(chat.forcedReadFlag)
						.setForcedReadObject(TextUtils.isEmpty(chat.forcedReadObject) ? "" : chat.forcedReadObject)
						.setPushText(itemPush)
						.build();
			}
		}
		else{
			msg = GatewayCommand.GroupMsg.newBuilder()
					.setContent(chat.msgContent)
					.setSender(chat.senderId)
					.setTimestamp(chat.timestamp)
					.setMsgSize(chat.sizeInfo)
					.setMsgType(MessagehelpUtil.getIntMSG_TYPE(type))
					.setRemark(TextUtils.isEmpty(chat.remarkTag) ? "" : chat.remarkTag)
					.setSenderNickname((TextUtils.isEmpty(chat.senderNickName) ? "" : chat.senderNickName))
					.setGroupNickname((TextUtils.isEmpty(chat.groupNickName) ? "" : chat.groupNickName))
					.setMsgLen(chat.pic_height)
					.setMsgWide(chat.pic_width)
					.setForcedReadFlag(chat.forcedReadFlag)
					.setForcedReadObject(TextUtils.isEmpty(chat.forcedReadObject) ? "" : chat.forcedReadObject)
					.setFileAttr(fileAttr)
					.setGroupName(chat.receiverId)
					.build();
		}
		// The head uses the chat's serial number and the flag marks a resend, matching
		// sendChatMsg.
		GatewayCommand.UserSendGroupChatCmd cmd = GatewayCommand.UserSendGroupChatCmd.newBuilder()
				.setHead(getHead(chat.serialNumber))
				.setMsg(msg)
				.setProperty(property)
		        .setFlag(chat.isRepeat ? 1 : 0)
				.build();
		BnLog.d(TAG, cmd.getProperty().getMajorCmd() + "");
		MessageBag bag = new MessageBag(); 
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}

	/**
	 * 发送免打扰设置
	 * @param info
	 */
	private void sendSystemSet(BaseInfo info){
		// Sends a notification on/off setting for systemInfo.groupName; isSet is the flag value
		// and systemSetType selects which setting.
		MessageSystemSet systemInfo = (MessageSystemSet) info;
		if(systemInfo == null || !systemInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.SetGroupIfNotify.Property property = ProtobufTool.getProperty(GatewayCommand.SetGroupIfNotify.Property.class);
		IBaseCommand.Head head = getHead();
		// This command is sent without checking the socket's login state, unlike the chat senders.
		GatewayCommand.SetGroupIfNotify cmd = GatewayCommand.SetGroupIfNotify.newBuilder()
		        .setUserName(TextUtils.isEmpty(systemInfo.userName) ? "" : systemInfo.userName)
				.setProperty(property)
				.setHead(head).setGroupName(systemInfo.groupName)
				.setNotifyFlag(systemInfo.isSet)
				.setType(systemInfo.systemSetType)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();  
		mSHTChatSocket.sendMessageBag(bag);
	}
	
	/**
	 * 发送离线离开命令
	 */
	private void sendAndroidLeaveOrActiveCmd(BaseInfo info){
		// Reports the app's leave or active state to the server as AndroidLeaveOrActiveCmd with
		// stateInfo.getState().
		AndroidLeaveState stateInfo = (AndroidLeaveState) info;
		if(stateInfo == null || !stateInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.AndroidLeaveOrActiveCmd.Property property = ProtobufTool.getProperty(GatewayCommand.AndroidLeaveOrActiveCmd.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.AndroidLeaveOrActiveCmd cmd = GatewayCommand.AndroidLeaveOrActiveCmd.newBuilder()
		        .setUserName(TextUtils.isEmpty(stateInfo.userName) ? "" : stateInfo.userName)
				.setProperty(property).setHead(head).setState(stateInfo.getState()).build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();  
		mSHTChatSocket.sendMessageBag(bag);
	}
	/**
	 * 发送设备信息
	 */
	private void sendAndroidSendDeviceTokenCmd(BaseInfo info){
		// Registers the device push token with the server; pushType is sent as its decimal string.
		AndroidSendDeviceToken stateInfo = (AndroidSendDeviceToken) info;
		if(stateInfo == null || !stateInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.AndroidSendDeviceTokenCmd.Property property = ProtobufTool.getProperty(GatewayCommand.AndroidSendDeviceTokenCmd.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.AndroidSendDeviceTokenCmd cmd = GatewayCommand.AndroidSendDeviceTokenCmd.newBuilder()
				.setUserName(TextUtils.isEmpty(stateInfo.userName) ? "" : stateInfo.userName)
				.setProperty(property)
				.setHead(head)
				.setDeviceToken(stateInfo.deviceToken)	
				.setUdid(0)
				.setPushType(stateInfo.pushType+"")
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}

	//////////////////////////////////////////用户接收系统消息回执
	private void sendUserReadSysNotifyRsp(BaseInfo info){
		// Acknowledges that the user read a system notice, identified by messageId and
		// messageType.
		UserReadSysNotify notifyInfo = (UserReadSysNotify) info;
		BnLog.d(TAG,"sendUserReadSysNotifyRspCmd notifyInfo:"+notifyInfo.toString());
		if(notifyInfo == null || !notifyInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.UserReadSysNotifyRspCmd.Property property = ProtobufTool.getProperty(GatewayCommand.UserReadSysNotifyRspCmd.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.UserReadSysNotifyRspCmd cmd = GatewayCommand.UserReadSysNotifyRspCmd.newBuilder()
				.setUserName(TextUtils.isEmpty(notifyInfo.userName) ? "" : notifyInfo.userName)
				.setProperty(property)
				.setHead(head)
				.setMsgId(notifyInfo.messageId)
				.setMessageType(notifyInfo.messageType)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}
	/**
	 * @Summary: 发送群强制阅读回执
	 * @param info
	 * @Return: void
	 */
	private void sendReadGroupForcedReadMsgRsp(BaseInfo info){
		// Acknowledges reading group forced-read messages; every id in messageIds is added to one
		// command.
		GroupForceRead notifyInfo = (GroupForceRead) info;
		BnLog.d(TAG,"sendReadGroupForcedReadMsgRsp notifyInfo:"+notifyInfo.toString());
		if(notifyInfo == null || !notifyInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.ReadGroupForcedReadMsgCmd.Property property = ProtobufTool.getProperty(GatewayCommand.ReadGroupForcedReadMsgCmd.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.ReadGroupForcedReadMsgCmd cmd = GatewayCommand.ReadGroupForcedReadMsgCmd.newBuilder()
				.setUserName(TextUtils.isEmpty(notifyInfo.userName) ? "" : notifyInfo.userName)
				.setProperty(property)
				.setHead(head)
				.addAllMsgId(notifyInfo.messageIds)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}
	
	/** 
	 * @Summary: 已读所有消息
	 * @Return: void
	 */
	private void sendReadAllMessage(BaseInfo info){
		// Marks all messages of userInfo.user_name as read on the server.
		UserInfo userInfo = (UserInfo) info;
		if(userInfo == null || !userInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.ReadAllMessage.Property property = ProtobufTool.getProperty(GatewayCommand.ReadAllMessage.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.ReadAllMessage cmd = GatewayCommand.ReadAllMessage.newBuilder()
				.setUserName(TextUtils.isEmpty(userInfo.user_name) ? "" : userInfo.user_name)
				.setProperty(property)
				.setHead(head)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}
	
	private void sendReadAllSubScriptionMessage(BaseInfo info){
		// Same as sendReadAllMessage but for subscription messages, using SubScriptionReadAllCmd.
		UserInfo userInfo = (UserInfo) info;
		if(userInfo == null || !userInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.SubScriptionReadAllCmd.Property property = ProtobufTool.getProperty(GatewayCommand.SubScriptionReadAllCmd.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.SubScriptionReadAllCmd cmd = GatewayCommand.SubScriptionReadAllCmd.newBuilder()
				.setUserName(TextUtils.isEmpty(userInfo.user_name) ? "" : userInfo.user_name)
				.setProperty(property)
				.setHead(head)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}
	
	
	//发送聊天消息
	private void sendChatMsg(BaseInfo info){
		// Sends a one-to-one chat. It checks the message, then the held user, then the login state
		// before building anything, and the user log entry is written before all of these checks.
		MessageChat chat = (MessageChat) info;
		gatherUserLog.d("SocketService Single - " + chat.msgContent + "," + chat.msgId + "," + chat.serialNumber
				+ "," + chat.receiverId + "," + chat.chatType + "," + chat.app_info + "," + chat.app_version, "UserSendChatCmd", 
				((UserInfo)baseInfo).user_name, 	((UserInfo)baseInfo).user_token);
		//判断消息有效性
		if(!chat.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		//检查连接状态是否登陆
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			return;
		}
		GatewayCommand.UserSendChatCmd.Property property = ProtobufTool.getProperty(GatewayCommand.UserSendChatCmd.Property.class);
		PushText pushText = chat.getPushText();
		GatewayCommand.MSG_TYPE type = MessagehelpUtil.getMSG_TYPE(chat.type);
		GatewayCommand.FileAttr fileAttr = GatewayCommand.FileAttr.newBuilder()
				.setFileName((TextUtils.isEmpty(chat.localFileName) ? "" : chat.localFileName)).setImageType(chat.image_type).build();
		GatewayCommand.Msg msg = null;
		// A valid PushText adds a push block; otherwise the plain builder carries the same fields
		// without it.
		if(pushText != null && pushText.isValid()){
			GatewayCommand.PushText itemPush = ProtobufTool.getGatewayCommandPushText(pushText);
			if(itemPush != null){
				msg = GatewayCommand.Msg.newBuilder()
						.setContent((chat.msgContent == null ? "" : chat.msgContent)).setSender(chat.senderId)
						.setMsgSize(chat.sizeInfo)
						.setSenderNickname(TextUtils.isEmpty(chat.senderNickName) ? "" : chat.senderNickName)
						.setTimestamp(chat.timestamp).setMsgType(MessagehelpUtil.getIntMSG_TYPE(type))
						.setMsgLen(chat.pic_height).setMsgWide(chat.pic_width).setRecver(chat.receiverId)
						.setRemark((TextUtils.isEmpty(chat.remarkTag) ? "" : chat.remarkTag)).setFileAttr(fileAttr)
						.setPushText(itemPush).build();
			}
		}
		else{
			msg = GatewayCommand.Msg.newBuilder()
					.setContent((chat.msgContent == null ? "" : chat.msgContent)).setSender(chat.senderId)
					.setMsgSize(chat.sizeInfo)
					.setSenderNickname(TextUtils.isEmpty(chat.senderNickName) ? "" : chat.senderNickName)
					.setMsgLen(chat.pic_height).setMsgWide(chat.pic_width).setRecver(chat.receiverId)
					.setRemark((TextUtils.isEmpty(chat.remarkTag) ? "" : chat.remarkTag)).setFileAttr(fileAttr)
					.setTimestamp(chat.timestamp).setMsgType(MessagehelpUtil.getIntMSG_TYPE(type)).build();
		}
		// The receiver is set both inside the message and on the command; the head carries the
		// serial number, and the flag is 1 for a resend.
		GatewayCommand.UserSendChatCmd cmd = GatewayCommand.UserSendChatCmd.newBuilder().setHead(getHead(chat.serialNumber)).setMsg(msg).setProperty(property)
				.setRecver(chat.receiverId).setFlag(chat.isRepeat ? 1 : 0).build();
		MessageBag bag = new MessageBag();
		BnLog.d(TAG, "Size Info : " + chat.sizeInfo);
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}



	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; all communication uses start intents
		// and local broadcasts.
		return null;
	}
	
	//处理接收群消息 转 群消息对象
	private void handlerReceiveGroupMsg(MessageBag bag){
		// A received group message is broadcast as type 1 with Message_Type 3; invalid decodes are
		// dropped.
		MessageChat groupChat = ProtobufTool.receiveMessageGroupChat(bag);
		if(groupChat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(groupChat);
			sendCommand2BroadCast(1, list,3);
		}
	}
	
	//处理接收群消息回应 转 群消息对象
	private void handlerCallBackReceiverGroupMsg(int state,MessageBag bag){
		// A send result for a group chat; state comes from dealWithCallBackSendMsg, -1 for failure
		// or 0 otherwise, and is broadcast as type 2.
		MessageChat groupChat = ProtobufTool.callBackMessageGroupChat(bag);
		groupChat.msgState = state;
		if(groupChat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(groupChat);
			sendCommand2BroadCast(2, list,-1);
		}
	}
	
	//处理接收单个聊天信息 转 MessageChat对象
	private void handlerReceiveSingleMsg(MessageBag bag){
		// A received one-to-one message is broadcast as type 1 with Message_Type 1.
		MessageChat chat = ProtobufTool.receiveMessageSingleChat(bag);
		if(chat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(chat);
			BnLog.d(TAG, "........................ middle : " + System.currentTimeMillis());
			sendCommand2BroadCast(1, list,1);
		}
	}
	
	//处理回执信息 转 MessageChat对象
	private void handlerCallBackReceiveSingleMsg(int state,MessageBag bag){
		// Local send result for a single chat, broadcast as type 2 with the state stamped on the
		// message.
		MessageChat chat = ProtobufTool.callBackMessageSingleChat(bag);
		chat.msgState = state;
		if(chat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(chat);
			sendCommand2BroadCast(2, list,-1);
		}
	}

	//处理接收离线信息
	private void handlerOfflineMsgCmd(MessageBag bag){
		// Offline single messages arrive in one bag and are broadcast together as type 1,
		// Message_Type 2; an empty list broadcasts nothing.
		LinkedList<MessageChat> chats = ProtobufTool.receiveOfflineSingleChat(bag);
		if(!chats.isEmpty()){
			sendCommand2BroadCast(1, chats,2);
		}
	}
	// 处理接收离线群聊信息
	private void handlerOfflineGroupMsgCmd(MessageBag bag){
		// Offline group messages are broadcast as type 1, Message_Type 4.
		LinkedList<MessageChat> chats = ProtobufTool.receiveOfflineGroupChat(bag);
		if(!chats.isEmpty()){
			sendCommand2BroadCast(1, chats,4);
		}
	}
	
	
	/**
	 * Broadcasts one BaseInfo payload on the manager action; dataType is passed as BackDataType so
	 * the receiver knows how to read "msg".
	 */
	private void sendCommand2BroadCastByBaseinfo(int type,BaseInfo obj,int dataType){
		Intent intent = new Intent("com.braredex.chat.socket.SHTChatSocketManager");
		intent.putExtra("Type", type);
		intent.putExtra("msg", obj);
		intent.putExtra("BackDataType", dataType);
		if(mLocalBM == null){
			mLocalBM = LocalBroadcastManager.getInstance(this);
		}
		mLocalBM.sendBroadcast(intent);
	}
	
	//发送广播
	private void sendCommand2BroadCast(int type,LinkedList<MessageChat> info,int msgTyp){
		// Broadcasts a list of chats with BackDataType 0; msgTyp in Message_Type tells receivers
		// which source the list came from, such as 1 live, 2 offline, 3 group, 4 offline group or
		// 8 revoke.
		Intent intent = new Intent("com.braredex.chat.socket.SHTChatSocketManager");
		intent.putExtra("Type", type);
		intent.putExtra("msg", info);
		intent.putExtra("BackDataType", 0);
		intent.putExtra("Message_Type", msgTyp);
		if(mLocalBM == null){
			mLocalBM = LocalBroadcastManager.getInstance(this);
		}
		mLocalBM.sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts a list of system notices with BackDataType 1; the callers here use type 6 with
	 * Message_Type 5 for live and 6 for offline.
	 */
	private void sendNotifyCommand2BroadCast(LinkedList<SystemNotify> info
			,int type,int msgTyp){
		Intent intent = new Intent("com.braredex.chat.socket.SHTChatSocketManager");
		intent.putExtra("Type", type);
		intent.putExtra("msg", info);
		intent.putExtra("BackDataType", 1);
		intent.putExtra("Message_Type", msgTyp);
		if(mLocalBM == null){
			mLocalBM = LocalBroadcastManager.getInstance(this);
		}
		mLocalBM.sendBroadcast(intent);
	}
	
	/**
	 * 接收用户登录回执
	 * @param bag
	 */
	private void handlerUserVerifyRespCmd(MessageBag bag){
		// Handles the user-verify reply, the last step of the handshake. Its error code decides
		// between logging in, retrying and logging out.
		gatherUserLog.d("response", "UserVerifyRespCmd", ((UserInfo)baseInfo).user_name, ((UserInfo)baseInfo).user_token);
		// A reply that arrives when there is no socket or when already logged in is ignored, apart
		// from clearing the in-flight flag.
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() == SHTChatSocket.State.LOGIN){
			isInitConfig = false;
			return ;
		}
		BnLog.i(TAG, "\u63a5\u6536\u7528\u6237\u767b\u5f55\u56de\u6267");
		GatewayCommand.UserVerifyRespCmd cmd = (GatewayCommand.UserVerifyRespCmd) ProtobufTool.receiveProtocObject(GatewayCommand.UserVerifyRespCmd.class,bag);
		BnLog.i(TAG, "\u7528\u6237\u767b\u5f55\u56de\u6267\u89e3\u5305\u5b8c\u6210");
		if(cmd != null){
			BnLog.i(TAG, "\u7528\u6237\u767b\u5f55\u6210\u529f");
			// On success the socket is marked LOGIN, the user is saved for later restores, the
			// watchdog is cancelled and the next reconnect delay is reset to quick.
			if(cmd.getErrorCode() == GatewayCommand.UserVerifyRespCmd.ErrorCode.SUCCESS.getNumber() ){
				mSHTChatSocket.setIsConnect(SHTChatSocket.State.LOGIN);
				saveBaseInfo2XML();
				mHandler.removeMessages(6);
				isImmediate = true;
				// Records whether the server holds offline messages, read by other code through
				// SocketConst.
				SocketConst.isLoginOffline = (cmd.getIsHadOfflineMsg() == 1 ? true:false);
				// Broadcast type 3 tells the app the login finished.
				sendCommand2BroadCast(3, null, -1);
				BnLog.d(TAG, "___handlerUserVerifyRespCmd");
				BnLog.d(TAG, "udid : " + cmd.getUid());
				BnLog.d(TAG, "Login UserName : " + ((UserInfo)baseInfo).user_name);
				if(baseInfo instanceof UserInfo){
					UserInfo tempUserInfo = (UserInfo) baseInfo;
					gatherErrorLog.setAppidAndUid(tempUserInfo.app_info + "", tempUserInfo.user_name);
					// Pending error logs are uploaded only after the app id and user name have
					// been set on the logger.
					gatherErrorLog.submitErrorLog2Net();
				}
			}else if(cmd.getErrorCode() == GatewayCommand.UserVerifyRespCmd.ErrorCode.ERROR.getNumber() ){
				BnLog.d(TAG, "login failure :" + cmd.getErrorCode());
				BnLog.d(TAG, "error failure :" + cmd.getErrormsg());
				
				
				// On a general error with a valid stored user, that user is restored and the
				// socket is stopped. The close path then schedules a reconnect because isLoginOut
				// stays false.
				UserInfo info =  (UserInfo) SharePrefrenceUtil.getBaseInfo(this);
				if(info != null && info.isValid()){
					baseInfo = info;
					if(mSHTChatSocket != null){
						mSHTChatSocket.stop();
					}
				}else{
					// With no valid stored user, the service gives up: the user is cleared,
					// reconnects are disabled and the service stops.
					baseInfo = null;
					if(mSHTChatSocket != null){
						mSHTChatSocket.stop();
					}
					isLoginOut = true;
					stopSelf();
				}
				
				
			}else if(cmd.getErrorCode() == GatewayCommand.UserVerifyRespCmd.ErrorCode.UDID_ERROR.getNumber() ){
				/**   UDID 错误处理**/
				BnLog.d(TAG, "UDID_Error");
				// A rejected device id is removed from preferences and the state goes back to
				// VERTIFY. The next initConnect, for example from the watchdog, reloads the id and
				// sends device init again.
				SharePrefrenceUtil.removeSharePreference(this, "device_uuid");
				mSHTChatSocket.setIsConnect(SHTChatSocket.State.VERTIFY);
			}else if(cmd.getErrorCode() == GatewayCommand.UserVerifyRespCmd.ErrorCode.ACC_NOTEXIST_ERROR.getNumber() ){
				/**  用户不存在 登出处理 **/
				BnLog.d(TAG, "ACC_NOTEXIST_ERROR");
				// Unknown account: marking NOLOGINOUT keeps dealWithOnclose from also sending type
				// 4, so the app receives only reason code 8.
				mLoginState = LOGIN_STATE.NOLOGINOUT;
				dealWithLoginOut(); 
				sendCommand2BroadCast(8, null, -1);
				
			}else if(cmd.getErrorCode() == GatewayCommand.UserVerifyRespCmd.ErrorCode.TOKEN_ERROR.getNumber() ){
				/**  用户TOKEN无效 登出处理 **/
				BnLog.d(TAG, "TOKEN_ERROR");
				// Invalid token: a full logout with reason broadcast type 9.
				mLoginState = LOGIN_STATE.NOLOGINOUT;
				dealWithLoginOut(); 
				sendCommand2BroadCast(9, null, -1);
				
			}else if(cmd.getErrorCode() == GatewayCommand.UserVerifyRespCmd.ErrorCode.TOKEN_UPDATE_PWD_ERROR.getNumber() ){
				/**  密码已修改，TOKEN无效 登出处理 **/
				BnLog.d(TAG, "ACC_NOTEXIST_ERROR");
				// The token was voided by a password change: a full logout with reason broadcast
				// type 10.
				mLoginState = LOGIN_STATE.NOLOGINOUT;
				dealWithLoginOut(); 
				sendCommand2BroadCast(10, null, -1);
			}
		}
		// Both stage flags are cleared whatever the outcome, so initConnect can start a stage
		// again.
		isInitConfig = false;
		isInVertify = false;
	}
	
	/**
	 * @Summary: 接收到设备信息初始化回执
	 * @param bag
	 * @Return: void
	 */
	private void handlerInitDeviceInfoRspCmd(MessageBag bag){
		// Handles the device-init reply; a usable id moves the handshake straight on to user
		// verify.
		gatherUserLog.d("response", "InitDeviceInfoRspCmd", ((UserInfo)baseInfo).user_name, ((UserInfo)baseInfo).user_token);
		BnLog.i(TAG, "\u6536\u5230\u8bbe\u5907\u4fe1\u606f\u521d\u59cb\u5316\u56de\u6267");
		GatewayCommand.InitDeviceInfoRspCmd cmd = (GatewayCommand.InitDeviceInfoRspCmd) ProtobufTool.receiveProtocObject(GatewayCommand.InitDeviceInfoRspCmd.class,bag);
		BnLog.i(TAG, "\u8bbe\u5907\u4fe1\u606f\u521d\u59cb\u5316\u56de\u6267\u89e3\u5305\u5b8c\u6210");
		if(cmd != null){
			int udid = cmd.getUdid();
			BnLog.d(TAG, "original uuid : " + udid);
			// Any id other than -1 is stored both in memory and in preferences, so later logins
			// skip device init.
			if(udid != -1){
				deviceUUID = udid;
				SharePrefrenceUtil.setIntSharePreference(this, "device_uuid", deviceUUID);
				mSHTChatSocket.setIsConnect(SHTChatSocket.State.INITCONFIGUE);
				BnLog.d(TAG, "uuid value is : " + deviceUUID);
				sendUserInfoMsg();
			}else{
				// A -1 id aborts this connection. With a socket, it is stopped and dealWithOnclose
				// is called directly to reset the state and schedule a reconnect; without one,
				// only the type-4 broadcast is sent.
				deviceUUID = -1;
				if(mSHTChatSocket != null){
					mSHTChatSocket.stop();
					dealWithOnclose();
				}
				else{
					sendCommand2BroadCast(4, null, -1);
				}
			}
		}
		// Cleared in every case, including when cmd fails to decode.
		isInVertify = false;
	}

	/**
	 * 接收消息回执
	 * @param bag
	 */
	private void handlerUserSendChatRspCmd(MessageBag bag){
		// The server's acknowledgement of a sent single chat. The sender id is set to the
		// logged-in user name, or to "temp" when no valid user is held, before the validity check
		// that decides the type-2 broadcast.
		MessageChat chat = ProtobufTool.callBackMessageSingleChatFromNet(bag);
		if(chat != null && baseInfo != null && ((UserInfo) baseInfo).isValid()){
			chat.senderId = ((UserInfo) baseInfo).user_name;
		}else{
			chat.senderId = "temp";
		}
		gatherUserLog.d( "response :"+ chat.toString(), "UserSendChatRspCmd", ((UserInfo)baseInfo).user_name, ((UserInfo)baseInfo).user_token);
		if(chat != null && chat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(chat);
			sendCommand2BroadCast(2, list, -1);
		}
	}
	
	/**
	 * 接收消息群组回执
	 * @param bag
	 */
	private void handlerUserSendGroupChatRspCmd(MessageBag bag){
		// Same handling as handlerUserSendChatRspCmd, for the acknowledgement of a group chat.
		MessageChat chat = ProtobufTool.callBackMessageGroupChatFromNet(bag);
		if(chat != null  && baseInfo != null && ((UserInfo) baseInfo).isValid()){
			chat.senderId = ((UserInfo) baseInfo).user_name;
		}else{
			chat.senderId = "temp";
		}
		gatherUserLog.d("response :" + chat.toString(), "UserSendGroupChatRspCmd",((UserInfo)baseInfo).user_name, ((UserInfo)baseInfo).user_token);
		if(chat != null && chat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(chat);
			sendCommand2BroadCast(2, list, -1);
		}
	}
	
	/**
	 * 接收连接验证回执
	 * @param bag
	 */
	private void handlerConnectVertifyRsp(MessageBag bag){
		// Handles the connect-verify reply, the first handshake step; it may install an encryption
		// key before moving on.
		gatherUserLog.d("response", "ConnectVertifyRspCmd", ((UserInfo) baseInfo).user_name, ((UserInfo) baseInfo).user_token);
		BnLog.i(TAG, "\u6536\u5230\u9a8c\u8bc1\u6d88\u606f\u56de\u6267");
		ConnectVertifyRspCmd cmd = ProtobufTool.getConnectVertifyRspCmdByBag(bag);
		BnLog.i(TAG, "\u9a8c\u8bc1\u6d88\u606f\u89e3\u5305\u5b8c\u6210");
		if(cmd != null){
			Java2CSecureUtil jcUtil = Java2CSecureUtil.newInstance();
			// The key is passed to the native security layer only when the reply carries a valid
			// one; dealWithOnclose restores the previous key.
			if(cmd.isValidKey()){
				jcUtil.setCSecureKey(cmd.encriptKey);
			}
		}
		// The handshake continues only from CONNECT. Example: deviceUUID -1 leads to VERTIFY and a
		// device-init command; a stored id such as 42 skips straight to INITCONFIGUE and user
		// verify.
		if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.CONNECT){
			if(deviceUUID == -1){
				mSHTChatSocket.setIsConnect(SHTChatSocket.State.VERTIFY);
				sendInitDeviceInfoCmd();
			}else{
				mSHTChatSocket.setIsConnect(SHTChatSocket.State.INITCONFIGUE);
				sendUserInfoMsg();
			}
		}
		// Cleared even when the state was not CONNECT, so a later initConnect may send verify
		// again.
		isInConnect = false;
	}
	
	/**
	 * 接收群组强制阅读文本消息
	 * @param bag
	 */
	private void handlerGroupForcedReadMsg(MessageBag bag){
		// Forced-read group messages are broadcast together as type 17; a null or empty list
		// broadcasts nothing.
		List<MessageChat> chats = ProtobufTool.receiveGroupForcedReadMsgCmd(bag);
		if(chats != null && !chats.isEmpty()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.addAll(chats);
			sendCommand2BroadCast(17, list, -1);
		}
	}
	
	/**
	 * 接收群强制阅读回执
	 * @param bag
	 */
	private void handlerSyncGroupForcedReadCmd(MessageBag bag){
		// Forced-read state synced from another device is broadcast as type 18 when valid.
		GroupForceRead gReadRsp = ProtobufTool.receiveSyncGroupForcedReadMsgCmd(bag);
		if(gReadRsp != null && gReadRsp.isValid()){
			sendCommand2BroadCastByBaseinfo(18, gReadRsp, -1);
		}
	}
	
	private void handlerServerRecvGFRRspToRspCmd(MessageBag bag){
		// Server-side acknowledgement replies of several kinds, in this and the handlers below,
		// are all broadcast as type 19 with the same bean type; a null decode is dropped.
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerRecvGFRRspToRspCmd(bag);
		if(messageResponseBean != null ){
			 sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerServerReadGFRMsgToRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerReadGFRMsgToRspCmd(bag);
		if(messageResponseBean != null ){
			sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerServerRecvOfflineChatRspToRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerRecvOfflineChatRspToRspCmd(bag);
		if(messageResponseBean != null ){
			sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerServerRecvOfflineGroupChatRspToRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerRecvOfflineGroupChatRspToRspCmd(bag);
		if(messageResponseBean != null ){
			sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerServerRecvOfflineSysNotifyRspToRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerRecvOfflineSysNotifyRspToRspCmd(bag);
		if(messageResponseBean != null ){
		    sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerSyncSubScriptionReadRspCmd(MessageBag bag){
		// A subscription read-state sync is broadcast as type 20.
		MessageChat messageChat = ProtobufTool.receiveSyncSubScriptionReadRspCmd(bag);
		if(messageChat != null ){
		    sendCommand2BroadCastByBaseinfo(20, messageChat, -1);
		}
	}
	
	private void handlerSyncSystemMsgDeleteCmd(MessageBag bag){
		// A system message deleted on another device is broadcast as type 21 with only its id; an
		// empty id broadcasts nothing.
		String messageId = ProtobufTool.receiveSyncSystemMsgDeleteCmd(bag);
		if(!TextUtils.isEmpty(messageId)){
			SystemMsgDelete info = new SystemMsgDelete();
			info.msgId = messageId;
		    sendCommand2BroadCastByBaseinfo(21, info, -1);
		}
	}
	
	private void handlerSyncAuthenticationMsgReadCmd(MessageBag bag){
		// Broadcast type 22 has no payload; the decoded user name only decides whether to send it.
		String userName = ProtobufTool.receiveSyncAuthenticationMsgReadCmd(bag);
		if(!TextUtils.isEmpty(userName)){
		    sendCommand2BroadCastByBaseinfo(22, null, -1);
		}
	}
	
	private void handlerUserDelChatRecordRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveUserDelChatRecordRspCmd(bag);
		if(messageResponseBean != null ){
		    sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerServerRecvSubScriptionRspToRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerRecvSubScriptionRspToRspCmd(bag);
		if(messageResponseBean != null ){
			 sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerServerRecvChatRspToRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerRecvChatRspToRspCmd(bag);
		if(messageResponseBean != null ){
			 sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerServerRecvGroupChatRspToRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerRecvGroupChatRspToRspCmd(bag);
		if(messageResponseBean != null ){
			 sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	private void handlerServerRecvSysNotifyRspToRspCmd(MessageBag bag){
		ServerRecvChatRspToRsp messageResponseBean = ProtobufTool.receiveServerRecvSysNotifyRspToRspCmd(bag);
		if(messageResponseBean != null ){
		    sendCommand2BroadCastByBaseinfo(19, messageResponseBean, -1);
		}
	}
	
	/**
	 * @Summary: 同步用户系统消息已读回执
	 * @param bag
	 * @Return: void
	 */
	private void handlerSyncUserReadSysNotifyRspCmd(MessageBag bag){
		// The read receipt is stamped with the current user name before the type-16 broadcast with
		// BackDataType 14.
		UserReadSysNotify chats = ProtobufTool.receiveSyncUserReadSysNotifyRspCmd(bag);
		if(chats != null){
			chats.userName = ((UserInfo)baseInfo).user_name;
			sendCommand2BroadCastByBaseinfo(16, chats, 14);
		}
	}
	
	/**
	 * 接收系统消息
	 * @param bag
	 */
	private void handlerSystemSendNotifyCmd(MessageBag bag){
		// A live system notice is wrapped in a one-item list and broadcast as type 6, Message_Type
		// 5.
		SystemNotify notify = ProtobufTool.receiveSystemNotifyCmd(bag);
		if(notify != null && notify.isValid()){
			LinkedList<SystemNotify> list = new LinkedList<SystemNotify>();
			list.add(notify);
			sendNotifyCommand2BroadCast(list, 6, 5);
		}
	}
	
	/**
	 * 接收离线系统消息
	 * @param bag
	 */
	private void handlerOfflineSystemNotifyCmd(MessageBag bag){
		// Offline system notices are broadcast together as type 6, Message_Type 6.
		LinkedList<SystemNotify> notifys = ProtobufTool.receiveOfflineSystemNotifyCmd(bag);
		if(!notifys.isEmpty()){
			sendNotifyCommand2BroadCast(notifys, 6,6);
		}
	}
	
	/**
	 * 处理接受消息  接收到消息进行解包
	 * @param bag
	 */
	private void dealWithRecMessage(MessageBag bag){
		// Routes each incoming bag to the handler whose command property class matches. The first
		// match in this chain wins, and a bag that matches nothing is dropped without a broadcast.
		if(bag == null || bag.property == null){
			return;
		}else{
			BnLog.d(TAG, "Major : " + bag.property.getMajorCmd());
			BnLog.d(TAG, "Minor : " + bag.property.getMinorCmd());
		}
		// The first three branches are the handshake replies; everything after them assumes a
		// logged-in session.
		if(ProtobufTool.isClassProperty(bag, GatewayCommand.ConnectVerifyRspCmd.Property.class)){
			//接收连接验证回执
			BnLog.d(TAG, "call back vertifyRsp");
			handlerConnectVertifyRsp(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.InitDeviceInfoRspCmd.Property.class)){
			//接收设备初始化回执
			handlerInitDeviceInfoRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserVerifyRespCmd.Property.class)){
			BnLog.d(TAG, "call back UserVertifyRespcmd");
			//接收用户登录回执
			handlerUserVerifyRespCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserRecvGroupChatCmd.Property.class)){
			BnLog.d(TAG, "call back UserRecvGroupChatCMD");
			//接收群组消息
			handlerReceiveGroupMsg(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserRecvChatCmd.Property.class)){
			BnLog.d(TAG, "call back UserRecvChatCmd");
			//接收消息
			handlerReceiveSingleMsg(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.OfflineMsgCmd.Property.class)){
			BnLog.d(TAG, "call back OfflineMsgCmd");
			//接收离线消息
			handlerOfflineMsgCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.OfflineGroupMsgCmd.Property.class)){
			BnLog.d(TAG, "call back OfflineGroupMsgCmd");
			//接收离线group消息
			handlerOfflineGroupMsgCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSendChatRspCmd.Property.class)){
			//接收消息回执
			BnLog.d(TAG, "call back UserSendChatRspCmd");
			handlerUserSendChatRspCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSendGroupChatRspCmd.Property.class)){
			BnLog.d(TAG, "call back UserSendGroupChatRspCmd");
			//接收群组消息回执
			handlerUserSendGroupChatRspCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.OfflineSystemNotifyCmd.Property.class)){
			BnLog.d(TAG, "call back OfflineSystemNotifyCmd");
			//接收离线系统消息
			handlerOfflineSystemNotifyCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SystemSendNotifyCmd.Property.class)){
			BnLog.d(TAG, "call back SystemSendNotifyCmd");
			//接收系统消息
			handlerSystemSendNotifyCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.DuplicatedLoginCmd.Property.class)){
			BnLog.d(TAG, "call back DuplicatedLoginCmd");
			//多点登录
			handlerDuplicatedLoginCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSynChatCmd.Property.class)){
			BnLog.d(TAG, "call back UserSynChatCmd");
			//多点同步消息
			handlerUserSynChatCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.DuplicatedLoginNotifyCmd.Property.class)){
			BnLog.d(TAG, "call back DuplicatedLoginNotifyCmd");
			//多点登录通知
			handlerDuplicatedLoginNotifyCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.QueryUserRspCmd.Property.class)){
			BnLog.d(TAG, "call back QueryUserRspCmd");
			handlerQueryUserRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSendAbortChatRspCmd.Property.class)){
			BnLog.d(TAG, "call back UserSendAbortChatRspCmd");
			//接收撤销消息回执
			handlerUserSendAbortChatRspCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserRecvAbortChatCmd.Property.class)){
			BnLog.d(TAG, "call back UserRecvAbortChatCmd");
			//接收撤销消息
			handlerUserRecvAbortChatCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSendPublicChatRspCmd.Property.class)){
			BnLog.d(TAG, "call back UserSendPublicChatRspCmd");
			//接收广播消息回执
			handlerUserSendPublicChatRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncUserRecvChatRspCmd.Property.class)){
			BnLog.d(TAG, "call back SyncUserRecvChatRspCmd");
			//同步消息阅读
			handlerSyncSingleRecvChatRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncUserRecvGroupChatRspCmd.Property.class)){
			BnLog.d(TAG, "call back SyncUserRecvGroupChatRspCmd");
			//同步群消息阅读
			handlerSyncGroupRecvChatRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncNonActiveRelationCmd.Property.class)){
			BnLog.d(TAG, "call back SyncNonActiveRelationCmd");
			//同步非活动关系
			handlerSyncNonActiveRelationCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncDelChatRecordCmd.Property.class)){
			BnLog.d(TAG, "call back SyncDelChatRecordCmd");
			//同步删除聊天记录
			handlerSyncDelChatRecordCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncUserReadSysNotifyRspCmd.Property.class)){
			BnLog.d(TAG, "call back SyncUserReadSysNotifyRspCmd");
			//同步用户系统消息回执
			handlerSyncUserReadSysNotifyRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.GroupForcedReadMsgCmd.Property.class)){
			BnLog.d(TAG, "call back GroupForcedReadMsgCmd");
			//群强制阅读
			handlerGroupForcedReadMsg(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncGroupForcedReadCmd.Property.class)){
			BnLog.d(TAG, "call back SyncGroupForcedReadCmd");
			//同步群强制阅读
			handlerSyncGroupForcedReadCmd(bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerRecvChatRspToRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerRecvChatRspToRspCmd");
			//服务器接收聊天回执回执
			handlerServerRecvChatRspToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerRecvGroupChatRspToRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerRecvChatRspToRspCmd");
			//服务器接收群组聊天回执
			handlerServerRecvGroupChatRspToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerRecvSysNotifyRspToRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerRecvChatRspToRspCmd");
			//服务器接收系统聊天回执
			handlerServerRecvSysNotifyRspToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerRecvOfflineChatRspToRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerRecvOfflineChatRspToRspCmd");
			//服务器接收离线聊天回执
			handlerServerRecvOfflineChatRspToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerRecvOfflineGroupChatRspToRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerRecvOfflineGroupChatRspToRspCmd");
			//服务器接收离线群聊回执
			handlerServerRecvOfflineGroupChatRspToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerRecvOfflineSysNotifyRspToRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerRecvOfflineSysNotifyRspToRspCmd");
			//服务器接收离线系统消息回执
			handlerServerRecvOfflineSysNotifyRspToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerRecvGFRRspToRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerRecvGFRRspToRspCmd");
			//服务器接收强制阅读文本消息回执
			handlerServerRecvGFRRspToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerReadGFRMsgToRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerReadGFRMsgToRspCmd");
			//服务器接收发送强制阅读回执
			handlerServerReadGFRMsgToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.ServerSubScriptionReadRspCmd.Property.class)){
			BnLog.d(TAG, "call back ServerSubScriptionReadRspCmd");
			//服务器接收公众号阅读回执
			handlerServerRecvSubScriptionRspToRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncSubScriptionReadRspCmd.Property.class)){
			BnLog.d(TAG, "call back SyncSubScriptionReadRspCmd");
			//同步公众号阅读回执
			handlerSyncSubScriptionReadRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserDelChatRecordRspCmd.Property.class)){
			BnLog.d(TAG, "call back UserDelChatRecordRspCmd");
			//删除个人聊天记录回执
			handlerUserDelChatRecordRspCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncSystemMsgDeleteCmd.Property.class)){
			BnLog.d(TAG, "call back SyncSystemMsgDeleteCmd");
			//同步删除系统消息
			handlerSyncSystemMsgDeleteCmd(bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.SyncAuthenticationMsgReadCmd.Property.class)){
			BnLog.d(TAG, "call back SyncAuthenticationMsgReadCmd");
			//认证消息已读回执
			handlerSyncAuthenticationMsgReadCmd(bag);
		}
	}
	
	/**
	 * @Summary: 处理公众号广播消息回执
	 * @param bag
	 * @Return: void
	 */
	public void handlerUserSendPublicChatRspCmd(MessageBag bag){
		// Acknowledgement for a public broadcast message, handled like the single-chat
		// acknowledgement: sender id set, then broadcast as type 2 when valid.
		MessageChat chat = ProtobufTool.callBackMessagePublicChatFromNet(bag);
		if(chat != null && baseInfo != null && ((UserInfo) baseInfo).isValid()){
			chat.senderId = ((UserInfo) baseInfo).user_name;
		}else{
			chat.senderId = "temp";
		}
		if(chat != null && chat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(chat);
			sendCommand2BroadCast(2, list, -1);
		}
	}
	
	
	private void handlerUserRecvAbortChatCmd(MessageBag bag){
		// A revoke sent by the other party is broadcast as type 1 with Message_Type 8.
		MessageChat chat = ProtobufTool.receiveUserRecvAbortChatCmd(bag);
		if(chat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(chat);
			BnLog.d(TAG, "........................ middle : " + System.currentTimeMillis());
			sendCommand2BroadCast(1, list,8);
		}
	
	}
	
	/**
	 * 接收消息撤销回执
	 * @param bag
	 */
	private void handlerUserSendAbortChatRspCmd(MessageBag bag){
		// Server reply to our revoke request, broadcast as type 12 with BackDataType 5.
		RevocationMsg msg = ProtobufTool.receiveUserSendAbortChatRspCmd2RevocationMsg(bag);
		if( msg != null && msg.isValid()){
			sendCommand2BroadCastByBaseinfo(12, msg, 5);
		}
	}
	
	/**
	 * 接收用户在线状态回执
	 * @param bag
	 */
	private void handlerQueryUserRspCmd(MessageBag bag){
		// User online-state reply, broadcast as type 11 with BackDataType 4.
		UserStatePkg pkg = ProtobufTool.receiveQueryUserRspCmd2UserStatePkg(bag);
		if(pkg != null && pkg.isValid()){
			sendCommand2BroadCastByBaseinfo(11, pkg, 4);
		}
	}
	
	/** 
	 * @Summary: 多点登陆反馈通知
	 * @param bag
	 * @Return: void
	 */
	private void handlerDuplicatedLoginNotifyCmd(MessageBag bag){
		// A notice about a login elsewhere is passed on as type 7, BackDataType 3, only when it
		// names the current valid user; otherwise it is ignored.
		GatewayCommand.DuplicatedLoginNotifyCmd cmd = (GatewayCommand.DuplicatedLoginNotifyCmd) ProtobufTool.receiveProtocObject(GatewayCommand.DuplicatedLoginNotifyCmd.class,bag);
		if(cmd != null){
			String userName = cmd.getUserName();
			UserInfo info = (UserInfo) baseInfo;
			if( info != null && info.isValid() && userName.equals(info.user_name)){
				DuplicateTip tip = new DuplicateTip();
				tip.notifyContent = cmd.getNotifyContent();
				tip.os_type = cmd.getOsType();
				tip.login_state = cmd.getLoginState();
				sendCommand2BroadCastByBaseinfo(7, tip, 3);
			}
		}
	}
	
	/**
	 * 多点同步接收消息
	 * @param bag
	 */
	private void handlerUserSynChatCmd(MessageBag bag){
		// A message this user sent from another device is broadcast exactly like a received single
		// message, as type 1, Message_Type 1.
		MessageChat chat = ProtobufTool.receiveMessageSingleChatBySync(bag);
		if(chat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(chat);
			BnLog.d(TAG, "........................ middle : " + System.currentTimeMillis());
			sendCommand2BroadCast(1, list,1);
		}
	}
	/**
	 * @Summary: 同步单聊阅读状态
	 * @param bag
	 * @Return: void
	 */
	private void handlerSyncSingleRecvChatRspCmd(MessageBag bag){
		// Single-chat read state synced from another device, broadcast as type 13 with
		// BackDataType 10.
		SyncChatState chat  = ProtobufTool.receiveMessageSingleRecvChatBySync(bag);
		if(chat.isValid()){
			BnLog.d(TAG, "........................ middle : " + System.currentTimeMillis());
			sendCommand2BroadCastByBaseinfo(13, chat, 10);
		}
	}
	/**
	 * @Summary: 同步群聊阅读状态
	 * @param bag
	 * @Return: void
	 */
	private void handlerSyncGroupRecvChatRspCmd(MessageBag bag){
		// Group-chat read state sync, broadcast as type 13 with BackDataType 11.
		SyncChatState chat  = ProtobufTool.receiveMessageGroupRecvChatBySync(bag);
		if(chat.isValid()){
			BnLog.d(TAG, "........................ middle : " + System.currentTimeMillis());
			sendCommand2BroadCastByBaseinfo(13, chat, 11);
		}
	}
	
	private void handlerSyncNonActiveRelationCmd(MessageBag bag){
		// Non-active relation sync, broadcast as type 14 with BackDataType 12.
		MessageChat chat  = ProtobufTool.receiveNonActiveRelationBySync(bag);
		if(chat.isValid()){
			BnLog.d(TAG, "........................ middle : " + System.currentTimeMillis());
			sendCommand2BroadCastByBaseinfo(14, chat, 12);
		}
	}
	
	private void handlerSyncDelChatRecordCmd(MessageBag bag){
		// Chat-record deletion sync, broadcast as type 15 with BackDataType 13.
		MessageChat chat  = ProtobufTool.receiveDelChatRecordBySync(bag);
		if(chat.isValid()){
			BnLog.d(TAG, "........................ middle : " + System.currentTimeMillis());
			sendCommand2BroadCastByBaseinfo(15, chat, 13);
		}
	}
	/**
	 * 多点登录处理
	 * @param bag
	 */
	private void handlerDuplicatedLoginCmd(MessageBag bag){
		// A duplicate-login kick forces logout only when it names the current user and its gateway
		// id differs from the held token. A matching token means the notice refers to this session
		// and it is ignored.
		GatewayCommand.DuplicatedLoginCmd cmd = (GatewayCommand.DuplicatedLoginCmd) ProtobufTool.receiveProtocObject(GatewayCommand.DuplicatedLoginCmd.class,bag);
		if(cmd != null){
			String userName = cmd.getUserName();
			String imToken = cmd.getDupGatewayId();
			if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(imToken)){
				return ;
			}
			UserInfo info = (UserInfo) baseInfo;
			if( info != null && info.isValid() && userName.equals(info.user_name) && !imToken.equals(info.user_token)){
				// NOLOGINOUT keeps the close path silent, so the app sees only broadcast type 5.
				mLoginState = LOGIN_STATE.NOLOGINOUT;
				dealWithLoginOut();
				sendCommand2BroadCast(5, null, -1);
			}
		}
	}
	
	/**
	 * 处理返回的回调信息(消息发送不成功，发送成功)
	 * @param code
	 * @param bag
	 */
	private void dealWithCallBackSendMsg(int code,MessageBag bag){
		// Maps the socket's send result to a message state: -1 stays -1 and every other code
		// becomes 0. Example: code 3 gives 0.
		int back = 0;
		if(code == -1){
			back = -1;
		}else if(code == 0){
			back = 0;
		}
		
		// The bag is the one we sent, so it is matched by the outgoing command class; send results
		// for other commands are ignored.
		if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSendChatCmd.Property.class)){
			//处理单个聊天消息回应
			handlerCallBackReceiveSingleMsg(back,bag);
		}
		else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSendGroupChatCmd.Property.class)){
			//处理群聊消息回执
			handlerCallBackReceiverGroupMsg(back,bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSendAbortChatCmd.Property.class)){
			//处理撤销消息回执
			handlerCallbackSendAbortMsg(back, bag);
		}else if(ProtobufTool.isClassProperty(bag, GatewayCommand.UserSendPublicChatCmd.Property.class)){
			//回调公众号广播回执
			handlerCallbackSendPublicChatMsg(back, bag);
		}
	}
	
	
	private void handlerCallbackSendPublicChatMsg(int state, MessageBag bag){
		// Send result for a public broadcast message, broadcast as type 2 with the state stamped
		// on the message.
		MessageChat revocationChat = ProtobufTool.callBackMessagePublicChat(bag);
		revocationChat.msgState = state;
		if(revocationChat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(revocationChat);
			sendCommand2BroadCast(2, list,-1);
		}
	}
	
	private void handlerCallbackSendAbortMsg(int state, MessageBag bag){
		// Send result for a revoke request, also broadcast as type 2.
		MessageChat revocationChat = ProtobufTool.callBackMessageRevocationChat(bag);
		revocationChat.msgState = state;
		if(revocationChat.isValid()){
			LinkedList<MessageChat> list = new LinkedList<MessageChat>();
			list.add(revocationChat);
			sendCommand2BroadCast(2, list,-1);
		}
	}

	
	/**
	 * 处理接收关闭消息
	 */
	private void dealWithOnclose(){
		// Called on every socket close and after a rejected device id. It resets the connection
		// state and, unless logged out, schedules the next attempt.
		BnLog.d(TAG, "dealwithclose");
		//先发登出消息
		if(mLoginState != LOGIN_STATE.NOLOGINOUT ){
		     sendCommand2BroadCast(4, null, -1);
		}
		mLoginState = LOGIN_STATE.LOGINOUT;
		mSHTChatSocket.setIsConnect(SHTChatSocket.State.NONE);
		// Clears pending heartbeat failure work so a stale heartbeat does not act on the next
		// connection.
		mSHTChatSocket.deleteFailureSendHeartBag();
		if(!isLoginOut){
			BnLog.d(TAG, "Restore connect immidiate");
			mHandler.removeMessages(6);
			// Example: after a successful login, the first drop retries in 10 ms and sets
			// isImmediate false; any further drop waits 10 s until the next login.
			if(isImmediate){
				mHandler.sendEmptyMessageDelayed(6, 10L);
				isImmediate = false;
			}else{
				mHandler.sendEmptyMessageDelayed(6, 10000L);
			}
		}
		Java2CSecureUtil jcUtil = Java2CSecureUtil.newInstance();
		// Restores the previous encryption key, since the next connection receives a new one
		// during connect verify.
		jcUtil.restoreKey();
	}
	
	/**
	 * Returns true when no user is held or the held user is not valid, so callers return early on
	 * true.
	 */
	private boolean isInValidUserInfo(){
		if(baseInfo == null || !((UserInfo) baseInfo).isValid()){
			return true;
		}
		return false;
	}
	
	/**
	 * Stops like a logout but keeps the stored user and device id, so a later type-1 request can
	 * reconnect with them.
	 */
	private void dealwithStopWithoutDeleteUserinfo(){
		isLoginOut = true;
		if(mSHTChatSocket != null){
			mSHTChatSocket.stop();
		}else{
			sendCommand2BroadCast(4, null, -1);
		}
		stopSelf();
	}
	
	/**
	 * 处理连接成功
	 */
	private void dealWithConnected(){
		// On connect the verify command goes out and the watchdog is re-armed for 10 s, so a
		// verify with no reply is retried.
		if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.CONNECT){
	    	sendVertifyMsg();
	    	mHandler.removeMessages(6);
			if(!isLoginOut){
				mHandler.sendEmptyMessageDelayed(6, 10000L);
			}
	    }
	}
	
	/**
	 * 核对保存用户信息（用户名，TOKEN）是否与本地用户信息一致，否则清空本地信息
	 */
	private void checkUserInfoEqualCacheInfo(){
		// Drops the stored user when its name or token differs from the user just given, so a
		// restore cannot bring back another account. Nothing is removed when either side is
		// invalid.
		BaseInfo info= SharePrefrenceUtil.getBaseInfo(this);
	    if(info != null){
	    	UserInfo temp = (UserInfo) info;
	    	UserInfo temp2 = (UserInfo) baseInfo;
	    	if(temp.isValid() && temp2 != null && temp2.isValid()){
	    		if(!temp.user_name.equals(temp2.user_name) || !temp.user_token.equals(temp2.user_token)){
	    			BnLog.d(TAG, "baseInfo is not equal ,so delete cacheInfo");
	    			removeBaseInfoFromeXML();
	    		}
	    	}
	    }
	}
	
	private void startSHTChatSocket(){
		// Before starting the socket, a fresh server list is fetched when the first-login
		// preference is 1 or the cached address info has expired; otherwise the socket starts
		// straight away.
		boolean isFirstLogin = false;
		if(SharePrefrenceUtil.getIntSharePreference(this, SharePrefrenceUtil.VERSION_FIRST_LOGIN) == 1){
			isFirstLogin = true;
		}
		if(isFirstLogin || netIPInfo.isExpired()){
			if(!isInStart){
			isInStart = true;
			NetParamsReg param = NetParamsReg.build(SocketConst.NetInfo.getNetServerIp(), null);
			netCore.doGet(param,new AsyncStringProcessEventListener<String>() {

				@Override
				public void onAsyncStart(NetParamsReg params) {
					BnLog.d(TAG, "\u5f00\u59cb\u8bf7\u6c42\u7f51\u7edc");
				}

				@Override
				public void onAsyncComplished(NetParamsReg parmas,String response) {
					BnLog.d(TAG, "NetServerIp response : " + response);
					BnLog.d(TAG, "NetServerIp response : " + response);
					NetIPJson ipInfo = new NetIPJson(response);
					// Picks the first valid entry whose type matches the configured chat
					// environment; when none matches, the cached address info is left unchanged.
					LinkedList<NetIPItemJson> array = ipInfo.getArray();
					NetIPItemJson temp = null;
					for(NetIPItemJson item : array){
						if(item.isValid()){
							if(item.type == netIPInfo.getChatEnviroment()){
								temp = item;
								break;
							}
						}
					}
					if(temp != null){
						netIPInfo.setNetIPItemJson2Data(temp);
						netIPInfo.writeNetIPInfo2XML();
						SharePrefrenceUtil.setSharePreference(SHTChatSocketService.this, SocketConst.ServerIPListKey, temp.getServer_ip_list());
					}
					// The socket is started after the fetch whether or not a matching entry was
					// found.
					mSHTChatSocket.start();
					isInStart = false;
					// The first-login preference is cleared only after a successful fetch, so a
					// failed fetch is tried again on the next start.
					SharePrefrenceUtil.setIntSharePreference(SHTChatSocketService.this, SharePrefrenceUtil.VERSION_FIRST_LOGIN, 0);
				}

				@Override
				public void onAsyncFailed(NetParamsReg params,Exception paramException) {
					// On failure the socket still starts with whatever address info is cached.
					mSHTChatSocket.start();
					isInStart = false;
				}
			});
		}
		}else{
			// While a fetch is pending the socket is not started here; the fetch callback starts
			// it.
			if(!isInStart){
				mSHTChatSocket.start();
			}
		}
	}

	/**
	* Summary: 初始化连接
	 */
	private void initConnect(){
		BnLog.i(TAG, "\u5f00\u59cb\u8fde\u63a5Socket initConnect");
		// Reloads the stored device id on every connect request, which also picks up a removal
		// made after UDID_ERROR.
		deviceUUID = SharePrefrenceUtil.getIntSharePreference(this, "device_uuid");
		
		// Without a valid user the service stops but keeps stored data, so a later restore can
		// still use it.
		if(isInValidUserInfo()){
			dealwithStopWithoutDeleteUserinfo();
			return;
		}
		
		//核对获取到的UserInfo信息是否与Cache中信息相同，不同则作缓存清除
		checkUserInfoEqualCacheInfo();
		
		BnLog.d(TAG, "deviceUUID from save : " + deviceUUID);
		
		    //判断SocketService是否存在，不存在则新创建
			if(mSHTChatSocket == null){
		    	// The socket and its listener are created only once; every callback runs back into
		    	// this service.
		    	mSHTChatSocket = SHTChatSocket.newInstance();
				mSHTChatSocket.setOnSHTChatSocketEventLisenter(new SHTChatSocket.OnSHTChatSocketEventLisenter() {

					@Override
					public void onCallBackSendMsg(int code, MessageBag bag) {
						dealWithCallBackSendMsg(code, bag);
					}

					@Override
					public void onRecMessage(MessageBag bag) {
						dealWithRecMessage(bag);
					}

					@Override
					public void onConnected() {
						dealWithConnected();
					}

					@Override
					public void onClose(int status) {
						BnLog.d(TAG, "");
						dealWithOnclose();
					} 
					
				});
				//start socket service
				startSHTChatSocket();
		    }
			// Resumes the handshake from the socket's current state. Each stage is resent only
			// when its in-flight flag is clear, so repeated type-1 intents do not duplicate
			// commands.
			if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.NONE){
		    	startSHTChatSocket();
		    }
		    else if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.CONNECT){
		    	if(!isInConnect){
		    		sendVertifyMsg();
		    	}
		    }
		    else if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.VERTIFY){
		    	if(!isInVertify){
		    		BnLog.d(TAG, "--------------------------- : login in user");
		    		sendInitDeviceInfoCmd();
		    	}
		    }
		    else if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.INITCONFIGUE){
		    	if(!isInitConfig){
					sendUserInfoMsg();
		    	}
		    }
		    else if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.LOGIN){
		    	BnLog.d(TAG, "onRestart init");
		    	gatherUserLog.d("user is Login", "User Login", ((UserInfo)baseInfo).user_name, ((UserInfo)baseInfo).user_token);
		    	mSHTChatSocket.deleteFailSendHeartBagFunc();
		    	mHandler.removeMessages(6);
		    	mHandler.sendEmptyMessageDelayed(6, 10000L);
		    }
	}
	
	/**
	 * @Summary: 发送设备信息初始化信息
	 * @Return: void
	 */
	private void sendInitDeviceInfoCmd(){
		// The flag and start time are set before validation, so the watchdog measures timeouts
		// from here; on invalid user data the flag is cleared again.
		isInVertify = true;
		startUserLoginTime = System.currentTimeMillis();
		if(isInValidUserInfo()){
			dealwithStopWithoutDeleteUserinfo();
			isInVertify = false;
			return ;
		}
		// The command is built only in VERTIFY state; in any other state nothing is sent and
		// isInVertify stays set until a reply or the watchdog clears it.
		if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.VERTIFY){
			UserInfo info = (UserInfo) baseInfo;
			gatherUserLog.d("sendInitDeviceInfoCmd", "InitDeviceInfoCmd", info.user_name, info.user_token);
			BnLog.i(TAG, "\u53d1\u9001\u8bbe\u5907\u4fe1\u606f\u521d\u59cb\u5316\u4fe1\u606f");
			
			GatewayCommand.InitDeviceInfoCmd.Property property = ProtobufTool.getProperty(GatewayCommand.InitDeviceInfoCmd.Property.class);
			// The device description is built from this context, the user name and the app id.
			IBaseCommand.UserDevice device = ProtobufTool.getUserDevice(this, info.user_name, baseInfo.app_info);
			IBaseCommand.Head head = getHead();
			GatewayCommand.InitDeviceInfoCmd cmd = GatewayCommand.InitDeviceInfoCmd.newBuilder()
					.setHead(head).setProperty(property).setDeviceIfno(device)
					.setUserAccount(info.user_name).build();
			MessageBag bag = new MessageBag();
			bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
			bag.data = cmd.toByteArray();
			BnLog.i(TAG, "\u8bbe\u5907\u4fe1\u606f\u521d\u59cb\u5316\u4fe1\u606f\u5305\u88c5\u5b8c\u6210\uff0c\u5f00\u59cb\u53d1\u9001");
			mSHTChatSocket.sendMessageBag(bag);
		}
	}

	/**
	 * 发送用户登录
	 */
	private void sendUserInfoMsg(){
		// Marks the user-verify stage as in flight and starts the timeout clock; this flag is not
		// cleared on the invalid-user path.
		isInitConfig = true;
		startUserLoginTime = System.currentTimeMillis();
		if(isInValidUserInfo()){
			dealwithStopWithoutDeleteUserinfo();
			return ;
		}
		
		// Sent only in INITCONFIGUE; the command carries the token, the device id from the earlier
		// stage, the auto-login flag and the current network type.
		if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.INITCONFIGUE){
			//发送用户登录信息
			UserInfo info = (UserInfo) baseInfo;
			gatherUserLog.d("sendUserInfoMsg", "UserVerifyCmd", info.user_name, info.user_token);
			BnLog.i(TAG, "\u53d1\u9001\u7528\u6237\u767b\u5f55\u4fe1\u606f");
			UtilDevice utilDevice = UtilDevice.newInstance(this);
			GatewayCommand.UserVerifyCmd.Property property  = ProtobufTool.getProperty(GatewayCommand.UserVerifyCmd.Property.class);
			IBaseCommand.Head head = getHead();
			GatewayCommand.UserVerifyCmd cmd = GatewayCommand.UserVerifyCmd.newBuilder().setHead(head)
					.setUserName(TextUtils.isEmpty(info.user_name) ? "" : info.user_name)
					.setProperty(property)
					.setUserToken(TextUtils.isEmpty(info.user_token) ? "" : info.user_token)
					.setUdid(deviceUUID)
					.setAutologin(info.auto_login)
					.setNetworkType(utilDevice.getNetType())
					.build();
			BnLog.d(TAG, "User token present : " + !TextUtils.isEmpty(info.user_token));
			BnLog.d(TAG, "device uuid : " + deviceUUID);
			MessageBag bag = new MessageBag();
			bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
			bag.data = cmd.toByteArray();
			BnLog.i(TAG, "\u53d1\u9001\u7528\u6237\u767b\u5f55\u4fe1\u606f\u5305\u88c5\u5b8c\u6210\uff0c\u5f00\u59cb\u53d1\u9001");
			mSHTChatSocket.sendMessageBag(bag);
			BnLog.d(TAG, "------------------------------------sendUserLogin");
		}
		
	}
	
	/**
	 * 发送连接验证信息
	 */
	private void sendVertifyMsg(){
		// Marks the connect-verify stage as in flight and starts the timeout clock before any
		// check.
		isInConnect = true;
		startUserLoginTime = System.currentTimeMillis();
		if(baseInfo == null ){
			//判断如果当前无用户信息则直接断开链接并且关闭服务
			dealwithStopWithoutDeleteUserinfo();
			return ;
		}
		
		if(mSHTChatSocket.getisConnect() == SHTChatSocket.State.CONNECT){
			gatherUserLog.d("sendVertifyMsg", "ConnectVerifyCmd", ((UserInfo) baseInfo).user_name, ((UserInfo) baseInfo).user_token);
			BnLog.i(TAG, "\u53d1\u9001\u9a8c\u8bc1\u4fe1\u606f sendVertifyMsg");
			GatewayCommand.ConnectVerifyCmd.Property  property = ProtobufTool.getProperty(GatewayCommand.ConnectVerifyCmd.Property.class);
			IBaseCommand.Head head = getHead();
			// The app version on the held user is overwritten with a fixed string before it is
			// sent in the verify command.
			baseInfo.app_version = "Android_3.7.8";
			GatewayCommand.ConnectVerifyCmd cmd = GatewayCommand.ConnectVerifyCmd.newBuilder()
					.setHead(head)
					.setProperty(property)
					.setVersion(baseInfo.app_version)
					.build();
			MessageBag bag = new MessageBag();
			bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
			bag.data = cmd.toByteArray();
			BnLog.i(TAG, "\u9a8c\u8bc1\u4fe1\u606f\u5305\u88c5\u5b8c\u6210\uff0c\u5f00\u59cb\u53d1\u9001");
			mSHTChatSocket.sendMessageBag(bag);
		}
	}
	
	
	/**
	 * 更新命令头
	 */
	private IBaseCommand.Head getHead(){
		// Builds the common command head with the held app id and OS type 1; it returns null when
		// no user is held.
		IBaseCommand.Head head = null;
		if(baseInfo != null){
			head = IBaseCommand.Head.newBuilder()
					.setAppId(baseInfo.app_info)
					.setOsType(1).build();
		}
		return head;
	}
	
	/**
	 * 更新命令头
	 */
	private IBaseCommand.Head getHead(String serialNumber){
		// Same head plus the message serial number, used by the chat and revoke senders.
		IBaseCommand.Head head = null;
		if(baseInfo != null){
			head = IBaseCommand.Head.newBuilder()
					.setAppId(baseInfo.app_info)
					.setOsType(1)
					.setSerialNumber(serialNumber)
					.build();
		}
		return head;
	}
	
	/**
	 * Builds the head from explicit values so the logout command does not depend on the held user.
	 */
	private IBaseCommand.Head getLoginOutHead(String serialNumber,int app_info){
		IBaseCommand.Head head = null;
		head = IBaseCommand.Head.newBuilder()
				.setAppId(app_info)
				.setOsType(1)
				.setSerialNumber(serialNumber)
				.build();
		return head;
	}
	
	/**
	 * 存储用户信息至XML
	 */
	private void saveBaseInfo2XML(){
		// Only a valid user is written, so the preference restored by reconnects and by the ERROR
		// path is a usable one.
		UserInfo info = (UserInfo) baseInfo;
		if(info.isValid()){
			SharePrefrenceUtil.writeBaseInfo2XML(this, info);
		}
	}
	
	private void removeBaseInfoFromeXML(){
		// Removes the stored user under "baseinfo_key", which getBaseInfo reads on restore.
		SharePrefrenceUtil.removeSharePreference(this, "baseinfo_key");
	}

	@Override
	public void onDestroy() {
		// If the service is destroyed without a logout, it asks itself to start again with the
		// current or stored user.
		if(!isLoginOut){
			BnLog.i(TAG, "onDestroy \u91cd\u8fde");
			handlerRestoreConnect();
		}
		// The pending watchdog tick is removed so it cannot run against a destroyed service.
		mHandler.removeMessages(6);
		super.onDestroy();
	}
	
	private void handlerLoopLisenter(){
		// Called by the watchdog; a missing socket or a logged-in socket needs no action.
		if(mSHTChatSocket != null && mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			BnLog.i(TAG, "\u63a5\u6536\u5230\u91cd\u8fde\u68c0\u6d4b\u540e\u8fdb\u884c\u91cd\u8fde");
			handlerRestoreConnect();
		}
	}
	
	

	/**
	 * 处理重连问题
	 */
	private void handlerRestoreConnect(){
		// Does nothing without a network connection; the next watchdog tick tries again.
		if(CommonHelpUtil.isNetworkConnect(this)){
			UserInfo userInfo = (UserInfo) baseInfo;
			BaseInfo info = null;
			// Prefers the user in memory and falls back to the stored one; if neither is valid the
			// service logs out instead of retrying.
			if(userInfo != null && userInfo.isValid()){
				info = userInfo;
			}else{
				info = SharePrefrenceUtil.getBaseInfo(this);
			}
			if(info != null){
				UserInfo temp = (UserInfo) info;
				if(temp.isValid()){
					sendCommand2Service(1, info);
				}else{
					dealWithLoginOut();
				}
			}else{
				dealWithLoginOut();
				BnLog.d(TAG, "no userinfo cache in xml");
			}
		}
	}
	
	/**
	 * 服务给自己发送消息
	 * @param type
	 */
	private void sendCommand2Service(int type,BaseInfo info){
		// Reconnects by sending a start intent to itself, so the request goes through
		// onStartCommand like any app request.
		Intent intent = new Intent(this,SHTChatSocketService.class);
		intent.putExtra("Type", type);
		intent.putExtra("msg", info);
		startService(intent);
	}
	/**
	 * @Summary: 发送群强制阅读回执
	 * @param info
	 * @Return: void
	 */
	private void sendGroupForcedReadMessageResponse(BaseInfo info){
		//检查连接状态是否登陆
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			return;
		}
		GroupForcedReadMessageResponseBean bean = (GroupForcedReadMessageResponseBean) info;
		if(bean != null){
			MessageBag bag = bean.getMessageBagForReadSingleMsg();
			if(bag != null){
				mSHTChatSocket.sendMessageBag(bag);
			}
		}
	}
	/**
	 * @Summary: 发送消息回执信息给服务器
	 * @param info
	 * @Return: void*/
	private void sendMessageResponse2Net(BaseInfo info){
		//检查连接状态是否登陆
		if(mSHTChatSocket == null || mSHTChatSocket.getisConnect() != SHTChatSocket.State.LOGIN){
			return;
		}
		MessageResponseBean bean = (MessageResponseBean) info;
		if(bean != null ){
			List<MessageBag> bags = bean.getMessageBagBySelf();
			for (MessageBag ts : bags) {
				mSHTChatSocket.sendMessageBag(ts);
			}
		}
	}
	
	
	
	/**
	 * @Summary: 发送设置离开活跃页面消息
	 * @param info
	 * @Return: void
	 */
	private void sendSetNonActiveRelation(BaseInfo info){
		// Tells the server the user has left the named relation's active page; no login-state
		// check is made before sending.
		NoActivitySet noInfo = (NoActivitySet) info;
	    BnLog.d(TAG,"sendSetNonActiveRelation noInfo:"+noInfo.toString());
		if(noInfo == null || !noInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.SendSetNonActiveRelationCmd.Property property = ProtobufTool.getProperty(GatewayCommand.SendSetNonActiveRelationCmd.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.SendSetNonActiveRelationCmd cmd  = GatewayCommand.SendSetNonActiveRelationCmd.newBuilder()
				.setHead(head)
				.setUserName(noInfo.userName)
				.setRelationName(noInfo.relation_name)
				.setProperty(property)
				.setRelationType(noInfo.relation_type)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}
	
	
	/**
	 * @Summary: 发送删除指定会话消息
	 * @param info
	 * @Return: void
	 */
	private void userDelChatRecordCmd(BaseInfo info){
		// Deletes chat records for a relation on the server; delete_type and msg_id choose what is
		// removed, and the reply arrives as a type-19 broadcast.
		DeleteHistoryMessage deleteInfo = (DeleteHistoryMessage) info;
	    BnLog.d(TAG,"userDelChatRecordCmd deleteInfo:" + deleteInfo.toString());
		if(deleteInfo == null || !deleteInfo.isValid()){
			return;
		}
		if(isInValidUserInfo()){
			return ;
		}
		GatewayCommand.UserDelChatRecordCmd.Property property = ProtobufTool.getProperty(GatewayCommand.UserDelChatRecordCmd.Property.class);
		IBaseCommand.Head head = getHead();
		GatewayCommand.UserDelChatRecordCmd cmd  = GatewayCommand.UserDelChatRecordCmd.newBuilder()
				.setHead(head)
				.setDelType(deleteInfo.delete_type)
				.setMsgId(deleteInfo.msg_id)
				.setProperty(property)
				.setRelationName(deleteInfo.relation_name)
				.setRelationType(deleteInfo.relation_type)
				.setUserName(deleteInfo.userName)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		mSHTChatSocket.sendMessageBag(bag);
	}

}
