/*
 * Acts as the app-side hub for a chat socket that runs in a separate Android service. Outgoing
 * work goes through sendCommand2Service, which starts SHTChatSocketService with a numeric "Type"
 * command and a BaseInfo payload. Replies come back as local broadcasts, which
 * handlerBroadcastData routes by "Type" to one onSHTCHatSockerManagerLisenter callback each. A
 * chat send goes through asyncSendChatMsg, an optional media upload, then sendChatMsg2Service. The
 * service's result then passes through dealWithCallBackMsg and MessageReciptCenter before
 * handlerCallBackSendMsg reports it. The shared state is the login flag, the current UserInfo, and
 * cacheMap, which keys each caller's object by the message serialNumber until the send finishes.
 */
package com.braredex.chat.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.braredex.chat.socket.Bean.AndroidLeaveState;
import com.braredex.chat.socket.Bean.AndroidSendDeviceToken;
import com.braredex.chat.socket.Bean.BaseInfo;
import com.braredex.chat.socket.Bean.CheckOffLineMsgInfo;
import com.braredex.chat.socket.Bean.DeleteHistoryMessage;
import com.braredex.chat.socket.Bean.DuplicateTip;
import com.braredex.chat.socket.Bean.GroupForceRead;
import com.braredex.chat.socket.Bean.GroupForcedReadMessageResponseBean;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.MessageResponseBean;
import com.braredex.chat.socket.Bean.MessageSystemSet;
import com.braredex.chat.socket.Bean.NoActivitySet;
import com.braredex.chat.socket.Bean.RevocationMsg;
import com.braredex.chat.socket.Bean.ServerRecvChatRspToRsp;
import com.braredex.chat.socket.Bean.SyncChatState;
import com.braredex.chat.socket.Bean.SystemMsgDelete;
import com.braredex.chat.socket.Bean.SystemNotify;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.Bean.UserReadSysNotify;
import com.braredex.chat.socket.Bean.UserState;
import com.braredex.chat.socket.Bean.UserStatePkg;
import com.braredex.chat.socket.Component.Upload.BigStream.BigStreamUploadManager;
import com.braredex.chat.socket.Component.Upload.SmallStreamUpload;
import com.braredex.chat.socket.Error.GatherErrorLog;
import com.braredex.chat.socket.Error.GatherUserLog;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Looper.MessageReciptCenter;
import com.braredex.chat.socket.Service.SHTChatRestartSocketService;
import com.braredex.chat.socket.Service.SHTChatSocketService;
import com.braredex.chat.socket.Socket.SHTChatSocket;
import com.braredex.chat.socket.Util.SharePrefrenceUtil;
import com.braredex.chat.socket.Util.SocketConst;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @ClassName: SHTChatSocketManager
 * @Description: 推送服务 Socket管理类  
 *
 */
public class  SHTChatSocketManager implements Handler.Callback {

	private static final String TAG = SHTChatSocketManager.class.getSimpleName();

	/**上下文**/
	private Context app;
	
	/**本地广播管理者**/
	private LocalBroadcastManager mLocalBM;
	
	/**本地广播过滤器**/
	private IntentFilter mFilter;
	
	/**是否登录标识**/
	private boolean isLogin;
	
	/**当前用户实体**/
	private UserInfo info;
	
	/**状态监听器**/
	private onSHTCHatSockerManagerLisenter listener;
	
	/**当前线程通知者**/
	private Handler handler;
	
	/**消息接收回调**/
	private MessageReciptCenter msgReciptL;
	
	/**sdk静态对象**/
	private static SHTChatSocketManager mManager;
	
	/**缓存队列**/
	private HashMap<String , Object> cacheMap = new HashMap<String , Object>();

	/**小流量提交**/
	private SmallStreamUpload upload;
	
	/**Log Error**/
	private GatherErrorLog errorLog;
	
	/**User Log**/
	private GatherUserLog userLog;
	
	/**SocketService**/
	private SHTChatSocket shtChatSocket;
	
	/**大流量**/
	private BigStreamUploadManager bigUpload;
	
	/**
	 * @Description: 通知消息接收
	 * 
	 */
	public interface onSHTCHatSockerManagerLisenter{
		/**
		 * @param typeValue 连接状态
		 */
		public void onConnectSocketState(int typeValue);

		/**
		 * @param status 消息发送结果
		 * @param msgchat 消息对象
		 */
		public void onCallBackSendMsg(int status, MessageChat msgchat , Object msg);

		/**
		 * @param chats 当前接收到聊天消息
		 */
		public void onReceiveMessageChats(List<MessageChat> chats , boolean isOffLine);

		/**
		 * @param notify 当前接收到系统通知
		 */
		public void onReceiveSystemNotifyMsg(List<SystemNotify> notify , boolean isOffLine);
		
		/**
		 * @param states 当前接收到的回调用户状态信息
		 */
		public void onQueryUsersStateInfo(List<UserState> states);
		
		/**
		 * @param msgIds 群组强制已读回调
		 */
		public void onSyncGroupForcedReadMsg(List<String> msgIds);

		/**
		 * @param messageId 已读系统消息
		 */
		public void onReceiveReadSystemNotify(String messageId, String messageType);

		/**
		 * @param btyeValue 回执类型
		 * @param msgId 消息ID
		 * @param orginalSender 原接收者
		 */
		public void onReceiptMessageBack(int btyeValue, String msgId,
				String orginalSender);

		/**
		 * @param item
		 * @param type
		 */
		public void onSyncRecvChatState(MessageChat item, int type);

		/**
		 * @param chat
		 */
		public void onSyncNonActiveRelation(MessageChat chat);

		/**
		 * @param chat
		 */
		public void onSyncDelChatRecord(MessageChat chat);

		/**
		 * @param ostype 系统类型
		 * @param notifyContent 提示
		 * @param login_state 登录状态
		 */
		public void onDuplicatedLoginNotify(int ostype ,String notifyContent,int login_state);

		/**
		 * @param messageId 群组强制已读消息
		 */
		public void onGroupForcedReadMsg(List<MessageChat> messageId);

		/**
		 * @param messageId 服务器收消息回执
		 */
		public void onServerRecvChatRspToRsp(ServerRecvChatRspToRsp messageId);
		/**
		 * @param messageId 同步公众号已读
		 */
		public void onSyncSubScriptionReadMsg(MessageChat messageId);
		
		/**
		 * @descrption 同步删除系统消息
		 */
		public void onSyncSystemMsgDelete(String msgId);
		
		/**
		 * @descrption 授权消息全部已读回调
		 */
		public void onSyncAuthenticationMsgRead();
	}

	/**
	 * @param listener 
	 */
	public void setOnSHTCHatSockerManagerLisenter(onSHTCHatSockerManagerLisenter listener) {
		// Every dispatch checks this listener for null first, so events that arrive before it is
		// set, or after it is set to null, are dropped rather than queued.
		this.listener = listener;
	}
	
