package com.quadania.tw.socket;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.ServerRecvChatRspToRsp;
import com.braredex.chat.socket.Bean.SystemNotify;
import com.braredex.chat.socket.Bean.UserState;
import com.braredex.chat.socket.SHTChatSocketManager;
import com.quadania.component.at.AtManager;
import com.quadania.component.at.AtUtils;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.db.SdkCommandDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.AppCacheManager;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.view.ErrorUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketHelper {

    //即时通讯模块
    private static SHTChatSocketManager mManager;
    private static Context mContext;
    private static String mUserId;

    private static boolean isImHaveConnect = false;
    private static MessageOffLineCache mMessageOffLineCache;

    private static Map<String,String> mSessionRead = new HashMap<>();


    /**
     * 初始化即时通讯插件
     * @param context
     */
    private static void initIM(Context context){
        mManager = SHTChatSocketManager.getNewInstance(context);
        mMessageOffLineCache = MessageOffLineCache.getInstance();
        // The offline cache reports how many cached items it ran; the count is ignored and the
        // pending broadcasts are always flushed once per run.
        mMessageOffLineCache.setOnCacheExecListener(new OnCacheExecListener<Integer>() {
            @Override
            public void onExec(Integer count) {
                handleBroadcastMap();
            }
        });
        // The first-login flag has to reach the manager before the listener is attached and any
        // connect happens, so the first sync can use it.
        mManager.setVersionFirstLogin(SharedHelper.isFirstLogin(context));
        mManager.setOnSHTCHatSockerManagerLisenter(new SHTChatSocketManager.onSHTCHatSockerManagerLisenter() {

            @Override
            public void onReceiveSystemNotifyMsg(List<SystemNotify> sysMessages, boolean isOffLine) {
                LogUtils.d("TW_IM", "onReceiveSystemNotifyMsg --");
                ErrorUtil.newInstance().writeErrorLog("onReceiveSystemNotifyMsg 接收到系统消息:"+sysMessages.toString()+" ,isOffLine:" +isOffLine);
                if(mContext!=null){
                    if(isOffLine){
                        //离线状态开始拉取
                        Intent it = new Intent(MyBroadcastIntent.BROADCAST_GET_OFFLINE_MSG);
                        mContext.sendBroadcast(it);
                    }
                    new SyncSysNotifyHandleTask(isOffLine,false,sysMessages).executeNew();
                }
            }

            @Override
            public void onReceiveMessageChats(final List<MessageChat> chats, boolean isOffLine) {

                LogUtils.d("TW_IM", "onReceiveMessageChats --");
                ErrorUtil.newInstance().writeErrorLog("onReceiveMessageChats 接收到消息:"+chats.toString()+" ,isOffLine:" +isOffLine);
                if(mContext!=null){
                    if(isOffLine){
                        //离线状态开始拉取
                        Intent it = new Intent(MyBroadcastIntent.BROADCAST_GET_OFFLINE_MSG);
                        mContext.sendBroadcast(it);
                    }
                    new SyncChatMessageHandleTask(isOffLine,chats).executeNew();
                }
            }

            /**
             * 连接状态回调
             *
             * @param connectState
             */
            public void onConnectSocketState(int connectState) {
                LogUtils.d("TW_IM", "onConnectSocketState --");
                switch (connectState) {
                    case 1:
                        //已连接
                        LogUtils.e("TW_IM", "IM已连接");
                        isImHaveConnect = true;
                        MyApplication myApplication = MyApplication.getAppInstance();

                        // On every (re)connect the current foreground state and the push token are
                        // sent again, since the server side of a new connection starts without
                        // them.
                        sendAndroidLeaveOrActive(!myApplication.isBackground());
                        sendAndroidPushDeviceToken();
                        if(mContext != null){
                            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_CONNECT);
                            mContext.sendBroadcast(it);
                        }
                        break;
                    case 2:

                        //断开
                        LogUtils.e("TW_IM", "IM断开");

                        if(mContext != null){
                            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_DISCONNECT);
                            mContext.sendBroadcast(it);
                        }
                        break;
                    // Cases 3, 5 and 6 all end in the same logout broadcast; 3 and 5 carry the
                    // resource hint and 6 a fixed text. Only case 3 logs when the context is
                    // missing; 5 and 6 drop the event silently.
                    case 3:
                        LogUtils.e("TW_IM", "您的账号在其他设备登入，本地已断开");
                        if(mContext != null){
                            LoginModel login = MyApplication.getAppInstance().getMineModel(mContext);
                            if(login!=null){
                                ErrorUtil.newInstance().writeErrorLog("user id:"+login.getId()+"。 login out Im onConnectSocketState 3 RepeatLogin 提示退出登录");
                            }else {
                                ErrorUtil.newInstance().writeErrorLog("user null。 login out Im onConnectSocketState 3 RepeatLogin 提示退出登录");
                            }
                            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
                            it.putExtra("msg",mContext.getResources().getString(R.string.im_login_out_hint));
                            mContext.sendBroadcast(it);
                        }else {
                            LogUtils.e("TW_IM", "context 为空，未发送注销通知");
                        }


                        break;
                    case 4:
                        break;
                    case 5:
                        LogUtils.e("TW_IM", "您的账号在其他设备登入,请重新登录");
                        if(mContext != null){
                            LoginModel login = MyApplication.getAppInstance().getMineModel(mContext);
                            if(login!=null){
                                ErrorUtil.newInstance().writeErrorLog("user id:"+login.getId()+"。 login out Im onConnectSocketState 5 TokenError 提示退出登录");
                            }else {
                                ErrorUtil.newInstance().writeErrorLog("user null。 login out Im onConnectSocketState 5 TokenError 提示退出登录");
                            }
                            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
                            it.putExtra("msg",mContext.getResources().getString(R.string.im_login_out_hint));
                            mContext.sendBroadcast(it);
                        }
                        break;
                    case 6:
                        if(mContext != null){
                            LoginModel login = MyApplication.getAppInstance().getMineModel(mContext);
                            if(login!=null){
                                ErrorUtil.newInstance().writeErrorLog("user id:"+login.getId()+"。 login out Im onConnectSocketState 6 TokenUpdatePwdError 提示退出登录");
                            }else {
                                ErrorUtil.newInstance().writeErrorLog("user null。 login out Im onConnectSocketState 6 TokenUpdatePwdError 提示退出登录");
                            }
                            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
                            it.putExtra("msg","本次登录失效,请重新登录");
                            mContext.sendBroadcast(it);
                        }

                        //登录失效,请重新登录
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onQueryUsersStateInfo(List<UserState> list) {
            }

            /**
             * 即时通讯本地调用SendMsg的时候，返回的调用结果：code值有
             1：不是好友
             2：系统内部错误
             3：不是群成员
             4：消息发送失败
             5.消息发送成功
             7.接收方不存在
             8.未登录
             9.发送的文件不存在
             * @param code
             * @param messageChat
             * @param obj
             */
            public void onCallBackSendMsg(int code,final MessageChat messageChat, Object obj) {
                switch (code) {
                    case 1:
                        //不是好友
                        LogUtils.e("TW_IM", "code : NOT_FRIEND");
                        onLocalCallbackSendMsg(messageChat,obj,false,false,"1");
                        break;
                    case 2:
                        //系统内部错误
                        LogUtils.e("TW_IM", "code : SYS_BUG");
                        onLocalCallbackSendMsg(messageChat,obj,false,false,"2");
                        break;
                    case 3:
                        LogUtils.e("TW_IM", "code : NOT_GROUP_MEMBER");
                        onLocalCallbackSendMsg(messageChat,obj,false,false,"3");
                        LogUtils.d("TW_IM", "NOT_GROUP_MEMBER -> httpSyncToIM : groupId(" + messageChat.receiverId + ")");
                        // A "not a group member" reply triggers a group resync over HTTP; only a
                        // result of "0" removes the local group. Without a ChatMessageModel in obj
                        // nothing is resynced.
                        if(obj!=null){
                            final ChatMessageModel model = (ChatMessageModel) obj;
                            HttpDataHelper.httpSyncGroup2IM(true, new HttpDataHelper.HttpGetDataResponseListener() {
                                @Override
                                public void getData(JSONObject data) {
                                    if(data!=null){
                                        String result = data.optString("result");
                                        if("0".equals(result)){
                                            dealDeleteGroup(model.getSessionId());
                                        }
                                    }
                                }
                            },mContext,mUserId,model.getSessionId());
                        }
                        break;
                    case 4:
                        LogUtils.e("TW_IM", "code : FailureSendMsg");
                        // The fourth argument is true only for send failure, not logged in and
                        // missing file (codes 4, 8, 9); the other failures pass false. The status
                        // string passed on is not always the SDK code, e.g. success 5 becomes "0"
                        // and receiver missing 7 becomes "5".
                        onLocalCallbackSendMsg(messageChat,obj,false,true,"4");
                        break;
                    case 5:
                        LogUtils.d("TW_IM", "code : SuccessSendMSg");
                        onLocalCallbackSendMsg(messageChat,obj,true,false,"0");
                        break;
                    case 6:
                        break;
                    case 7:
                        LogUtils.e("TW_IM", "code : RECEIVER_NOT_EXIST");
                        //接收方不存在
                        onLocalCallbackSendMsg(messageChat,obj,false,false,"5");
                        if (obj!=null&&mContext!=null) {
                            ChatMessageModel model = (ChatMessageModel) obj;
                            String id = model.getSessionId();
                            Intent it = new Intent(MyBroadcastIntent.BROADCAST_CHAT_USER_NOT_EXIST);
                            it.putExtra("id", id);
                            mContext.sendBroadcast(it);
                        }
                        break;
                    case 8:
                        LogUtils.e("TW_IM", "code : UnLogin");
                        //未登录
                        onLocalCallbackSendMsg(messageChat,obj,false,true,"8");
                        break;
                    case 9:
                        LogUtils.e("TW_IM", "code : FileNoExists");
                        //发送文件不存在
                        onLocalCallbackSendMsg(messageChat,obj,false,true,"9");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDuplicatedLoginNotify(int loginType, String msg, int webLoginState) {
                // -1 means the web login state did not change, so no broadcast is sent. States 0
                // and 1 are sent as false and 2 and 3 as true; any other value still sends the
                // intent with no "state" extra. mContext is used here without a null check.
                if(webLoginState!=-1){
                    Intent it = new Intent(MyBroadcastIntent.BROADCAST_WEB_STATE);
                    switch (webLoginState){
                        case 0:
                        case 1:
                            it.putExtra("state",false);
                            break;
                        case 2:
                        case 3:
                            it.putExtra("state",true);
                            break;
                    }
                    mContext.sendBroadcast(it);
                }
            }

            @Override
            public void onSyncRecvChatState(MessageChat messageChat, int type) {
                ErrorUtil.newInstance().writeErrorLog("onSyncRecvChatState 同步已读状态:"+messageChat.toString()+" ,type:"+type);
                // Only type 3 is handled as a read sync; every other type is just written to the
                // error log.
                if(type == 3 && mContext != null){
                    LogUtils.d("TW_IM","onSyncRecvChatState : "+messageChat.toString());
                    String sessionId;
                    int sessionType;
                    int notifType;
                    Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
                    // Every non-single chat type, including SYSTEM, is treated as a group here:
                    // session type 5, broadcast type "8", notification kind 1.
                    if(messageChat.chatType == MessageChat.ChatType.Single){
                        // In a single chat the peer is whichever side is not the current user, so
                        // a read sync for a message this user sent files under the receiver's
                        // session. This dereferences mUserId, so it must be set before any sync
                        // arrives.
                        if(mUserId.equals(messageChat.senderId)){
                            sessionId = messageChat.receiverId;
                        }else {
                            sessionId = messageChat.senderId;
                        }
                        //单聊
                        it.putExtra("type", "7");
                        it.putExtra("id", sessionId);
                        sessionType = 4;
                        notifType = 0;
                    }else{
                        sessionId = messageChat.receiverId;
                        it.putExtra("type", "8");
                        it.putExtra("id", sessionId);
                        sessionType = 5;
                        notifType = 1;
                    }
                    //缓存最新已读ID
                    String msgId = mSessionRead.get(sessionId);
                    // Keeps only the greatest read msgId per session, compared as strings, so a
                    // later sync carrying an older id never moves the cached mark back. With ids
                    // of differing length, string order may differ from numeric order, e.g. "9"
                    // sorts after "10".
                    if(TextUtils.isEmpty(msgId) || messageChat.msgId.compareTo(msgId) > 0){
                        mSessionRead.put(sessionId,messageChat.msgId);
                    }
                    //数据库读状态修改
                    MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
                    messageDBHelper.openDatabase();
                    messageDBHelper.readMessageFront(sessionType ,sessionId,messageChat.msgId);
                    messageDBHelper.closeDatabase();
                    mContext.sendBroadcast(it);

                    String typeId = NotificationHelper.getTypeId(sessionId, notifType);
                    // The notification is cleared only when its type id matches the session just
                    // read, so a notification for another chat stays visible.
                    if(typeId.equals(NotificationHelper.lastNotifId)){
                        //如果和通知中提示的ID一样，就清除通知
                        NotificationHelper.clear(mContext);
                    }
                }
            }

            @Override
            public void onReceiptMessageBack(int state, String msgId, String originalReceiver) {
                onLocalCallBackReceiptMsg(state,msgId,originalReceiver);
            }

            @Override
            public void onServerRecvChatRspToRsp(ServerRecvChatRspToRsp state) {
                //由服务器发送处理之后的消息
                SdkCommandDBHelper.removeSdkCommand(mContext,state.original_read_sender,state.msgResponseType+"",state.recvType+"");
                LogUtils.d(state.toString());
            }

            @Override
            public void onSyncNonActiveRelation(MessageChat messageChat) {
                ErrorUtil.newInstance().writeErrorLog("onSyncNonActiveRelation 同步删除会话记录:"+messageChat.toString());
                LogUtils.d("onSyncNonActiveRelation 同步删除会话记录:"+messageChat.toString());
                //删除会话列表
                int sessionType = -1;
                String userId = messageChat.receiverId;
                MSessionKey key = new MSessionKey();
                key.setSessionId(userId);
                // Session type pairs used across this listener: single 4 or "7", group 5 or "8",
                // task 6 or "5", system 8 or "6".
                if(messageChat.chatType == MessageChat.ChatType.Single){
                    sessionType = 4;
                    // Unpinning is requested before the local delete so a removed chat does not
                    // stay pinned on the server; the fourth flag is true only for groups.
                    HttpDataHelper.httpSetOrCancelChatTop(mContext,true,false,false,false,userId,null);
                    key.setSessionType("7");
                }else if(messageChat.chatType == MessageChat.ChatType.Group){
                    sessionType = 5;
                    HttpDataHelper.httpSetOrCancelChatTop(mContext,true,false,true,false,userId,null);
                    key.setSessionType("8");
                }else if(messageChat.chatType == MessageChat.ChatType.SYSTEM){
                    String id = messageChat.receiverId;
                    if("SYSTEM".equals(id)){
                        sessionType = 8;
                        key.setSessionType("6");
                    }else if("TASK".equals(id)){
                        sessionType = 6;
                        key.setSessionType("5");
                    }
                }
                MessageDBHelper messageDb = MessageDBHelper.getInstance();
                messageDb.openDatabase();
                messageDb.deleteMessage(mContext,mUserId,sessionType,userId);
                messageDb.closeDatabase();
                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                sessionDBHelper.openDatabase();
                sessionDBHelper.deleteSession(key);
                sessionDBHelper.closeDatabase();
                Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_SESSION);
                intent.putExtra("id",userId);
                intent.putExtra("type", key.getSessionType());
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onSyncDelChatRecord(MessageChat messageChat) {
                ErrorUtil.newInstance().writeErrorLog("onSyncDelChatRecord 同步删除一条聊天记录:"+messageChat.toString());
                LogUtils.d("onSyncDelChatRecord 同步删除一条聊天记录:"+messageChat.toString());
                //删除一条聊天记录
                int deleteType = -1;
                String userId = messageChat.receiverId;
                MSessionKey key = new MSessionKey();
                key.setSessionId(userId);
                if(messageChat.chatType == MessageChat.ChatType.Single){
                    deleteType = 1;
                    key.setSessionType("7");
                }else if(messageChat.chatType == MessageChat.ChatType.Group){
                    deleteType = 2;
                    key.setSessionType("8");
                }else if(messageChat.chatType == MessageChat.ChatType.SYSTEM){
                    String id = messageChat.receiverId;
                    deleteType = 3;
                    if("SYSTEM".equals(id)){
                        key.setSessionType("6");
                    }else if("TASK".equals(id)){
                        key.setSessionType("5");
                    }
                }
                MessageHelper.syncDeleteHistoryMessage(mContext,messageChat.receiverId,1,deleteType,messageChat.msgId);


                Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_MESSAGE);
                intent.putExtra("id",messageChat.receiverId);
                intent.putExtra("msgId",messageChat.msgId);
                mContext.sendBroadcast(intent);
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            @Override
            public void onReceiveReadSystemNotify(String messageId, String messageType) {
                ErrorUtil.newInstance().writeErrorLog("onReceiveReadSystemNotify 同步系统消息已读:"+messageId+","+messageType);
                LogUtils.d("TW_IM","onReceiveReadSystemNotify 同步系统消息已读:"+messageId+","+messageType);
                //同步系统消息以及任务消息读状态
                int sessionType = -1;
                Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
                if("SYSTEM".equals(messageType)){
                    sessionType = 8;
                    it.putExtra("type", "6");
                }else if("TASK".equals(messageType)){
                    sessionType = 6;
                    it.putExtra("type", "5");
                }
                // A messageType other than "SYSTEM" or "TASK" is ignored, with no database write
                // and no broadcast.
                if(sessionType!=-1){
                    MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
                    messageDBHelper.openDatabase();
                    // A null session id marks read the system or task messages up to messageId,
                    // since those sessions are keyed by type alone.
                    messageDBHelper.readMessageFront(sessionType ,null,messageId);
                    messageDBHelper.closeDatabase();
                    mContext.sendBroadcast(it);
                }
            }

            @Override
            public void onGroupForcedReadMsg(List<MessageChat> list) {
                // list.toString() is called before the null check below, so a null list throws
                // here rather than returning.
                ErrorUtil.newInstance().writeErrorLog("onGroupForcedReadMsg list:"+list.toString());
                LogUtils.d("model:"+list.toString());
                if(list == null || list.isEmpty()){
                    return;
                }
                List<ChatMessageModel> models = messageChat2MessageModel(list);
                for (ChatMessageModel model:models) {
                    String ids = AtUtils.getAtIds(model.getContent());
                    // Content with @ ids is kept only when it mentions this user and is not on the
                    // deleted-forced-read list, so a read that synced before this message arrived
                    // is not brought back. Content without @ ids is parsed as JSON instead; parse
                    // errors are only printed and the loop goes on.
                    if(!TextUtils.isEmpty(ids)){
                        //@消息,判断是否是@我的消息
                        if(AtManager.getInstance().hasAtMe(model.getForcedReadFlag(),model.getForcedReadObject(),model.getSenderId(), mUserId)){
                            //是@我的消息，记录数据库
                            GroupAtModel atModel = new GroupAtModel(model);
                            //删除的缓存列表中有该条记录则不需要在做插入
                            if(!AppCacheManager.getInstance().isDeleteForcedRead(atModel.getMessageId())){
                                AtDBHelper atDBHelper = AtDBHelper.getInstance();
                                atDBHelper.openDatabase();
                                atDBHelper.updateOrInsertAtModel(atModel);
                                atDBHelper.closeDatabase();
                            }
                        }
                    }else{
                        try {
                            initAtMessage(new JSONObject(model.getContent()),model.getMessageId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The cast assumes the SDK delivers a LinkedList; any other List type throws
                // ClassCastException here, after the database work above is done.
                groupForcedReadMessageReceipt(false,(LinkedList<MessageChat>)list);
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            @Override
            public void onSyncGroupForcedReadMsg(List<String> deleteList) {
                ErrorUtil.newInstance().writeErrorLog("onSyncGroupForcedReadMsg 同步强制阅读已读:"+deleteList.toString());
                // The deleted ids are cached before the rows are removed so that forced-read
                // messages arriving later with these ids are not inserted again.
                AppCacheManager.getInstance().addDeleteForcedReadList(new ArrayList<String>(deleteList));
                AtDBHelper atDBHelper = AtDBHelper.getInstance();
                atDBHelper.openDatabase();
                atDBHelper.deleteAt(deleteList);
                atDBHelper.closeDatabase();
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            @Override
            public void onSyncSubScriptionReadMsg(MessageChat messageChat) {
                ErrorUtil.newInstance().writeErrorLog("onSyncSubScriptionReadMsg 同步订阅号壳子已读:"+messageChat.toString());
                //数据库设置已读
                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                sessionDBHelper.openDatabase();
                // The subscription shell session is reached through its fixed key and its unread
                // count is reset to 0.
                sessionDBHelper.updateSessionRead(new MSessionKey("654321",null),0L);
                sessionDBHelper.closeDatabase();
                //刷新当前界面
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            @Override
            public void onSyncSystemMsgDelete(String messageId) {
                ErrorUtil.newInstance().writeErrorLog("onSyncSystemMsgDelete 同步删除系统消息:"+messageId);
                LogUtils.i("onSyncSystemMsgDelete :"+messageId);
                MSessionKey key = new MSessionKey("6","");
                MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
                messageDBHelper.openDatabase();
                // The message is deleted first so that the unread count and last message below
                // reflect what remains.
                messageDBHelper.getSysDao().deleteMessage(null,null,3,messageId);

                long nReadCount = messageDBHelper.getNoReadNumBySession(key);
                MessageBase message = messageDBHelper.getLastMessageBySessionKey(key);
                messageDBHelper.closeDatabase();

                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                sessionDBHelper.openDatabase();
                SessionModel sessionModel = sessionDBHelper.getSessionModelBySessionKey(key);
                if(sessionModel!=null){
                    // If no system message is left, the session preview is emptied. Otherwise the
                    // old preview stays even if it showed the deleted message. The unread count is
                    // refreshed either way.
                    if(message == null){
                        sessionModel.setContent("");
                    }
                    sessionModel.setNoReadCnt(nReadCount);
                    sessionDBHelper.updateMessageSession(sessionModel);
                }
                sessionDBHelper.closeDatabase();
                Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_MESSAGE);
                intent.putExtra("msgId",messageId);
                mContext.sendBroadcast(intent);
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            @Override
            public void onSyncAuthenticationMsgRead() {
                MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
                messageDBHelper.openDatabase();
                // Authentication messages share session type 10; all of them are marked read, and
                // the read broadcast goes out only if the session row actually changed.
                messageDBHelper.getSysDao().readMessage(mContext,mUserId,10,null);
                messageDBHelper.closeDatabase();
                MSessionKey key = new MSessionKey("10",null);
                boolean isRead = MessageHelper.readSession(mContext,key);
                if(isRead){
                    Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
                    it.putExtra("type", "10");
                    mContext.sendBroadcast(it);//同步
                }
            }
        });
    }



}