	/**
	 * @param manager
	 * update 静态初始化SHTChatSocketManager
	 */
	private SHTChatSocketManager(Context manager) {
		// The handler is bound to the looper of the thread that builds the manager. The broadcast
		// receiver is registered last, so the receipt center, uploaders and logs it relies on
		// already exist when the first broadcast is delivered.
		this.app = manager;
		initHandler();
		initUpload();
		initMsgRecipt();
		initSTHChatSocket();
		initErrorLog();
		registerLocalBroadcast();
	}
	
	/**
	 * This is a lazy, unsynchronised singleton. Only the context from the first call is kept;
	 * later calls return the same instance and ignore their argument, so that first context is
	 * used for every service intent and preference read.
	 */
	public static SHTChatSocketManager getNewInstance(Context manager){
		if(mManager == null){
			mManager = new SHTChatSocketManager(manager);
		}
		return mManager;
	}

	/**
	 * @descrption 初始化日志
	 */
	private void initErrorLog() {
		this.errorLog = GatherErrorLog.newInstance();
		this.userLog = GatherUserLog.newInstance();
	}

	/**
	 * @descrption
	 * update 创建SHTChatSocket
	 */
	private void initSTHChatSocket() {
		this.shtChatSocket = SHTChatSocket.newInstance();
	}

	/**
	 * @descrption  初始化当前线程的handler
	 */
	private void initHandler() {
		// If the constructing thread has no looper, handler stays null. loginUser, sendChatMsg and
		// loginOut then silently drop calls made from threads without a looper, because they only
		// post through a non-null handler.
		if(Looper.myLooper() != null){
			// Messages posted to this handler are delivered to handleMessage below, on the
			// constructing thread's looper.
			this.handler = new Handler(this);
		}
	}
	
	/**
	 * @descrption 初始化回调队列
	 */
	private void initMsgRecipt() {
		this.msgReciptL = MessageReciptCenter.newInstance();
		// The receipt center reports the final send state for messages it was tracking, and the
		// flag becomes the status that is passed on to the listener.
		this.msgReciptL.setOnMessageReceiptLisenter(new MessageReciptCenter.onMessageReceiptLisenter() {
			@Override
			public void onCallBackReceiptLisenter(int flag, LinkedList<MessageChat> item) {
				// An empty batch has no serialNumber to look up in cacheMap, so it is ignored here
				// before handlerCallBackSendMsg reads element 0.
				if(item == null || item.isEmpty()){
					return;
				}
				handlerCallBackSendMsg(flag, item);
			}
		});
	}

	/**
	 * @descrption 初始化小流量与大流量提交
	 */
	private void initUpload() {
		
		this.upload = SmallStreamUpload.newInstance(app);
		this.upload.setOnSmallStreamUploadEventLisenter(new SmallStreamUpload.onSmallStreamUploadEventLisenter() {
			@Override
			public void onCallbackStateEventLisenter(int flag ,MessageChat chat) {
				// On upload failure the message never reaches the socket service. The cached
				// caller object is released, and status 4 is reported, the same code a local send
				// failure produces in dealWithCallBackMsg.
				if(flag == -1){//失败
					Object removeValue = cacheMap.remove(chat.serialNumber);
					chat.messageRole = MessageChat.MessageRole.SendMessageRole;
					if(listener != null){
						listener.onCallBackSendMsg(4, chat ,removeValue);
					}
					errorLog.d(chat.serialNumber,"SocketConst.Upload.Error ");
				}else if(flag == 0){//成功
					errorLog.d(chat.serialNumber,"send picture 2 IM " + isLogin);
					sendChatMsg2Service(chat);
				}
			}
		});
		
		this.bigUpload = BigStreamUploadManager.newInstance(app);
		this.bigUpload.setOnBigStreamManagerEventLisnter(new BigStreamUploadManager.onBigStreamManagerEventLisnter() {
			@Override
			public void onCallbackStateEventLisenter(int flag,MessageChat item) {
				// The big-stream result mirrors the small-stream one: failure releases the cache
				// entry and reports status 4, and success hands the message to
				// sendChatMsg2Service.
				if(flag == -1){//失败
					Object removeValue = cacheMap.remove(item.serialNumber);
					item.messageRole = MessageChat.MessageRole.SendMessageRole;
					if(listener != null){
						listener.onCallBackSendMsg(4, item ,removeValue);
					}
				}else if(flag == 0){//成功
					BnLog.d(TAG, "-----------------------------------dfdsf----------------------------------------- : " + item.msgContent);
					sendChatMsg2Service(item);
				}else if(flag == 1){//取消
					cacheMap.remove(item.serialNumber);
				}
			}
		});
	}
	
	/**
	 * @param serialNumber
	 * update 取消上传
	 */
	public void cancelSubmitBigStream(String serialNumber){
		// An empty serial number is ignored because the uploader keys transfers by it.
		if(!TextUtils.isEmpty(serialNumber)){
			this.bigUpload.cancelOnSubmitFile2Net(serialNumber);
		}
	}
	
	/**
	 * @param chats
	 * @param msgType
	 * update 处理接收到的消息
	 */
	private void handlerReceiveMsg(LinkedList<MessageChat> chats , int msgType) {
		
		// Each received chat gets a role and the response type from the broadcast. The first
		// element's flags then decide whether the batch is delivered at all.
		if(chats != null && !chats.isEmpty()){
			
			userLog.d("handlerReceiveMsg :" + chats.toString(), "handlerReceiveMsg", info == null ? "" : info.user_name, info == null ? "" : info.user_token);
			
			for (MessageChat item : chats) {
				// A role is set only when both the message and the logged-in user are valid. For
				// example, with user_name "a", a chat whose senderId is "a" is this user's own
				// message synced back, so it is marked as sent, and any other sender is marked as
				// received.
				if(item.isValid() && ((info != null && info.isValid()))){
					if(item.senderId.equals(this.info.user_name)){
						item.messageRole = MessageChat.MessageRole.SendMessageRole;
					}else{
						item.messageRole = MessageChat.MessageRole.ReceiverMessageRole;
					}
				}
				item.msgResponseType = msgType;
			}
			
			// The first element decides for the whole batch. If it is marked fake, the list is
			// emptied and the method returns, so the listener gets nothing and no receipt is sent.
			boolean isHasOffLineMsg = chats.get(0).isHasOffLineMsg;
			boolean isFakeMsg = chats.get(0).isFakeMsg;
			if(isFakeMsg){
				chats.clear();
				return;
			}
			
			if(listener != null){
				// Response types 2 and 4 are delivered as offline messages (isOffLine true); every
				// other type is delivered as live.
				if(msgType == 2 || msgType == 4){
					listener.onReceiveMessageChats(chats,true);
				}else{
					listener.onReceiveMessageChats(chats,false);
				}
			}
		}
		
		// When auto receipt is on, the batch is acknowledged to the server as soon as it is
		// dispatched, without waiting for the app.
		if(SocketConst.Base.isAutoReceipt){
			handlerMessageReceipt(chats);
		}
	}

	/**
	 * @param chats
	 * update 消息一接收就响应
	 */
	public void handlerMessageReceipt(LinkedList<MessageChat> chats) {
		// The receipt carries the first message's response type for the whole list. Type 0 means
		// no receipt is sent.
		if(!chats.isEmpty()){
			int msgTypeValue = chats.get(0).msgResponseType;
			if(msgTypeValue == 0){
				return;
			}
			if(info != null && info.isValid()){
				MessageResponseBean item = new MessageResponseBean();
				item.info = chats;
				item.msgResponseType = msgTypeValue;
				item.userInfo = info;
				// Command 6 is the generic response command; the bean's msgResponseType tells the
				// service which kind of acknowledgement it carries.
				sendCommand2Service(6, item);
			}
		}
	}

	/**
	 * @param flag
	 * @param chats
	 * update 处理发送回调的消息
	 */
	private void handlerCallBackSendMsg(int flag , LinkedList<MessageChat> chats) {
		// The caller's cached object is removed here so that each send hands it back exactly once,
		// together with the final state.
		Object removeValue = cacheMap.remove(chats.get(0).serialNumber);
		if(chats != null && !chats.isEmpty() ){
			for (MessageChat item : chats) {
				// Every message in the batch is marked as this user's outgoing message and given
				// the final state, but the listener is told only about the first one.
				item.messageRole = MessageChat.MessageRole.SendMessageRole;
				item.msgState = flag;
			}
			if(listener != null){
				listener.onCallBackSendMsg(flag, chats.get(0),removeValue);
			}
		}else{
			return;
		}
	}
	
	/**
	 * @param flag
	 * @param isOk
	 * update 处理socket是否登录回调
	 */
	private void handlerReceiverLogin(int flag , boolean isOk) {
		
		// The listener is notified before isLogin is updated, so a call to isLogin() from inside
		// onConnectSocketState still returns the previous value.
		if(this.listener != null){
			listener.onConnectSocketState(flag);
		}
		this.isLogin = isOk;
	}
	
	/**
	 * @param flag
	 * @param chats
	 * update 处理发送回调
	 */
	private void dealWithCallBackMsg(int flag, LinkedList<MessageChat> chats){
		
		// The flag is the msgState the service set on the first message. Codes not listed here,
		// such as 6, are ignored.
		switch (flag) {
			case 0:/** 发送成功 **/
				errorLog.d(chats.get(0).serialNumber, "SocketManager sendSuccess - " + chats.get(0).msgContent + "," +chats.get(0).msgId + "," +chats.get(0).serialNumber + "," +chats.get(0).receiverId + "," +chats.get(0).chatType + "," +chats.get(0).app_info + "," +chats.get(0).app_version);
				// A local send success only means the packet was written. Non-receipt messages are
				// parked in the receipt center until the server's confirmation (5) or rejection
				// (1–4, 7) arrives.
				if(!MessageResponseBean.isReceipt(chats.get(0).reciptType)){
					this.msgReciptL.addMsg2Cache(chats.get(0));
				}
				break;
			// A local write failure is reported straight away as status 4, bypassing the receipt
			// center, because no server confirmation will follow.
			case -1:/** 发送失败 **/
				errorLog.d(chats.get(0).serialNumber, "SocketManager sendError - " + chats.get(0).msgContent + "," +chats.get(0).msgId + "," +chats.get(0).serialNumber + "," +chats.get(0).receiverId + "," +chats.get(0).chatType + "," +chats.get(0).app_info + "," +chats.get(0).app_version);
				if(!MessageResponseBean.isReceipt(chats.get(0).reciptType)){
					handlerCallBackSendMsg(4, chats);
				}
				break;

			// The server confirmed delivery, so the receipt center drops the pending entry and
			// reports success through the onCallBackReceiptLisenter path set up in initMsgRecipt.
			case 5:/** 服务器确认发送成功 **/
				errorLog.d(chats.get(0).serialNumber, "SocketManager ServiceGetSuccess - " + chats.get(0).msgContent + "," +chats.get(0).msgId + "," +chats.get(0).serialNumber + "," +chats.get(0).receiverId + "," +chats.get(0).chatType + "," +chats.get(0).app_info + "," +chats.get(0).app_version);
				this.msgReciptL.removeSuccessMsg(chats.get(0));
				break;
			// Server-side rejections pass their own code to the receipt center, so the listener
			// can tell them apart; for example, a flag of 3 is reported with 3.
			case 1:/** 服务器确认发送失败 **/
			case 2:
			case 3:
			case 4:
			case 7:
				errorLog.d(chats.get(0).serialNumber, "SocketManager ServiceGetError " + flag +"- " + chats.get(0).msgContent + "," +chats.get(0).msgId + "," +chats.get(0).serialNumber + "," +chats.get(0).receiverId + "," +chats.get(0).chatType + "," +chats.get(0).app_info + "," +chats.get(0).app_version);
				this.msgReciptL.removeFailureMsg(flag , chats.get(0));
				break;
		}
	}
	
	/**
	 * @param context
	 * @param intent
	 * update 处理广播数据
	 */
	private void handlerBroadcastData(Context context , Intent intent) {
		// The broadcast carries the event code in "Type", a sub-type in "Message_Type" (default
		// -1) and the payload in "msg". Several payloads are type-checked before use, because the
		// extra is only known to be Serializable.
		final int valueType = intent.getIntExtra("Type", 0);
		intent.getIntExtra("BackDataType", -1);
		final int msgType = intent.getIntExtra("Message_Type", -1);
		final Serializable obj = intent.getSerializableExtra("msg");
		switch (valueType) {
			// Login success reloads the user from shared preferences rather than from the intent.
			// If the stored user is missing or invalid, neither the listener nor isLogin is
			// touched.
			case 3: /** 登录成功 **/
				BnLog.d(TAG, "~broadcast receiver");
				info = (UserInfo) SharePrefrenceUtil.getBaseInfo(context);
				
				if(!isInValidUserInfo(info)){
					handlerReceiverLogin(1 , true);
				}
				break;
			// Every failure or logout code clears the in-memory user and reports a distinct state
			// to the listener: broadcast 4 gives 2, 5 gives 3, 8 gives 4, 9 gives 5, and 10 gives
			// 6.
			case 4: /** 登录失败 **/
				info = null;
				handlerReceiverLogin(2 , false);
				break;
			case 5:
				info = null;
				handlerReceiverLogin(3 , false);
				break;
			case 1: /** 收到聊天数据**/
				// Chat data must arrive as a LinkedList; any other payload is dropped without
				// notice.
				if (obj != null && obj instanceof LinkedList) {
					handlerReceiveMsg((LinkedList<MessageChat>) obj, msgType);
				}
				break;
			case 2: /** 瞬时推送服务器回复 **/
				LinkedList<MessageChat> chats = (LinkedList<MessageChat>) obj;
				// Group, public and single messages with reciptType 0 or below are send results. A
				// single message with a positive reciptType is a read or delivery receipt from the
				// other party and goes to onReceiptMessageBack with its receiverId.
				if(chats != null && !chats.isEmpty()){
					MessageChat tempChat = chats.get(0);
					if(tempChat.chatType == MessageChat.ChatType.Group
							|| (tempChat.chatType == MessageChat.ChatType.Single && tempChat.reciptType <= 0)
							 || tempChat.isPublic()){
						
						dealWithCallBackMsg(chats.get(0).msgState , chats);//消息发送结果
						
					}else{
						
						dealWithReceiptMsgBack(chats.get(0).reciptType , chats.get(0).msgId ,  chats.get(0).receiverId);
					}
				}
				break;
			case 6: /** 瞬时推送系统通知 **/
				BnLog.d(SHTChatSocketManager.class.getName(), "SocketConst.BroadCastReceiver.ReceiveSystemNotify");
				if (obj != null && obj instanceof LinkedList) {
					handlerReceiveSystemNotify((LinkedList<SystemNotify>) obj, msgType);
				}
				break;
			// A duplicate login tip is passed on only if it is a DuplicateTip; its own isValid
			// check follows in handlerDuplicatedLoginNotify.
			case 7: /** 重复登录 **/
				if (obj != null && obj instanceof DuplicateTip) {
					handlerDuplicatedLoginNotify((DuplicateTip) obj);
				}
				break;
			case 8:
				info = null;
				handlerReceiverLogin(4 , false);
				break;
			case 9:
				info = null;
				handlerReceiverLogin(5 , false);
				break;
			case 10:
				info = null;
				handlerReceiverLogin(6 , false);
				break;
			case 11: /** 查询状态回调**/
				if(obj != null && obj instanceof UserStatePkg){
					handlerQueryUserRspCmd((UserStatePkg)obj);
				}
				break;
			case 12: /** 撤回信息回复**/
				if(obj != null && obj instanceof RevocationMsg){
					handlerRevoicationReceipt((RevocationMsg)obj);
				}
				break;
			// The sub-type overrides the chat type of the synced message: 10 forces single and 11
			// forces group. Any other value leaves the type sent by the server.
			case 13: /** 同步已读状态**/
				if(obj != null && obj instanceof SyncChatState){
					SyncChatState states = (SyncChatState)obj;
					MessageChat tempChat = states.chat;
					if(msgType == 10){
						tempChat.chatType = MessageChat.ChatType.Single;
					}else if(msgType == 11){
						tempChat.chatType = MessageChat.ChatType.Group;
					}
					handlerSyncRecvChatMsg(tempChat , states.type);
				}
				break;
			// Unlike most cases, this payload and those for 15 and 20 are cast without a type
			// check.
			case 14: /** 同步置为非活动二者关系 **/
				handlerSyncNonActiveRelationMsg((MessageChat)obj);
				
				break;
			case 15: /** 同步删除用户的聊天记录 **/
				handlerSyncDelChatRecordMsg((MessageChat)obj);
				
				break;
			case 16: /** 用户已读系统消息 **/
				if(obj != null && obj instanceof UserReadSysNotify){
					handlerReceiveUserReadSystemNotify((UserReadSysNotify)obj);
				}
				break;
				
			case 17: /** 收到强制已读消息 **/
				if(obj != null && obj instanceof LinkedList){
					handlerGroupForcedReadMsg((LinkedList<MessageChat>) obj);
				}
				break;
			case 18: /** 同步强制已读消息 **/
				if(obj != null && obj instanceof GroupForceRead){
					handlerSyncGroupForcedReadMsg((GroupForceRead) obj);
				}
				break;
			case 19: /** 服务器收消息回执 **/
				if(obj != null && obj instanceof ServerRecvChatRspToRsp){
					handlerServerRecvChatRspToRsp((ServerRecvChatRspToRsp) obj);
				}
				break;
			case 20: /** 公众号已读 **/
				handlerSyncSubScriptionRead((MessageChat)obj);
				break;
			case 21: /** 删除系统消息 **/
				if(obj != null && obj instanceof SystemMsgDelete){
					handlerSyncSystemMsgDelete((SystemMsgDelete) obj);
				}
				break;
			// This event carries no payload and is forwarded as a bare callback.
			case 22: /** 授权消息全部已读 **/
				handlerSyncAuthenticationMsgRead();
				break;
		}
	}
	
	/**
	 * update 授权消息全部已读
	 */
	private void handlerSyncAuthenticationMsgRead() {
		if(listener != null){
			listener.onSyncAuthenticationMsgRead();
		}
	}
	
	/**
	 * @param obj
	 * update 同步删除系统消息
	 */
	private void handlerSyncSystemMsgDelete(SystemMsgDelete obj) {
		if(obj != null && listener != null){
			listener.onSyncSystemMsgDelete(obj.msgId);
		}
	}

	/**
	 * @param obj
	 * update 服务器收消息回执
	 */
	private void handlerServerRecvChatRspToRsp(ServerRecvChatRspToRsp obj) {
		if(obj != null && listener != null){
			listener.onServerRecvChatRspToRsp(obj);
		}
	}

	/**
	 * @param item
	 * update 公众号对话框操作
	 */
	private void handlerSyncSubScriptionRead(MessageChat item) {
		if(item != null && listener != null){
			listener.onSyncSubScriptionReadMsg(item);
		}
	}

	/**
	 * @param obj
	 * update 撤回消息回复
	 */
	private void handlerRevoicationReceipt(RevocationMsg obj) {
		// A revocation reply is reported through the receipt center with code 5, and the server's
		// error text is attached to the chat first so the listener sees it.
		if(obj != null && obj.isValid()){
			obj.chat.exceptionMsg = obj.errorMsg;
			this.msgReciptL.removeSuccessMsg(obj.chat , 5);
		}
	}
    
	/**
	 * @param item
	 * update 查询用户在线信息
	 */
	private void handlerQueryUserRspCmd(UserStatePkg item) {
		// An empty or missing state list produces no callback.
		List<UserState> temp = item.getUserState();
		if(temp != null && !temp.isEmpty() && listener!= null){
			listener.onQueryUsersStateInfo(temp);
		}
	}

	/**
	 * @param type
	 * @param msgId
	 * @param original_receiver
	 * update 处理接收回执
	 */
	private void dealWithReceiptMsgBack(int type , String msgId , String original_receiver) {
		// Receipts without a message id are dropped.
		if(!TextUtils.isEmpty(msgId) && listener != null){
			listener.onReceiptMessageBack(type , msgId ,original_receiver);
		}
	}

	/**
	 * @param obj
	 * update 重复登录
	 */
	private void handlerDuplicatedLoginNotify(DuplicateTip obj) {
		if(obj.isValid() && listener != null){
			listener.onDuplicatedLoginNotify(obj.os_type,obj.notifyContent,obj.login_state);
		}
	}

	/**
	 * @param chats 
	 * update  强制已读
	 */
	private void handlerGroupForcedReadMsg(LinkedList<MessageChat> chats) {
		if(chats != null && !chats
				.isEmpty() && this.listener != null){
			listener.onGroupForcedReadMsg(chats);
		}
	}

	/**
	 * @param gForceRead
	 * update 强制已读同步
	 */
	private void handlerSyncGroupForcedReadMsg(GroupForceRead gForceRead){
		if(gForceRead != null && gForceRead.isValid() && this.listener != null){
			listener.onSyncGroupForcedReadMsg(gForceRead.messageIds);
		}
	}
	
	/**
	 * @param notify
	 * update 用户读取系统消息回执
	 */
	private void handlerReceiveUserReadSystemNotify(UserReadSysNotify notify){
		if(notify.isValid() && listener != null){
			listener.onReceiveReadSystemNotify(notify.messageId , notify.messageType);
		}
	}

	/**
	 * @param chat
	 * @param typeValue 
	 * update 同步读取好友聊天信息
	 */
	private void handlerSyncRecvChatMsg(MessageChat chat , int typeValue) {
		if(chat.isValid() && listener != null){
			listener.onSyncRecvChatState(chat ,typeValue);
		}
	}

	/**
	 * @param chat
	 * update 非好友聊天信息
	 */
	private void handlerSyncNonActiveRelationMsg(MessageChat chat) {
		if(chat.isValid() && listener != null){
			listener.onSyncNonActiveRelation(chat);
		}
	}

	/**
	 * @param chat
	 * update 同步删除用户聊天记录
	 */
	private void handlerSyncDelChatRecordMsg(MessageChat chat) {
		if(chat.isValid() && listener != null){
			listener.onSyncDelChatRecord(chat);
		}
	}
	
	/**
	 * @param notifys
	 * @param msgType
	 * update 处理接收到的系统消息
	 */
	private void handlerReceiveSystemNotify(LinkedList<SystemNotify> notifys , int msgType) {
		// Every notification takes the broadcast's response type. The first element's fake flag
		// empties the list, but unlike chats the listener is still called, with the now-empty
		// list.
		if(notifys != null && !notifys.isEmpty()){
			for (SystemNotify item : notifys) {
				item.msgResponseType = msgType;
			}
			
			boolean isHasOfflineNotify = notifys.get(0).isHasOfflineNotify;
			boolean isFakeNotify = notifys.get(0).isFakeNotify;
			if(isFakeNotify){
				notifys.clear();
			}
			
			if(listener != null){
				// Only response type 6 marks the notifications as offline.
				if(msgType == 6){
					listener.onReceiveSystemNotifyMsg(notifys,true);
				}else{
					listener.onReceiveSystemNotifyMsg(notifys,false);
				}
			}
			
			// With an emptied fake batch, handlerSystemReceipt finds an empty list and sends
			// nothing.
			if(SocketConst.Base.isAutoReceipt){
				handlerSystemReceipt(notifys);
			}
		}else{
			return;
		}
	}

	/**
	 * @param mItem 
	 * update 强制已读响应
	 */
	public void handlerGroupForcedReadMessageReceipt(LinkedList<MessageChat> mItem){
		// The forced-read acknowledgement is sent as command 15 only while a valid user is held;
		// otherwise it is skipped without a callback.
		if(!mItem.isEmpty()){
			if(info != null && info.isValid()){
				GroupForcedReadMessageResponseBean item = new GroupForcedReadMessageResponseBean();
				item.info = mItem;
				item.userInfo = info;
				sendCommand2Service(15, item);
			}
		}
	}
	
	/**
	 * @param notifys
	 * update 系统消息一接收就响应
	 */
	public void handlerSystemReceipt(LinkedList<SystemNotify> notifys) {
		// This mirrors handlerMessageReceipt for system notifications: the first item's response
		// type is used, and 0 means no receipt is sent.
		if(notifys != null && !notifys.isEmpty()){
			int msgTypeValue = notifys.get(0).msgResponseType;
			if(msgTypeValue == 0){
				return;
			}
			if(info != null && info.isValid()){
				MessageResponseBean item = new MessageResponseBean();
				item.notify = notifys;
				item.userInfo = info;
				item.msgResponseType = msgTypeValue;
				sendCommand2Service(6, item);
			}
		}
	}
		
	/**
	 * @param msgId
	 * @param original_read_sender 
	 * update 用户已读单人消息
	 */
	public void sendOKReadSingleMessage2Server(int type , String msgId, String original_read_sender){
		// Both the message id and the original sender are required for a single-chat read report,
		// which is sent as response type 7 through command 6.
		if(info != null && info.isValid() && !TextUtils.isEmpty(msgId)
				&& !TextUtils.isEmpty(original_read_sender)){
			MessageResponseBean item = new MessageResponseBean();
			item.okType = type;
			item.msgId = msgId;
			item.original_read_sender = original_read_sender;
			item.userInfo = info;
			item.msgResponseType = 7;
			sendCommand2Service(6, item);
		}
	}

	/**
	 * @param msgId
	 * update 上报公众号消息已读
	 */
	public void sendOkReadSubScriptionMessage2Server(String msgId){
		if(info != null && info.isValid() && !TextUtils.isEmpty(msgId)){
			MessageResponseBean item = new MessageResponseBean();
			item.msgId = msgId;
			item.userInfo = info;
			// A subscription read report is response type 15 and needs only the message id.
			item.msgResponseType = 15;
			sendCommand2Service(6, item);
		}
	}
		
	/**
	 * @param msgId
	 * update 用户已读群组消息
	 */
	public void sendOKReadGroupMessage2Server(int type , String msgId , String original_read_sender , String groupId){
		if(info != null && info.isValid() && !TextUtils.isEmpty(msgId)){
			MessageResponseBean item = new MessageResponseBean();
			item.okType = type;
			item.msgId = msgId;
			item.groupId = groupId;
			// Unlike the single-chat version, a group read report does not need the original
			// sender; an empty one is sent as "" and the report uses response type 9.
			item.original_read_sender = (TextUtils.isEmpty(original_read_sender) ? "" : original_read_sender);
			item.userInfo = info;
			item.msgResponseType = 9;
			sendCommand2Service(6, item);
		}
	}
	
	/**
	 * @descrption 注册本地广播
	 */
	private void registerLocalBroadcast() {
		// The receiver listens only to local broadcasts with this action, so the socket service
		// must post to the same process-local LocalBroadcastManager.
		this.mFilter = new IntentFilter("com.braredex.chat.socket.SHTChatSocketManager");
		this.mLocalBM = LocalBroadcastManager.getInstance(app);
		this.mLocalBM.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handlerBroadcastData(context, intent);
			}
		}, this.mFilter);
	}

	/**
	 * @descrption  标记是否第一次登录
	 */
	public void setVersionFirstLogin(boolean isFirstLogin){
		// The flag is stored as the integer 1 or 0 under VERSION_FIRST_LOGIN.
		SharePrefrenceUtil.setIntSharePreference(app, SharePrefrenceUtil.VERSION_FIRST_LOGIN, isFirstLogin ? 1 :0);
	}
	/**
	 * @descrption  登录聊天服务器
	 * @param info
	 * @return void
	 */
	public void loginUser(UserInfo info){
		// Threads without a looper hand the login to the manager's handler thread; threads with a
		// looper log in directly. If no handler exists, the call is dropped.
		if(Looper.myLooper() == null){
			if(this.handler != null){
				handlerLoginUser(info);
			}
		}else{
			asyncloginUser(info);
		}
	}
	
	/**
	 * @param info
	 * update 通过handler登录
	 */
	private void handlerLoginUser(UserInfo info) {
		// The user travels in a one-element Object array, which handleMessage checks by length
		// before casting.
		Message msg = this.handler.obtainMessage();
		final Object[] obj = new Object[]{info};
		msg.obj = obj;
		msg.what = 2;
		this.handler.sendMessage(msg);
	}
	
	/**
	 * @param item
	 * @param values
	 * update 通过handler发送消息
	 */
	private void handlerSendChatMsg(MessageChat item , Object values) {
		// The message and the caller's cache object travel as a two-element array for
		// handleMessage case 1.
		Message msg = this.handler.obtainMessage();
		final Object[] obj = new Object[]{item , values};
		msg.obj = obj;
		msg.what = 1;
		this.handler.sendMessage(msg);
	}
	
	/**
	 * @descrption  具体登录逻辑 
	 * @param info
	 * @return void
	 */
	private void asyncloginUser(UserInfo info){
		
		// An invalid user gives no callback here. The login result only ever arrives later as a
		// broadcast with type 3, 4 or 5.
		if(isInValidUserInfo(info)){
			return;
		}
		
		BnLog.i(TAG, "用户登录");
		// Command 1 asks the socket service to connect and log in, and the restart service is then
		// started with Type 1.
		sendCommand2Service(1 , info);
		
		/**重新打开重启服务**/
		startRestartService();
	}
	
	/**
	 * Reconnection is attempted only when not logged in, and it uses the user stored in
	 * preferences rather than the in-memory one.
	 */
	public void reloginUser(){
		if(isLogin == false){
			BaseInfo info = SharePrefrenceUtil.getBaseInfo(app);
			if(info != null){
				UserInfo temp = (UserInfo)info;
				if(temp.isValid()){
					BnLog.i(TAG, "客户端主动发起重连连接");
					sendCommand2Service(1 , info);
				}
			}
		}
	}
	/**
	 * update 打开重启服务
	 */
	private void startRestartService() {
		// The restart service is driven by the same "Type" extra convention as the socket service.
		Intent mIntent = new Intent(app, SHTChatRestartSocketService.class);
		mIntent.putExtra("Type", 1);
		app.startService(mIntent);
	}
	
	/**
	 * @param info
	 * @return boolean
	 * update 无用户或者无效用户
	 */
	private boolean isInValidUserInfo(UserInfo info){
		// Null and invalid users are treated the same way, so callers need only this one check.
		if(info == null || !info.isValid()){
			return true;
		}
		return false;
	}

	/**
	 * @descrption 发送消息
	 * @param item
	 * @param values
	 * @return void
	 */
	public void sendChatMsg(MessageChat item , Object values){
		// The send continues with the object returned by MessageChat.copyMessageChat. Fields set
		// later, such as senderId, role and isNoZLib, are written to that object, not to the
		// caller's item.
		errorLog.d(item.serialNumber, "SocketManager AppNeedSendMessage - " + item.msgContent + "," +item.msgId + "," +item.serialNumber + "," +item.receiverId + "," +item.chatType + "," +item.app_info + "," +item.app_version);
		MessageChat tempChat = MessageChat.copyMessageChat(item);
		if(Looper.myLooper() == null){
			if(this.handler != null){
				handlerSendChatMsg(tempChat, values);
			}
		}else{
			asyncSendChatMsg(tempChat , values);
		}
	}
	
	/**
	 * update 检测是否已经登录，是否合法用户
	 */
	private boolean checkLogin() {
		// The method returns true when a valid user is held and isLogin is set. If either is
		// missing but the socket reports LOGIN, the login is rebuilt from preferences and
		// announced to the listener as state 1.
		boolean isNeedLogin = true;
		if(!isLogin || isInValidUserInfo(info)){
			if(shtChatSocket.getisConnect() == SHTChatSocket.State.LOGIN){
				isLogin = true;
				info = (UserInfo) SharePrefrenceUtil.getBaseInfo(app.getApplicationContext());
				// With a stored user that is invalid the result is false, yet isLogin has already
				// been set to true and stays so.
				if(isInValidUserInfo(info)){
					isNeedLogin = false;
				}else{
					BnLog.d(TAG, "check login ing");
					handlerReceiverLogin(1 , true);
				}
			}else{
				isNeedLogin = false;
			}
		}
		return isNeedLogin;
	}
	
	/**
	 * @descrption  具体发送消息
	 * @param msgChat
	 * @param cacheKey
	 * @return void
	 */
	private void asyncSendChatMsg(MessageChat msgChat , Object cacheKey){
		
		// When not logged in, the caller's object is handed back directly with status 8, because
		// it has not yet been stored in cacheMap.
		if(checkLogin() == false || msgChat == null){
			if(listener != null){
				msgChat.messageRole = MessageChat.MessageRole.SendMessageRole;
				errorLog.d(msgChat.serialNumber, "SocketManager UnLogin - " + msgChat.msgContent + "," +msgChat.msgId + "," +msgChat.serialNumber + "," +msgChat.receiverId + "," +msgChat.chatType + "," +msgChat.app_info + "," +msgChat.app_version);
				this.listener.onCallBackSendMsg(8, msgChat ,cacheKey);
			}
			return;
		}
		
		// The sender id is always taken from the logged-in user, whatever the caller set.
		msgChat.senderId = info.user_name;
		
		// Only non-null cache objects are stored. Every later outcome (upload failure, cancel,
		// final state or status 8) removes the entry by serialNumber.
		if(cacheKey != null){
			cacheMap.put(msgChat.serialNumber, cacheKey);
		}
		
		if(msgChat != null && msgChat.isValid()){
			
			// Media that is not being transmitted is uploaded first. The upload callback in
			// initUpload then calls sendChatMsg2Service, so these branches return before the
			// socket is involved.
			if(msgChat.type == MessageChat.MessageType.Picture && msgChat.getIsTransmit() == false){
				if(upload != null){
					upload.uploadPicture2Net(msgChat);
				}
			}else if(msgChat.type == MessageChat.MessageType.Audio && msgChat.getIsTransmit() == false){
				if(upload != null){
					upload.uploadAudio2Net(msgChat);
				}
			}else if(msgChat.type == MessageChat.MessageType.Vedio && msgChat.getIsTransmit() == false){
				if(upload != null){
					// Video and file uploads set isNoZLib before the upload starts.
					msgChat.isNoZLib = true;
					upload.uploadVideo2Net(msgChat);
				}
			}else if(msgChat.type == MessageChat.MessageType.FileTransfer && msgChat.getIsTransmit() == false){
				BnLog.d(TAG, msgChat.toString());
				// A FileTransfer message that fails isFileTransfer is rejected with status 9 and
				// is not uploaded. Its cacheMap entry is not removed here.
				if(msgChat.isFileTransfer()){
					if(upload != null){
						msgChat.isNoZLib = true;
						upload.uploadFile2Net(msgChat);
					}
				}else{
					if (listener != null) {
						msgChat.messageRole = MessageChat.MessageRole.SendMessageRole;
						this.listener.onCallBackSendMsg(9, msgChat ,cacheKey);
					}
				}
			} else if(msgChat.type == MessageChat.MessageType.Revocation){
				sendChatMsg2Service(msgChat);
			}else{
				sendChatMsg2Service(msgChat);
			}
		}
	}
	
	/**
	 * @descrption  发送消息（无缓存对象）
	 * @param msgchat
	 * @return void
	 */
	public void sendChatMsg(MessageChat msgchat){
		sendChatMsg(msgchat, null);
	}
	
	/**
	 * @descrption 通过服务器发送消息接口 	 
	 * @param msgchat
	 * @return void
	 */
	private void sendChatMsg2Service(MessageChat msgchat) {
		BnLog.d(TAG, msgchat.toString());
		// The chat type picks the command: group 3, single 2, public 11, and revocations in group
		// or single chats 10 with reciptType forced to -1. Chats of any other type are not sent.
		if(msgchat != null && msgchat.isValid()){
			if(msgchat.chatType == MessageChat.ChatType.Group){//群组
				if(msgchat.isRevocation()){
					msgchat.reciptType = -1;
					sendCommand2Service(10 , msgchat);
				}else{
					sendCommand2Service(3 , msgchat);
				}
			}else if(msgchat.chatType == MessageChat.ChatType.Single){
				// Single chats are checked for login again because this method also runs later
				// from upload callbacks, when the session may have ended. The cached object is
				// released and status 8 is reported.
				if(isLogin == false || isInValidUserInfo(info) || msgchat == null){
					Object removeValue = null;
					if(!TextUtils.isEmpty(msgchat.serialNumber)){
						removeValue = cacheMap.remove(msgchat.serialNumber);
					}
					if(listener != null){
						msgchat.messageRole = MessageChat.MessageRole.SendMessageRole;
						errorLog.d(msgchat.serialNumber, "SocketManager UnLogin - " + msgchat.msgContent + "," +msgchat.msgId + "," +msgchat.serialNumber + "," +msgchat.receiverId + "," +msgchat.chatType + "," +msgchat.app_info + "," +msgchat.app_version);
						this.listener.onCallBackSendMsg(8, msgchat ,removeValue);
					}
				}else if(msgchat.isRevocation()){
					msgchat.reciptType = -1;
					sendCommand2Service(10 , msgchat);
				}else{
					sendCommand2Service(2 , msgchat);
				}
			}else if(msgchat.isPublic()){
				sendCommand2Service(11 , msgchat);
			}
		}
	}
	
	/**
	 * @descrption 通过服务器传递命令
	 * @param type
	 * @param obj
	 * @return void
	 */
	private void sendCommand2Service(final int type , final BaseInfo obj) {
		// Each command starts the socket service with a new intent whose payload is put under
		// "msg". The service receives it in its start command, so commands are delivered in the
		// order they are issued.
		Intent mIntent = new Intent(app, SHTChatSocketService.class);
		mIntent.putExtra("Type", type);
		mIntent.putExtra("msg", obj);
		app.startService(mIntent);
	}
	
	/**
	 * @descrption  退出登录接口
	 * @return void
	 */
	public void loginOut(UserInfo info){
		
		// The logout request is a bare chat carrying only the sender and app_info; isLogin is not
		// cleared here and changes only when the service broadcasts a state.
		if(info == null){
			return;
		}
		
		MessageChat item = new MessageChat();
	    item.senderId = info.user_name;
	    item.app_info = info.app_info;
		// A new Message is built here instead of obtainMessage, but it is routed the same way, to
		// case 3 of handleMessage.
		if(Looper.myLooper() == null){
			if(this.handler != null){
				Message msg = new Message();
				final Object[] obj = new Object[]{item};
				msg.obj = obj;
				msg.what = 3;
				this.handler.sendMessage(msg);
			}
		}else{
			asyncLoginOut(item);
		}
	}
	
	/**
	 * @descrption  退出登录接口
	 * @return void
	 */
	private void asyncLoginOut(MessageChat item) {
		sendCommand2Service(4 , item);
	}

	/**
	 * @descrption  socket链接状态
	 * @return boolean
	 */
	public boolean isLogin(){
		// This reflects the last broadcast state or the correction made in checkLogin, not a live
		// check of the socket.
		return isLogin;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Each case checks the array length it expects and casts the elements in the order in
		// which handlerLoginUser, handlerSendChatMsg and loginOut packed them.
		final Object[] obj = (Object[])msg.obj;
		switch (msg.what) {
			case 2:/** 登录 **/
			BnLog.d(TAG, "Async Login");
				if(obj != null && obj.length == 1){
					UserInfo info = (UserInfo)obj[0];
					asyncloginUser(info);
				}
				break;
				
			case 1:/** 发送消息 **/
			BnLog.d(TAG, "Async SendMsg");
				if(obj != null && obj.length == 2){
					MessageChat item = (MessageChat)obj[0];
					Object cachekey = obj[1];
					asyncSendChatMsg(item , cachekey);
				}
				break;
				
			case 3:/** 退出登录 **/
			BnLog.d(TAG, "Async LoginOut");
				if(obj != null && obj.length == 1){
					MessageChat item = (MessageChat)obj[0];
					asyncLoginOut(item);
				}
				break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	
	/**
	 * @param groupId 
	 * update 是否需要接收群组消息
	 */
	public void setIsReceiverGroupMsg(String groupId, boolean isReceiver){
		// The bean is sent only if checkLogin passes, which also makes sure info is non-null
		// before user_name is read. systemSetType 0 marks a setting for one group.
		if(checkLogin() == false){
			return;
		}
		
		String temp = info.user_name;
		MessageSystemSet bean = new MessageSystemSet();
		bean.groupName = groupId;
		bean.userName = temp;
		bean.isSet = isReceiver;
		bean.systemSetType = 0;
		if(bean.isValid()){
			sendCommand2Service(5 , bean);
		}
	}
	/**
	 * @param isReceiver
	 * update 是否接收所有群消息
	 */
	public void setIsReceiverAllGroupMsg(boolean isReceiver){
		if(checkLogin() == false){
			return;
		}
		
		String temp = info.user_name;
		MessageSystemSet bean = new MessageSystemSet();
		// The all-groups setting uses systemSetType 1 with a fixed literal group name, and it is
		// sent through the same command 5 as the per-group setting.
		bean.groupName = "123";
		bean.userName = temp;
		bean.isSet = isReceiver;
		bean.systemSetType = 1;
		if(bean.isValid()){
			sendCommand2Service(5 , bean);
		}
	}
	
	/**
	 * @param userList
	 * update 查询用户在线状态接口
	 */
	public void checkUserLoginState(List<String> userList){
		if(checkLogin() == false){
			return;
		}
		
		// The user names are packed into a UserStatePkg and sent as command 9. Results return as
		// broadcast 11 through handlerQueryUserRspCmd.
		UserStatePkg pkg = new UserStatePkg();
		pkg.userInfo = info;
		pkg.addStringUserStates2List(userList);
		if(pkg.isValid()){
			sendCommand2Service(9 , pkg);
		}
	}

	/**
	 * @param user_name
	 * @param type 关系类型
	 * update 设置非活动关系
	 */
	public void SetNonActiveRelation(String user_name, int type) {
		// The relation is recorded against the logged-in user and sent as command 7 only if the
		// bean validates.
		if(checkLogin() == false){
			return;
		}
		
		String temp = info.user_name;
		NoActivitySet noSet = new NoActivitySet();
		noSet.userName = temp;
		noSet.relation_type = type;
		noSet.relation_name = user_name;
		if(noSet.isValid()){
			sendCommand2Service(7 , noSet);
		}
	}
	
	/**
	 * @param messageid
	 * update 上报用户已读系统消息
	 */
	public void sendUserReadSysNotify(String messageid , String messageType){
		if(checkLogin() == false){
			return;
		}
		
		// The read report is command 13. The other side's confirmation returns as broadcast 16 to
		// onReceiveReadSystemNotify.
		UserReadSysNotify pkg = new UserReadSysNotify();
		pkg.userName = info.user_name;
		pkg.messageId = messageid;
		pkg.messageType = messageType;
		if(pkg.isValid()){
			sendCommand2Service(13, pkg);
		}
	}
	
	/**
	 * update 已读所有消息
	 */
	public void sendReadAllMessage(){
		// The held user is sent directly as the payload of command 14.
		if(checkLogin() == false || info == null || !info.isValid()){
			return;
		}
		sendCommand2Service(14, info);
	}
	
	/**
	 * update 公众号对话框全部已读
	 */
	public void sendSubScriptionReadAllMessage() {
		// This is like sendReadAllMessage, but uses command 19 for subscription dialogs.
		if(checkLogin() == false || info == null || !info.isValid()){
			return;
		}
		sendCommand2Service(19, info);
	}
	
	/**
	 * @param relation 关系方用户名
	 * @param delete_type 删除操作类型
	 * @param relaType 关系类型
	 * @param msg_id 消息ID
	 * update 删除历史信息
	 */
	public void deleteUserChatHistoryRecord(String relation,int delete_type, int relaType, String msg_id) {
		if(checkLogin() == false){
			return;
		}
		
		String temp = info.user_name;
		// The delete request carries the relation, the delete type and the message id, and is sent
		// as command 8 if the bean validates.
		DeleteHistoryMessage deleteInfo = new DeleteHistoryMessage();
		deleteInfo.relation_name = relation;
		deleteInfo.delete_type = delete_type;
		deleteInfo.userName = temp;
		deleteInfo.msg_id = msg_id;
		deleteInfo.relation_type = relaType;
		if(deleteInfo.isValid()){
			sendCommand2Service(8 , deleteInfo);
		}
	}
	
	/*
	 * update 更新用户实体中的token值
	 */
	public void modifyUserToken(String username, String newToken) {
		// Only the persisted user is changed; the in-memory info field keeps its old token until
		// it is reloaded from preferences.
		if(app == null){
			return;
		}
		
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(newToken)){
			return;
		}
		
		BaseInfo info = SharePrefrenceUtil.getBaseInfo(app);
		if(info != null && info instanceof UserInfo){
			UserInfo temp = (UserInfo) info;
			// The token is written only when the stored user name matches, so a token for another
			// account is ignored.
			if(!TextUtils.isEmpty(temp.user_name) && temp.user_name.equals(username)){
				temp.user_token = newToken;
				SharePrefrenceUtil.writeBaseInfo2XML(app, temp);
			}
		}
	}
	
	public void sendUserLog(){
		if(info == null || !info.isValid()){
			return;
		}
	}
	
	/**
	 * update 校验离线消息是否可靠
	 */
	public void CheckOfflineMsg(){
		// The offline check sends only the current user name, as command 12.
		if(!checkLogin()){
			return;
		}
		CheckOffLineMsgInfo msg = new CheckOffLineMsgInfo();
		msg.sendid = info.user_name;
		sendCommand2Service(12, msg);
	}

	/**
	 * @param notifyId
	 * update  强制已读被接收 -- 设备发送
	 */
	public void sendGroupForcedReadMsg(List<String> notifyId) {
		if(!checkLogin()){
			return;
		}
		
		// The message ids acknowledged by this device are sent as command 16; broadcast 18 later
		// returns the synced list.
		GroupForceRead gReadRsp = new GroupForceRead();
		gReadRsp.userName = info.user_name;
		gReadRsp.messageIds = notifyId;
		if(gReadRsp.isValid()){
			sendCommand2Service(16, gReadRsp);
		}
	}

	/**
	 * @param pushSertverType
	 * @param device_token
	 * update 发送推送设备token
	 */
	public void sendAndroidSendDeviceTokenMsg(int pushSertverType,String device_token) {
		if(!checkLogin()){
			return;
		}
		
		// The push service type and device token are sent as command 18 for the logged-in user.
		AndroidSendDeviceToken sendBean = new AndroidSendDeviceToken();
		sendBean.userName = info.user_name;
		sendBean.pushType = pushSertverType;
		sendBean.deviceToken = device_token;
		if(sendBean.isValid()){
			sendCommand2Service(18, sendBean);
		}
	}

	/**
	 * @param isActive
	 * update 发送应用活跃状态
	 */
	public void sendAndroidLeaveOrActive(boolean isActive) {
		if(!checkLogin()){
			return;
		}
		
		// The foreground or background state is sent as command 17 only while logged in.
		AndroidLeaveState state = new AndroidLeaveState();
		state.userName = info.user_name;
		state.isActive = isActive;
		if(state.isValid()){
			sendCommand2Service(17, state);
		}
	}
}
