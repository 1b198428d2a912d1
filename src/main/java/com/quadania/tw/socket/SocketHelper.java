/*
 * Routes instant-messaging traffic between the app and a static SHTChatSocketManager. initIMConfig
 * builds the IM configuration, the audio factory and the manager, and registers the single
 * listener that receives all inbound traffic. initSocketHelper then stores the context and user id
 * and logs in; loginIn calls mManager without a null check, so initIMConfig must run first.
 * Inbound chats and system notices are converted, stored in local databases and notified, and the
 * UI broadcasts they cause are merged in mBroadcastMap until handleBroadcastMap sends them.
 * Outgoing messages run as MessageQueueManager workers tracked in mMessageReSendMap. Read, delete
 * and receipt commands are stored as SdkCommandModel rows before they reach the manager.
 */
package com.quadania.tw.socket;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Bean.SystemNotify;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Protocol.Tool.ProtobufTool;
import com.braredex.chat.socket.SHTChatSocketManager;
import com.braredex.chat.socket.SHTInitConfigue;
import com.braredex.chat.socket.Util.SocketConst;
import com.quadania.tw.GlobalConfig;
import com.quadania.tw.MyApplication;
import com.quadania.tw.db.SdkCommandDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MsgSendLogModel;
import com.quadania.tw.model.SdkCommandModel;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StorageUtils;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import android.content.Intent;
import com.braredex.chat.socket.Bean.ServerRecvChatRspToRsp;
import com.braredex.chat.socket.Bean.UserState;
import com.quadania.component.at.AtManager;
import com.quadania.component.at.AtUtils;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.AppCacheManager;
import com.quadania.tw.view.ErrorUtil;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import com.quadania.tw.utils.StringUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import com.google.gson.reflect.TypeToken;
import com.braredex.chat.socket.Error.GatherUserLog;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.db.BreakPointDBHelper;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.BreakPointModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.FileUtils;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import org.json.JSONArray;
import com.quadania.tw.model.CardFile;
import com.quadania.tw.model.CardMix;
import com.quadania.tw.model.CardReportDemand;
import com.quadania.tw.model.CardSignDemand;
import com.quadania.tw.model.CardSquare;
import com.quadania.tw.model.CardTask;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.ChatSysCardModel;
import com.quadania.tw.model.RadarModel;
import com.google.gson.JsonSyntaxException;
import com.quadania.tw.helper.GroupCommonSharedHelper;
import com.quadania.tw.helper.NewFriendSharedHelper;
import com.quadania.tw.persistent.SquareRemindDBHelper;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.PermissionUtils;
import android.widget.Toast;
import com.quadania.tw.helper.VerifyMessageSharedHelper;
import com.quadania.tw.model.MassMessageModel;
import com.quadania.tw.persistent.cache.MemberGroupCache;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;
import com.braredex.chat.socket.Bean.Interface.onUploadStreamEventLisenter;
import com.braredex.chat.socket.Bean.PushText;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.quadania.tw.model.message.MessageProgressEvent;
import com.quadania.tw.utils.BitmapSize;
import com.quadania.tw.utils.BitmapUtils;
import de.greenrobot.event.EventBus;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * socket消息处理
 */
public class SocketHelper {
    /**
     * Built by initIMConfig and reused by changeChatEnviroment. It stays null until initIMConfig
     * has run, which is why changeChatEnviroment checks it before use.
     */
    private static SHTInitConfigue mIMInitConfigue;// IM服务器裝置
    //即时通讯模块
    private static SHTChatSocketManager mManager;// IM具体执行类
    /**
     * Read only by insertMassMassage, which compares it with
     * NotificationHelper.getTypeId(systemId, TYPE_MASS) and skips the system-message notification
     * on a match. Nothing in this class assigns it.
     */
    public static String mSystemId;// 系统用户Id
    // 当前的viewID
    public static String mChatId;// 聊天用户Id
    /**
     * Compared with getTypeId(taskId, TYPE_TASK) in insertTaskMessage and deleteTask, where a
     * match skips the task notification. mChatId plays the same role for private and group chats
     * in sendNotification and insertSysMessage. This class only reads both fields.
     */
    public static String mTaskId;// 任务用户Id
    /**
     * Log tag used by the init and login messages. Most other log calls in this class pass the
     * same text as a literal.
     */
    private final static String TAG = "TW_IM";
    /**
     * A HashSet, so registering the same handler object twice keeps one entry. It is created by
     * initSocketHelper or lazily by register and emptied by close. It is iterated for every send
     * result, receipt result and received message.
     */
    private static Set<ISocketHandler> socketList;// IM返回数据，事件处理
    /**
     * Starts true and is set false by initSocketHelper. While it is true, onLocalCallbackSendMsg
     * drops send results without updating anything, and checkClosed reports the helper as closed.
     */
    private static boolean close = true;
    /**
     * Offline batches post their message counts here from the handle tasks' onPostExecute. The
     * listener attached in initIM then flushes mBroadcastMap.
     */
    private static MessageOffLineCache mMessageOffLineCache;// 离线消息缓存
    // 待发送的广播
    private static Map<String, Bundle> mBroadcastMap = new HashMap<String, Bundle>();
    /**
     * 120000 ms, public so other classes can read it. onLocalCallbackSendMsg and
     * checkMessageIsSending write the same two minutes inline instead of reading this constant.
     */
    public final static long MESSAGE_RESEND_DURATIOIN = 2 * 60 * 1000L; // 一般2分钟后谈话消息发送超时
    /**
     * 3000 ms. The retry timer in onLocalCallbackSendMsg uses the same delay written inline.
     */
    private final static long MESSAGE_RESEND_GAP = 3 * 1000L; // 默认消息重排间隔3s
    /**
     * Created and initialised by initAudioFactory; each initIMConfig call replaces it.
     */
    private static AudioFactory mAudioFactoy; // 语音操作类

    /**
     * Set true when the connect callback reports state 1. Nothing in this class sets it back to
     * false, so after the first connection it reads true even across later disconnects.
     */
    private static boolean isImHaveConnect;
    //图片上传的进度
    private static Map<String, Integer> mImageUploadProgressMap = new HashMap<String, Integer>();// 保存imageUploadId与进度
    /**
     * Supplies package info for the login version and the logged-in LoginModel. Set by
     * initSocketHelper; loginIn and sendOkReadSubScriptionMessage use it without a null check.
     */
    private static MyApplication mApp;
    private static Context mContext;
    /** 当前人的Id **/
    private static String mUserId;
    /**
     * Maps a session id to the highest msgId the server has reported as read for it. The ids are
     * compared as strings. Filled by onSyncRecvChatState and read by initChatMessageReadOffline to
     * mark incoming chats as already read.
     */
    private static Map<String, String> mSessionRead = new HashMap<String, String>();// 保存最后一条已读消息,key是sessionId，value是msgId
    //正在发送的消息记录
    private static Map<String, MsgSendLogModel> mMessageReSendMap = new HashMap<String, MsgSendLogModel>();// 待重发消息
    /**
     * Sent as UserInfo.app_info on both login and logout.
     */
    private final static int TW_APP_INFO = 1; // tw客户端应用Id
    /**
     * Copied into UserInfo.auto_login on every loginIn. It is public, so callers can change it
     * before a login.
     */
    public static boolean isAutoLogin = true;

    /**
     * Replaces the handler set, which drops handlers registered earlier, and clears the closed
     * flag before the user id is checked. With an empty id the context and app are still stored
     * but no login happens. The non-empty path relies on initIMConfig having created mManager,
     * because loginIn calls it directly.
     */
    public static void initSocketHelper(Context context, MyApplication app, String userId) {
        socketList = new HashSet<ISocketHandler>();
        close = false;
        mContext = context;
        mUserId = userId;
        mApp = app;
        if (TextUtils.isEmpty(mUserId)) {
            LogUtils.i(TAG, "userId不得为空");
            return;
        }
        loginIn();
    }

    /**
     * True once initSocketHelper has stored a context; close does not clear it.
     */
    public static boolean checkContextExist() {
        return mContext == null ? false : true;
    }

    /**
     * True after close() or while the manager reports no login. mManager is dereferenced directly,
     * so calling this before initIMConfig throws a NullPointerException; isLogined is the
     * null-tolerant variant.
     */
    public static boolean checkClosed() {
        return close || !mManager.isLogin();
    }

    public static boolean isImHaveConnect() {
        return isImHaveConnect;
    }

    /**
     * The flag is set before logout, so send results that arrive during or after logout are
     * ignored by onLocalCallbackSendMsg. mManager itself is kept, so a later initSocketHelper can
     * log in again on the same manager.
     */
    public static void close() {
        close = true;
        loginOut();
        if (socketList != null) {
            socketList.clear();
        }
    }

    /**
     * Forwards to the manager; it is a no-op before initIMConfig has created one.
     */
    public static void setNonActiveRelation(String otherid, int type) {
        if (mManager != null) {
            mManager.SetNonActiveRelation(otherid, type);
        }
    }

    /**
     * A first call stores an SdkCommandModel of type "10", keyed by serial, with dataJson
     * "id,deleteType,type,serial" (for example "g7,1,2,s9"). A call with isResend true skips
     * storing and only sends again. The manager call needs initIMConfig but not a login check.
     */
    public static void deleteHistoryMessage(boolean isResend, String id,
                                            int deleteType, int type, String serial) {
        if (!isResend) {
            SdkCommandModel commandModel = new SdkCommandModel();
            commandModel.setId(serial);
            commandModel.setType("10");
            commandModel.setDataJson(id + "," + deleteType + "," + type + ","
                    + serial);
            SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
        }
        if (mManager != null) {
            LogUtils.d(TAG, "deleteHistoryMessage " + serial);
            mManager.deleteUserChatHistoryRecord(id, deleteType, type, serial);
        }
    }

    /**
     * The device type is 1 when SharedHelper holds no push token and 2 when it holds one; an empty
     * string stands in for a missing token. The connect callback calls this on every state 1.
     */
    public static void sendAndroidPushDeviceToken() {
        if (mManager != null) {
            String deviceToken = SharedHelper.getHuaweiPushToken(mContext);
            int deviceType = TextUtils.isEmpty(deviceToken) ? 1 : 2;
            mManager.sendAndroidSendDeviceTokenMsg(deviceType, TextUtils.isEmpty(deviceToken) ? "" : deviceToken);
        }
    }

    /**
     * A first call stores command type "1", keyed by the original sender, with dataJson
     * "type,msgId" and recvType 3. onServerRecvChatRspToRsp later removes stored commands by
     * sender, response type and recvType.
     */
    public static void sendOKReadSingleMessage(boolean isResend, int type,
                                               String msgId, String oriSender) {
        if (!isResend) {
            SdkCommandModel commandModel = new SdkCommandModel();
            commandModel.setId(oriSender);
            commandModel.setType("1");
            commandModel.setDataJson(type + "," + msgId);
            commandModel.setRecvType(3);
            SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
        }
        if (mManager != null) {
            LogUtils.d(TAG, "sendOKReadSingleMessage " + msgId);
            mManager.sendOKReadSingleMessage2Server(type, msgId, oriSender);
        }
    }

    /**
     * A first call stores command type "3" under the fixed id "SystemMessage" with dataJson
     * "type,msgId"; no recvType is set, unlike the chat read commands. The manager receives msgId
     * before type, the reverse of this method's parameter order.
     */
    public static void sendOKReadSysMessage(boolean isResend, String type,
                                            String msgId) {
        if (!isResend) {
            SdkCommandModel commandModel = new SdkCommandModel();
            commandModel.setId("SystemMessage");
            commandModel.setType("3");
            commandModel.setDataJson(type + "," + msgId);
            SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
        }
        if (mManager != null) {
            LogUtils.d(TAG, "sendOKReadSystemMessage " + msgId);
            mManager.sendUserReadSysNotify(msgId, type);
        }
    }

    /**
     * Storing happens only on a first call with a non-empty list. The command is type "7", keyed
     * by ProtobufTool.getGFMsgIds of the ids, with the ids as a JSON array. The manager is still
     * called for a null or empty list.
     */
    public static void sendGroupForcedReadMessage(boolean isResend,
                                                  List<String> groupChatMessageIds) {
        if (groupChatMessageIds != null && !groupChatMessageIds.isEmpty() && !isResend) {
            String msgId = ProtobufTool.getGFMsgIds(groupChatMessageIds);
            SdkCommandModel commandModel = new SdkCommandModel();
            commandModel.setId(msgId);
            commandModel.setType("7");
            commandModel.setDataJson(new Gson().toJson(groupChatMessageIds));
            SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
        }
        if (mManager != null) {
            mManager.sendGroupForcedReadMsg(groupChatMessageIds);
        }
    }

    /**
     * Unlike the per-message read calls, nothing is stored locally first, so a failed send is not
     * kept for replay.
     */
    public static void sendReadAllSubscriptionMessage() {
        if (mManager != null) {
            LogUtils.d(TAG, "sendSubScriptionReadAllMessage ");
            mManager.sendSubScriptionReadAllMessage();
        }
    }

    /**
     * Same shape as sendReadAllSubscriptionMessage: a direct manager call with no stored command.
     */
    public static void sendReadAllMessage() {
        if (mManager != null) {
            LogUtils.d(TAG, "sendReadAllMessage ");
            mManager.sendReadAllMessage();
        }
    }

    /**
     * A first call stores command type "2", keyed by the group id, with dataJson
     * "type,msgId,oriSender" and recvType 3.
     */
    public static void sendOKReadGroupMessage(boolean isResend, int type,
                                              String msgId, String oriSender, String groupId) {
        if (!isResend) {
            SdkCommandModel commandModel = new SdkCommandModel();
            commandModel.setId(groupId);
            commandModel.setType("2");
            commandModel.setDataJson(type + "," + msgId + "," + oriSender);
            commandModel.setRecvType(3);
            SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
        }

        if (mManager != null) {
            LogUtils.d(TAG, "sendOKReadGroupMessage " + msgId);
            mManager.sendOKReadGroupMessage2Server(type, msgId, oriSender,
                    groupId);
        }
    }

    /**
     * The login model is read before the isResend check, so mApp must be set even on a resend. The
     * command is type "9", keyed by the user's own id, with recvType 2. It is skipped when no
     * login model exists, while the manager call still happens.
     */
    public static void sendOkReadSubScriptionMessage(boolean isResend,
                                                     String msgId) {
        LoginModel loginModel = mApp.getMineModel(mContext);
        if (!isResend && loginModel != null) {
            SdkCommandModel commandModel = new SdkCommandModel();
            commandModel.setId(loginModel.getId());
            commandModel.setType("9");
            commandModel.setDataJson(msgId);
            commandModel.setRecvType(2);
            SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
        }
        if (mManager != null) {
            LogUtils.d(TAG, "sendOkReadSubScriptionMessage2Server " + msgId);
            mManager.sendOkReadSubScriptionMessage2Server(msgId);
        }
    }

    /**
     * Returns false instead of throwing when initIMConfig has not created a manager yet.
     */
    public static boolean isLogined() {
        return mManager == null ? false : mManager.isLogin();
    }

    /**
     * Unlike loginIn, no UserInfo is built here; the manager is asked to log in again on its own.
     */
    public static void reLogin() {
        if (mManager != null) {
            mManager.reloginUser();
        }
    }

    /**
     * Builds UserInfo from the app's version name and the LoginModel's id and IM token, then logs
     * in. The LoginModel is used without a null check, so a logged-in model must exist.
     */
    public static void loginIn() {
        PackageManager manager = mApp.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mApp.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A NameNotFoundException is only printed; info stays null, no login is attempted and the
        // caller gets no signal.
        if (info != null) {
            UserInfo userInfo = new UserInfo();
            LoginModel model = mApp.getMineModel(mContext);
            userInfo.app_info = TW_APP_INFO;
            userInfo.app_version = info.versionName;
            userInfo.user_name = model.getId();
            userInfo.user_token = model.getImToken();
            userInfo.auto_login = isAutoLogin;
            mManager.loginUser(userInfo);
            LogUtils.i(TAG, "IM 登录Id : " + model.getId());
        }

    }

    /**
     * Logout sends only the app id and the user id stored by initSocketHelper, with no token or
     * version. It is a no-op before initIMConfig.
     */
    public static void loginOut() {
        if (mManager != null) {
            LogUtils.i(TAG, "IM 登出Id : " + mUserId);
            UserInfo userInfo = new UserInfo();
            userInfo.app_info = TW_APP_INFO;
            userInfo.user_name = mUserId;
            mManager.loginOut(userInfo);
        }
    }

    /**
     * The set is created lazily, so handlers can register before initSocketHelper; a later
     * initSocketHelper call replaces the set and drops them.
     */
    public static void register(ISocketHandler socketHandler) {
        if (socketList == null) {
            socketList = new HashSet<ISocketHandler>();
        }
        socketList.add(socketHandler);
    }

    /**
     * A null handler or a set that was never created is ignored.
     */
    public static void unRegister(ISocketHandler socketHandler) {
        if (socketHandler != null && socketList != null) {
            socketList.remove(socketHandler);
        }
    }

    /**
     * Marks chats the server already reported as read. The session is the other party for single
     * chats (the receiver when the user sent it, else the sender) and receiverId for groups. With
     * "0050" cached and an incoming msgId "0049", compareTo returns a value of at least 0, so
     * syncRespType becomes 3. messageChat2MessageModel later turns that into read=1 for received
     * messages. Other chat types are left untouched.
     */
    public static void initChatMessageReadOffline(List<MessageChat> arrays) {
        if (arrays != null && !arrays.isEmpty()) {
            for (MessageChat item : arrays) {
                if (item.chatType == MessageChat.ChatType.Single
                        || item.chatType == MessageChat.ChatType.Group) {
                    String sessionId = item.chatType == MessageChat.ChatType.Single ? mUserId.equals(item.senderId) ? item.receiverId : item.senderId
                            : item.receiverId;
                    String lastMessageId = mSessionRead.get(sessionId);
                    if (!TextUtils.isEmpty(lastMessageId)
                            && lastMessageId.compareTo(item.msgId) >= 0) {
                        item.syncRespType = 3;
                    }
                }
            }
        }
    }

    /**
     * Only the first element's msgResponseType selects the stored command: 1 gives type "1" keyed
     * by senderId, 3 gives "2" keyed by receiverId, 2 gives "4" and 4 gives "5", both keyed by
     * msgId. Other values store nothing. The whole list is stored as JSON with recvType 1. The
     * manager receives the list whenever both exist, even if it is empty.
     */
    public static void receiptChatMessageBack(boolean isResend, LinkedList<MessageChat> arrays) {
        if (!(arrays == null || arrays.isEmpty())) {
            if (!isResend) {
                MessageChat messageChat = arrays.get(0);
                if (messageChat.msgResponseType == 1) {
                    SdkCommandModel commandModel = new SdkCommandModel();
                    commandModel.setId(messageChat.senderId);
                    commandModel.setType("1");
                    commandModel.setDataJson(new Gson().toJson(arrays));
                    commandModel.setRecvType(1);
                    SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
                } else if (messageChat.msgResponseType == 3) {
                    SdkCommandModel commandModel = new SdkCommandModel();
                    commandModel.setId(messageChat.receiverId);
                    commandModel.setType("2");
                    commandModel.setDataJson(new Gson().toJson(arrays));
                    commandModel.setRecvType(1);
                    SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
                } else if (messageChat.msgResponseType == 2) {
                    SdkCommandModel commandModel = new SdkCommandModel();
                    commandModel.setId(messageChat.msgId);
                    commandModel.setType("4");
                    commandModel.setDataJson(new Gson().toJson(arrays));
                    commandModel.setRecvType(1);
                    SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
                } else if (messageChat.msgResponseType == 4) {
                    SdkCommandModel commandModel = new SdkCommandModel();
                    commandModel.setId(messageChat.msgId);
                    commandModel.setType("5");
                    commandModel.setDataJson(new Gson().toJson(arrays));
                    commandModel.setRecvType(1);
                    SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
                }
            }
        }
        if (mManager != null && arrays != null) {
            mManager.handlerMessageReceipt(arrays);
        }
    }

    /**
     * Skipped unless logged in. The connect callback passes the inverse of the app's background
     * state, so an app in the foreground sends true.
     */
    public static void sendAndroidLeaveOrActive(boolean isActive) {
        if (isLogined()) {
            mManager.sendAndroidLeaveOrActive(isActive);
        }
    }

    /**
     * Storing happens only when the first notice has msgResponseType 6, as command type "6" keyed
     * by that notice's msgId with the list as JSON. The manager receives any non-null list.
     */
    public static void receiptSysMessageBack(boolean isResend, LinkedList<SystemNotify> arrays) {
        if (!(arrays == null || arrays.isEmpty())) {
            if (!isResend) {
                SystemNotify messageChat = arrays.get(0);
                if (messageChat.msgResponseType == 6) {
                    SdkCommandModel commandModel = new SdkCommandModel();
                    commandModel.setId(messageChat.msgId);
                    commandModel.setType("6");
                    commandModel.setDataJson(new Gson().toJson(arrays));
                    SdkCommandDBHelper.saveSdkCommand(mContext, commandModel);
                }
            }
        }
        if (mManager != null && arrays != null) {
            mManager.handlerSystemReceipt(arrays);
        }
    }

    /**
     * The order matters. The log switch and the encryption key go into SocketConst before
     * SHTInitConfigue is built, init() runs before the audio factory and the manager are created,
     * and initIM runs last. The Experience environment is used when SharedHelper reports the
     * experience setting, otherwise GlobalConfig.IM_ENVIROMENT.
     */
    public static void initIMConfig(Context context) {
        BnLog.debug = GlobalConfig.IF_LOG;
        String productFlavorName = AppUtils.getProductFlavorName(context);
        if (!TextUtils.isEmpty(productFlavorName)
                && !TextUtils.isEmpty("")) {
            SocketConst.NetInfo.encript_netServerIp = "";
        }
        SocketConst.Base.EncriptKey = GlobalConfig.SDK_DEFAULT_KEY;
        ConfigueDownLoadInfo configueDownLoadInfo = initConfigue(context);
        if (SharedHelper.isExpEnviroment(context)) {
            mIMInitConfigue = SHTInitConfigue.newInstance(configueDownLoadInfo,
                    context,
                    NetIPInfo.ChatEnviroment.Experience);
            LogUtils.d("IM环境:" + NetIPInfo.ChatEnviroment.Experience);
        } else {
            mIMInitConfigue = SHTInitConfigue.newInstance(configueDownLoadInfo,
                    context,
                    GlobalConfig.IM_ENVIROMENT);
            LogUtils.d("IM环境:" + GlobalConfig.IM_ENVIROMENT);
        }
        mIMInitConfigue.init();
        initAudioFactory(context);
        initIM(context);
    }

    /**
     * A no-op before initIMConfig. The parameter named mContext shadows the static field, so the
     * caller's context is the one passed on.
     */
    public static void changeChatEnviroment(NetIPInfo.ChatEnviroment enviroment, Context mContext) {
        if (mIMInitConfigue != null) {
            mIMInitConfigue.changeChatEnviroment(enviroment, mContext);
        }
    }

    /**
     * Disk and memory caching are always on and the default image is -1. Only the cache path
     * varies with storage state.
     */
    private static ConfigueDownLoadInfo initConfigue(Context context) {
        // When external storage is not mounted the app's internal cache holds the disk cache (an
        // empty path with disk caching on makes the IM config refuse to build).
        String cachePath = context.getCacheDir().getAbsolutePath();
        // Only the exact MEDIA_MOUNTED state selects external storage; a read-only mount reports a
        // different state and keeps the internal cache path.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cachePath = StorageUtils.getIndividualCacheDirectory(context,
                    "must").getAbsolutePath();
        }
        return new ConfigueDownLoadInfo.Build()
                .setIsCacheDisk(true).setIsCacheMemory(true)
                .setCacheDeskPath(cachePath).setshowDefaultImage(-1).build();
    }

    /**
     * Each initIMConfig call replaces the previous factory with a freshly initialised one.
     */
    private static void initAudioFactory(Context context) {
        mAudioFactoy = AudioFactory.newInstance(context);
        mAudioFactoy.init();
    }



    /**
     * 初始化即时通讯插件
     * @param context
     */
    private static void initIM(Context context){
        // Creates a new manager on every call and wires the offline cache and the listener before
        // any login. The first-login flag goes to the manager before the listener is set. Every
        // callback below reads the static context and user id set by initSocketHelper.
        mManager = SHTChatSocketManager.getNewInstance(context);
        mMessageOffLineCache = MessageOffLineCache.getInstance();
        // handleBroadcastMap runs only when the cache calls onExec; the count it passes is not
        // used here.
        mMessageOffLineCache.setOnCacheExecListener(new OnCacheExecListener<Integer>() {
            @Override
            public void onExec(Integer count) {
                handleBroadcastMap();
            }
        });
        mManager.setVersionFirstLogin(SharedHelper.isFirstLogin(context));
        mManager.setOnSHTCHatSockerManagerLisenter(new SHTChatSocketManager.onSHTCHatSockerManagerLisenter() {

            // For an offline batch, BROADCAST_GET_OFFLINE_MSG goes out first. Every batch is then
            // handled in a SyncSysNotifyHandleTask with isGroup false, which also sends the
            // receipts. Nothing is handled while the context is null.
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

            // Mirrors the system notice path: an offline batch first broadcasts
            // BROADCAST_GET_OFFLINE_MSG, then a SyncChatMessageHandleTask marks, receipts and
            // stores the chats in the background.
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
                // State 1 marks the connection, reports active or background and the push token,
                // and broadcasts a connect. State 2 broadcasts a disconnect. States 3, 5 and 6 log
                // the user and broadcast a logout, 6 with a fixed text instead of the resource
                // string. State 4 and unknown states do nothing.
                LogUtils.d("TW_IM", "onConnectSocketState --");
                switch (connectState) {
                    case 1:
                        //已连接
                        LogUtils.e("TW_IM", "IM已连接");
                        isImHaveConnect = true;
                        // The active flag is the inverse of isBackground, so an app in the
                        // foreground reports true.
                        MyApplication myApplication = MyApplication.getAppInstance();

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
                    case 3:
                        LogUtils.e("TW_IM", "您的账号在其他设备登入，本地已断开");
                        if(mContext != null){
                            LoginModel login = MyApplication.getAppInstance().getMineModel(mContext);
                            if(login!=null){
                                ErrorUtil.newInstance().writeErrorLog("user id:"+login.getId()+"。 login out Im onConnectSocketState 3 RepeatLogin 提示退出登录");
                            }else {
                                ErrorUtil.newInstance().writeErrorLog("user null。 login out Im onConnectSocketState 3 RepeatLogin 提示退出登录");
                            }
                            // Receivers of the logout broadcast get the im_login_out_hint resource
                            // under "msg".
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
                            // Same logout broadcast as state 3; only the error-log text differs.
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
                            // State 6 puts a fixed literal under "msg" instead of the resource
                            // used by states 3 and 5.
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
                // Maps manager codes to onLocalCallbackSendMsg arguments. 5 succeeds with result
                // "0". 4, 8 and 9 fail with resend allowed and pass their own code. 1, 2 and 3
                // fail without resend and pass their own code, while 7 fails without resend and
                // passes "5". 6 and unknown codes do nothing.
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
                        // For code 3, obj is cast to ChatMessageModel. The group is synced over
                        // HTTP and deleted locally only when the reply's "result" is "0".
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
                        // Receivers of BROADCAST_CHAT_USER_NOT_EXIST get the session id under
                        // "id"; this broadcast is sent immediately, not batched.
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

            // webLoginState -1 sends nothing. 0 and 1 broadcast state false, 2 and 3 broadcast
            // state true, and any other value broadcasts the intent with no "state" extra.
            // loginType and msg are not read.
            @Override
            public void onDuplicatedLoginNotify(int loginType, String msg, int webLoginState) {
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

            // Only type 3 is handled, and only with a context. The session is the other party for
            // single chats and receiverId otherwise. The msgId is cached only when it is greater
            // by string comparison, so a cached "0102" stays when "0099" arrives. The database
            // read update runs before the broadcast.
            @Override
            public void onSyncRecvChatState(MessageChat messageChat, int type) {
                ErrorUtil.newInstance().writeErrorLog("onSyncRecvChatState 同步已读状态:"+messageChat.toString()+" ,type:"+type);
                if(type == 3 && mContext != null){
                    LogUtils.d("TW_IM","onSyncRecvChatState : "+messageChat.toString());
                    String sessionId;
                    int sessionType;
                    int notifType;
                    Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
                    if(messageChat.chatType == MessageChat.ChatType.Single){
                        if(mUserId.equals(messageChat.senderId)){
                            sessionId = messageChat.receiverId;
                        }else {
                            sessionId = messageChat.senderId;
                        }
                        //单聊
                        it.putExtra("type", MessageBase.TYPE_PRIVATE);
                        it.putExtra("id", sessionId);
                        sessionType = ReadDeleteHelper.MSG_TYPE_PRIVATE;
                        notifType = NotificationHelper.TYPE_PRIVATE;
                    }else{
                        sessionId = messageChat.receiverId;
                        it.putExtra("type", MessageBase.TYPE_GROUP);
                        it.putExtra("id", sessionId);
                        sessionType = ReadDeleteHelper.MSG_TYPE_GROUP;
                        notifType = NotificationHelper.TYPE_GROUP;
                    }
                    //缓存最新已读ID
                    String msgId = mSessionRead.get(sessionId);
                    // An empty cache or a larger id replaces the entry. initChatMessageReadOffline
                    // reads this value when offline chats arrive.
                    if(TextUtils.isEmpty(msgId) || messageChat.msgId.compareTo(msgId) > 0){
                        mSessionRead.put(sessionId,messageChat.msgId);
                    }
                    //数据库读状态修改
                    MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
                    messageDBHelper.openDatabase();
                    messageDBHelper.readMessageFront(sessionType ,sessionId,messageChat.msgId);
                    messageDBHelper.closeDatabase();
                    mContext.sendBroadcast(it);

                    // The notification is cleared only when it shows this session;
                    // NotificationHelper.lastNotifId holds the last type id posted.
                    String typeId = NotificationHelper.getTypeId(sessionId, notifType);
                    if(typeId.equals(NotificationHelper.lastNotifId)){
                        //如果和通知中提示的ID一样，就清除通知
                        NotificationHelper.clear(mContext);
                    }
                }
            }

            // Receipts go through onLocalCallBackReceiptMsg, which updates the send state and
            // notifies handlers.
            @Override
            public void onReceiptMessageBack(int state, String msgId, String originalReceiver) {
                onLocalCallBackReceiptMsg(state,msgId,originalReceiver);
            }

            // Removes the stored SdkCommandModel matching the reply's original sender, response
            // type and recvType, with the two numbers converted to strings. This is the
            // counterpart of the saveSdkCommand calls in the read and receipt methods.
            @Override
            public void onServerRecvChatRspToRsp(ServerRecvChatRspToRsp state) {
                //由服务器发送处理之后的消息
                SdkCommandDBHelper.removeSdkCommand(mContext,state.original_read_sender,state.msgResponseType+"",state.recvType+"");
                LogUtils.d(state.toString());
            }

            // Single and group chats also cancel the chat-top flag over HTTP, the group call with
            // its extra flag true. A system chat maps "SYSTEM" to mass and "TASK" to task. Any
            // other receiver or chat type leaves sessionType at -1 and the key's type unset, and
            // the deletes still run with those values.
            @Override
            public void onSyncNonActiveRelation(MessageChat messageChat) {
                ErrorUtil.newInstance().writeErrorLog("onSyncNonActiveRelation 同步删除会话记录:"+messageChat.toString());
                LogUtils.d("onSyncNonActiveRelation 同步删除会话记录:"+messageChat.toString());
                //删除会话列表
                int sessionType = -1;
                String userId = messageChat.receiverId;
                MSessionKey key = new MSessionKey();
                key.setSessionId(userId);
                if(messageChat.chatType == MessageChat.ChatType.Single){
                    sessionType = ReadDeleteHelper.MSG_TYPE_PRIVATE;
                    HttpDataHelper.httpSetOrCancelChatTop(mContext,true,false,false,false,userId,null);
                    key.setSessionType(MessageBase.TYPE_PRIVATE);
                }else if(messageChat.chatType == MessageChat.ChatType.Group){
                    sessionType = ReadDeleteHelper.MSG_TYPE_GROUP;
                    HttpDataHelper.httpSetOrCancelChatTop(mContext,true,false,true,false,userId,null);
                    key.setSessionType(MessageBase.TYPE_GROUP);
                }else if(messageChat.chatType == MessageChat.ChatType.SYSTEM){
                    String id = messageChat.receiverId;
                    if("SYSTEM".equals(id)){
                        sessionType = ReadDeleteHelper.MSG_TYPE_MASS;
                        key.setSessionType(MessageBase.TYPE_MASS);
                    }else if("TASK".equals(id)){
                        sessionType = ReadDeleteHelper.MSG_TYPE_TASK;
                        key.setSessionType(MessageBase.TYPE_TASK);
                    }
                }
                // Messages are deleted before the session row. BROADCAST_INTENT_FILTER_DEL_SESSION
                // is then sent immediately with the id and the key's session type.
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

            // deleteType is 1 for single, 2 for group, 3 for system and -1 otherwise.
            // MessageHelper.syncDeleteHistoryMessage receives receiverId, the fixed value 1,
            // deleteType and msgId.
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
                    key.setSessionType(MessageBase.TYPE_PRIVATE);
                }else if(messageChat.chatType == MessageChat.ChatType.Group){
                    deleteType = 2;
                    key.setSessionType(MessageBase.TYPE_GROUP);
                }else if(messageChat.chatType == MessageChat.ChatType.SYSTEM){
                    String id = messageChat.receiverId;
                    deleteType = 3;
                    if("SYSTEM".equals(id)){
                        key.setSessionType(MessageBase.TYPE_MASS);
                    }else if("TASK".equals(id)){
                        key.setSessionType(MessageBase.TYPE_TASK);
                    }
                }
                MessageHelper.syncDeleteHistoryMessage(mContext,messageChat.receiverId,1,deleteType,messageChat.msgId);


                // Two broadcasts go out immediately: the deleted id and msgId, then a general
                // message refresh.
                Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_MESSAGE);
                intent.putExtra("id",messageChat.receiverId);
                intent.putExtra("msgId",messageChat.msgId);
                mContext.sendBroadcast(intent);
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            // messageType "SYSTEM" maps to mass and "TASK" to task. Any other value leaves
            // sessionType at -1, so neither the database nor any listener is touched.
            // readMessageFront receives a null session id here.
            @Override
            public void onReceiveReadSystemNotify(String messageId, String messageType) {
                ErrorUtil.newInstance().writeErrorLog("onReceiveReadSystemNotify 同步系统消息已读:"+messageId+","+messageType);
                LogUtils.d("TW_IM","onReceiveReadSystemNotify 同步系统消息已读:"+messageId+","+messageType);
                //同步系统消息以及任务消息读状态
                int sessionType = -1;
                Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
                if("SYSTEM".equals(messageType)){
                    sessionType = ReadDeleteHelper.MSG_TYPE_MASS;
                    it.putExtra("type", MessageBase.TYPE_MASS);
                }else if("TASK".equals(messageType)){
                    sessionType = ReadDeleteHelper.MSG_TYPE_TASK;
                    it.putExtra("type", MessageBase.TYPE_TASK);
                }
                if(sessionType!=-1){
                    MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
                    messageDBHelper.openDatabase();
                    messageDBHelper.readMessageFront(sessionType ,null,messageId);
                    messageDBHelper.closeDatabase();
                    mContext.sendBroadcast(it);
                }
            }

            // Content containing @ ids is checked with hasAtMe and stored unless AppCacheManager
            // lists the message as deleted. Other content is parsed as JSON for initAtMessage, and
            // a parse failure only skips that message. Receipts for the whole list and a message
            // refresh follow.
            @Override
            public void onGroupForcedReadMsg(List<MessageChat> list) {
                ErrorUtil.newInstance().writeErrorLog("onGroupForcedReadMsg list:"+list.toString());
                LogUtils.d("model:"+list.toString());
                if(list == null || list.isEmpty()){
                    return;
                }
                List<ChatMessageModel> models = messageChat2MessageModel(list);
                for (ChatMessageModel model:models) {
                    String ids = AtUtils.getAtIds(model.getContent());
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
                // The receipt is stored and sent with isResend false, so it gets command type "8"
                // keyed by the first message's id.
                groupForcedReadMessageReceipt(false,(LinkedList<MessageChat>)list);
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            // The ids go into the deleted cache first, so later forced-read arrivals for them fail
            // the isDeleteForcedRead checks and are not reinserted. Then the @ rows are removed.
            @Override
            public void onSyncGroupForcedReadMsg(List<String> deleteList) {
                ErrorUtil.newInstance().writeErrorLog("onSyncGroupForcedReadMsg 同步强制阅读已读:"+deleteList.toString());
                AppCacheManager.getInstance().addDeleteForcedReadList(new ArrayList<String>(deleteList));
                AtDBHelper atDBHelper = AtDBHelper.getInstance();
                atDBHelper.openDatabase();
                atDBHelper.deleteAt(deleteList);
                atDBHelper.closeDatabase();
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            // Marks the whole subscription session read with a null session id and time 0, then
            // refreshes the message UI immediately.
            @Override
            public void onSyncSubScriptionReadMsg(MessageChat messageChat) {
                ErrorUtil.newInstance().writeErrorLog("onSyncSubScriptionReadMsg 同步订阅号壳子已读:"+messageChat.toString());
                //数据库设置已读
                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                sessionDBHelper.openDatabase();
                sessionDBHelper.updateSessionRead(new MSessionKey(MessageBase.TYPE_SUBSCRIPTION,null),0L);
                sessionDBHelper.closeDatabase();
                //刷新当前界面
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
            }

            // Deletes by message id, then recomputes the mass session's unread count and last
            // message. If no message remains, the session content is emptied; the unread count is
            // written back whenever the session exists.
            @Override
            public void onSyncSystemMsgDelete(String messageId) {
                ErrorUtil.newInstance().writeErrorLog("onSyncSystemMsgDelete 同步删除系统消息:"+messageId);
                LogUtils.i("onSyncSystemMsgDelete :"+messageId);
                MSessionKey key = new MSessionKey(MessageBase.TYPE_MASS,"");
                MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
                messageDBHelper.openDatabase();
                messageDBHelper.getSysDao().deleteMessage(null,null,ReadDeleteHelper.MSG_TYPE_ID,messageId);

                long nReadCount = messageDBHelper.getNoReadNumBySession(key);
                MessageBase message = messageDBHelper.getLastMessageBySessionKey(key);
                messageDBHelper.closeDatabase();

                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                sessionDBHelper.openDatabase();
                SessionModel sessionModel = sessionDBHelper.getSessionModelBySessionKey(key);
                if(sessionModel!=null){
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

            // The broadcast is sent only when MessageHelper.readSession reports that the verify
            // session changed.
            @Override
            public void onSyncAuthenticationMsgRead() {
                MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
                messageDBHelper.openDatabase();
                messageDBHelper.getSysDao().readMessage(mContext,mUserId,ReadDeleteHelper.MSG_TYPE_VERIFY,null);
                messageDBHelper.closeDatabase();
                MSessionKey key = new MSessionKey(MessageBase.TYPE_VERIFY,null);
                boolean isRead = MessageHelper.readSession(mContext,key);
                if(isRead){
                    Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
                    it.putExtra("type", MessageBase.TYPE_VERIFY);
                    mContext.sendBroadcast(it);//同步
                }
            }
        });
    }


    /**
     * 强制阅读回执：非重发时先将命令存入本地数据库，再交给socket管理器处理
     */
    public static void groupForcedReadMessageReceipt(boolean isResend, LinkedList<MessageChat> arrays) {
        // A first call stores command type "8", keyed by the first message's id, with the whole
        // list as JSON. The manager is called even for a null or empty list.
        if (arrays != null && !arrays.isEmpty()) {
            if (!isResend) {
                MessageChat mc = arrays.get(0);
                SdkCommandModel cmd = new SdkCommandModel();
                cmd.setId(mc.msgId);
                cmd.setType("8");
                Gson gson = new Gson();
                String dataJson = gson.toJson(arrays);
                cmd.setDataJson(dataJson);
                SdkCommandDBHelper.saveSdkCommand(mContext, cmd);
            }
        }
        if (mManager != null) {
            mManager.handlerGroupForcedReadMessageReceipt(arrays);
        }
    }


    /**
     * Type 1 gives state 0 with the database update flag set. Type 2 gives state 1. Type 3 gives
     * state 1 with hasRead true. Other types give state -1. For example, type 3 for msgId "m1"
     * calls the DAO with (m1, true, 1, false).
     */
    protected static void onLocalCallBackReceiptMsg(int type, String msgId,
                                                    String originalReceiver) {

        LogUtils.d(
                "TW_IM",
                "onReceiptMessageBack( type: " + type + ",msgId: " + msgId
                        + ",originalReceiver: " + originalReceiver + ")");
        int state = -1;
        boolean bHasRead = false;
        boolean bUpdateDB = false;
        switch (type) {
            case 1: // OKReceiveServer
                LogUtils.d("TW_IM", "onReceiptMessageBack: OKReceiveServer");
                state = 0;
                bUpdateDB = true;
                break;
            case 2: // OKReadSingleMessage
                LogUtils.d("TW_IM", "onReceiptMessageBack: OKReadSingleMessage");
                state = 1;
                break;
            case 3: // OKReadAllMessage
                LogUtils.d("TW_IM", "onReceiptMessageBack: OKReadAllMessage");
                state = 1;
                bHasRead = true;
                break;
            default:
                break;
        }
        MessageDBHelper messageDB = MessageDBHelper.getInstance();
        messageDB.openDatabase();
        int row = messageDB.getChatDao().updateOrInsertMessageSendStateByMessageId(msgId, bHasRead,
                state, bUpdateDB);
        messageDB.closeDatabase();
        // Handlers are told only when the DAO returns a non-zero row count.
        if (row != 0 && socketList != null) {
            for (ISocketHandler handler : socketList) {
                if (handler != null) {
                    handler.onCallBackReceiptMsg(state, msgId, bHasRead, originalReceiver);
                }
            }
        }
    }


    /**
     * Revocation results bypass the resend map and the retry logic. The message is updated through
     * insertCallbackRevokeMessage and handlers are told, and MessageQueueManager.workNext is not
     * called on this path.
     */
    private static void onRevokeCallbackSendMsg(MessageChat chat, Object obj, boolean success) {
        ChatMessageModel message = insertCallbackRevokeMessage(chat, obj, success);
        if (socketList != null) {
            for (ISocketHandler handler : socketList) {
                if (handler != null) {
                    handler.onCallBackSendMsg(message, obj, success);
                }
            }
        }

    }


    // 此处的obj是ChatMessageModel
    private static void onLocalCallbackSendMsg(final MessageChat chat, Object obj, boolean success,
                                               boolean resend, final String resultCode) {
        // obj must be the ChatMessageModel that was sent. For non-revocations, a failure marked
        // resend whose first attempt is under two minutes old is retried after 3 s and returns
        // without telling anyone. Otherwise the send log is written, the map entry removed, the
        // message updated, handlers told and the queue advanced. A first attempt at t=0 that fails
        // at 90 s is retried at 93 s; a failure at 125 s is final.
        LogUtils.d("TW_IM", "callBack : " + chat.msgContent);
        LogUtils.d("TW_IM", "callBack chat_id : " + chat.msgId);
        LogUtils.d("TW_IM", "callBack remark : " + chat.remarkTag);

        final ChatMessageModel model = (ChatMessageModel) obj;

        // A missing model, or any result after close(), is dropped without updating the message
        // and without advancing the queue.
        if (model == null || close)
            return;
        if (chat.isRevocation()) {
            onRevokeCallbackSendMsg(chat, obj, success);
        } else {
            // Only messages sent through the private sendMessage have a log entry. Without one
            // there is no retry and no send log, only the final update below.
            final MsgSendLogModel logModel = mMessageReSendMap.get(model.getMessageId());
            if (logModel != null) {
                if (resend && model != null) {
                    final long startSendTime = logModel.getStartSendTime();
                    final long cur = System.currentTimeMillis();
                    // 两分钟内失败则延迟3秒重发
                    if (cur - startSendTime < 2 * 60 * 1000) {
                        // A new Timer for each retry, cancelled inside run so its thread ends
                        // after this single task.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                LogUtils.d("TW_IM",
                                        "resend message : " + model.getContent());
                                logModel.addErrorCodeCnt(resultCode);
                                logModel.addResendCnt();
                                reSendMessage(chat, model);
                            }
                        }, 3 * 1000);
                        return;
                    }
                }
                // The send log is written only for final outcomes, including failures that were
                // not retried.
                SocketLogHelper.writeSendLog(mContext, model, success, logModel);
            }
            // Removing the entry means a later send of the same message id starts a fresh
            // two-minute window.
            mMessageReSendMap.remove(model.getMessageId());
            ChatMessageModel message = insertCallbackMessage(chat, obj, success);
            if (socketList != null) {
                for (ISocketHandler handler : socketList) {
                    if (handler != null) {
                        handler.onCallBackSendMsg(message, obj, success);
                    }
                }
            }
            // The queue advances only on a final result; the retry path returns above without
            // calling workNext.
            MessageQueueManager.getInstance().workNext();
        }

    }


    /**
     * Image, audio and video streams are rebuilt before resending. The resend is queued with
     * unBlockOfferAndWork rather than the offerAndWork used for new sends. sendMessage keeps the
     * existing log entry, so the two-minute window still counts from the first attempt.
     */
    private static void reSendMessage(final MessageChat chat, final ChatMessageModel model) {
        MessageQueueManager.getInstance().unBlockOfferAndWork(
                new Worker(model.getSendPriority()) {
                    @Override
                    public void run() {
                        switch (model.getContentType()) {
                            case MessageBase.MSG_TYPE_IMG:
                                genImageInputStream(chat, model);
                                break;
                            case MessageBase.MSG_TYPE_AUDIO:
                                genFileInputStream(chat, model.getContent(), model);
                                break;
                            case MessageBase.MSG_TYPE_VIDEO:
                                genFileInputStream(chat, model.getContent(), model);
                                break;
                            default:
                                break;
                        }
                        chat.isRepeat = true;
                        sendMessage(chat, model, true);
                    }
                });
    }


    /**
     * Synchronized with the put methods so a flush never interleaves with a merge. Each queued
     * action becomes one intent carrying its merged extras, then the map is cleared. With a null
     * context the entries are discarded without being sent.
     */
    private static synchronized void handleBroadcastMap() {
        Iterator<String> iterator = mBroadcastMap.keySet().iterator();
        while (iterator.hasNext()) {
            String action = iterator.next();
            Bundle bundle = mBroadcastMap.get(action);
            Intent intent = new Intent(action);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        }
        mBroadcastMap.clear();
    }


    /**
     * The first call for an action stores the bundle as given, even null. A later non-null bundle
     * merges into the stored one: "id" lists join through StringUtils.addIdToIds, "sessionList"
     * keys are appended without duplicates, and other extras overwrite. For example, a stored [A]
     * and a new [A,B] give [A,B]. A stored null is replaced by the new bundle, and a later null
     * bundle changes nothing.
     */
    private static synchronized void putBroadcaseMap(String action, Bundle bundle) {
        if (mBroadcastMap.containsKey(action)) {
            if (bundle != null) {
                Bundle b = mBroadcastMap.get(action);
                if (b != null) {
                    String ids = b.getString("id");
                    b.putString("id", StringUtils.addIdToIds(bundle.getString("id"), ids));
                    ArrayList<MSessionKey> oriSessionKeys = b
                            .getParcelableArrayList("sessionList");
                    ArrayList<MSessionKey> curSessionKeys = bundle
                            .getParcelableArrayList("sessionList");
                    if (oriSessionKeys == null) {
                        b.putParcelableArrayList("sessionList", curSessionKeys);
                    } else {
                        if (curSessionKeys != null) {
                            for (MSessionKey key : curSessionKeys) {
                                if (!oriSessionKeys.contains(key)) {
                                    oriSessionKeys.add(key);
                                }
                            }
                            b.putParcelableArrayList("sessionList", oriSessionKeys);
                        }
                    }
                    // id and sessionList are removed from the incoming bundle so that putAll
                    // cannot overwrite the merged values. The caller's bundle is modified by this.
                    bundle.remove("id");
                    bundle.remove("sessionList");
                    b.putAll(bundle);
                } else {// b == null
                    mBroadcastMap.put(action, bundle);
                }
            }
        } else {
            mBroadcastMap.put(action, bundle);
        }

    }


    // remind代表是否有未读消息
    private static synchronized void putBroadcaseMapRmindMessage(boolean remind) {
        // remind false queues a null bundle, so an already queued bundle keeps its messageRemind
        // value and a first entry goes out with no extras.
        Bundle b = null;
        if (remind) {
            b = new Bundle();
            b.putBoolean("messageRemind", remind);
        }
        LogUtils.d("TW_IM", "putBroadcaseMapRmindMessage remind:" + remind);
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE, b);
    }


    /**
     * Only "id" lists are merged, so a second group queued here before a flush overwrites the
     * first "groupId" in the stored bundle.
     */
    private static synchronized void putBroadcaseMapAtMe(String groupId) {
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        LogUtils.d("TW_IM", "putBroadcaseMapAtMe groupId : " + groupId);
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_AT_MESSAGE, b);
    }


    /**
     * Shares the @ action with putBroadcaseMapAtMe, so a queued groupId and read=true can reach
     * receivers in the same intent.
     */
    private static synchronized void putBroadcaseMapReadAtMe() {
        Bundle b = new Bundle();
        b.putBoolean("read", true);
        LogUtils.d("TW_IM", "putBroadcaseMapAtMe read");
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_AT_MESSAGE, b);
    }


    /**
     * The message-filter action is routed through putBroadcaseMapRmindMessage(true) so it carries
     * messageRemind. Any other action is queued with no extras.
     */
    private static synchronized void putBroadcaseMap(String action) {
        if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE.equals(action)) {
            putBroadcaseMapRmindMessage(true);
        } else {
            putBroadcaseMap(action, null);
        }
    }


    /**
     * Queues a refresh for one session. It merges with any other sessions queued for the same
     * action before the next flush.
     */
    private static void putBroadcaseMessageSession(MSessionKey sessionKey) {
        ArrayList<MSessionKey> sessionKeyArrayList = new ArrayList<MSessionKey>();
        sessionKeyArrayList.add(sessionKey);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("sessionList", sessionKeyArrayList);
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE, bundle);
    }


    /**
     * Unlike putBroadcaseMessageSession, this sends at once and does not touch the queue; the send
     * callbacks use it.
     */
    public static void sendBroadcaseMessageSession(MSessionKey sessionKey) {
        ArrayList<MSessionKey> sessionKeyArrayList = new ArrayList<MSessionKey>();
        sessionKeyArrayList.add(sessionKey);
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
        intent.putParcelableArrayListExtra("sessionList", sessionKeyArrayList);
        mContext.sendBroadcast(intent);
    }


    /**
     * Handlers receive each stored model after the group and member checks complete, and link
     * messages are generated afterwards. The callback runs only when insertChatMessage has at
     * least one model left to store.
     */
    protected static void handleChatMessage(List<MessageChat> mc, final boolean isOffLine) {
        insertChatMessage(mc, isOffLine, new MsgDealCallback() {
            @Override
            public void onCallBack(List<ChatMessageModel> modelList) {
                if (socketList != null) {
                    for (ChatMessageModel model : modelList) {
                        for (ISocketHandler handler :
                                socketList) {
                            if (handler != null) {
                                handler.onReceiveMessage(model);
                            }
                        }
                    }
                }
                // 生成链接的消息
                for (ChatMessageModel model : modelList) {
                    MessageHelper.genExplicitLinkMessage(mContext, false, mUserId, model);
                }
            }
        });
    }


    /**
     * Builds one ChatMessageModel per chat, in order. Custom content is URL-decoded and kept
     * decoded only when the decoded text parses as JSON; otherwise the raw text is kept.
     * Unsupported types get a localized hint and MSG_TYPE_NONSUPPORT.
     */
    private static List<ChatMessageModel> messageChat2MessageModel(List<MessageChat> mcs) {
        List<ChatMessageModel> modelList = new ArrayList<>();
        for (MessageChat mc : mcs) {
            String messageId = mc.msgId;
            String from = mc.senderId;
            String to = mc.receiverId;
            String text = mc.msgContent;
            String ts = mc.timestamp + "";
            MessageChat.MessageRole role = mc.messageRole;

            long timeStamp = System.currentTimeMillis();

            // A zero timestamp keeps the current time. ts is the long's own string form, so the
            // parse succeeds whenever this branch runs.
            if (mc.timestamp != 0) {
                try {
                    timeStamp = Long.parseLong(ts);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            }
            ChatMessageModel model = new ChatMessageModel();
            model.setMessageId(messageId);
            model.setTimeStamp(timeStamp);

            if (mc.type == MessageChat.MessageType.Charcter) {
                model.setContent(text);
                model.setContentType(MessageBase.MSG_TYPE_TXT);
            } else if (mc.type == MessageChat.MessageType.Picture) {
                model.setCcd(mc.CCD);
                model.setContent(mc.msgContent);

                model.setContentType(MessageBase.MSG_TYPE_IMG);

                model.setImgWidth(mc.pic_width);
                model.setImgHeight(mc.pic_height);

                model.setImgOri(mc.image_type == 1 ? 1 : 0);
                model.setSizeInfo(mc.sizeInfo);
            } else if (mc.type == MessageChat.MessageType.Vedio) {
                model.setContent(mc.msgContent);
                model.setVideoThumbUrl(mc.remarkTag);
                model.setContentType(MessageBase.MSG_TYPE_VIDEO);
                model.setImgWidth(mc.pic_width);
                model.setImgHeight(mc.pic_height);
            } else if (mc.type == MessageChat.MessageType.Audio) {
                model.setCcd(mc.CCD);
                model.setContent(mc.msgContent);
                model.setContentType(MessageBase.MSG_TYPE_AUDIO);
                model.setSizeInfo(mc.sizeInfo);
                model.setContentRead(0);
            } else if (mc.type == MessageChat.MessageType.Custom) {
                try {
                    // Any exception from decoding or parsing falls back to the undecoded text, so
                    // malformed content never drops the message.
                    String decodeStr = URLDecoder.decode(text, "utf-8");
                    new JSONObject(decodeStr);
                    model.setContent(decodeStr);
                } catch (Exception e) {
                    model.setContent(text);
                }
                model.setContentType(MessageBase.MSG_TYPE_CUSTOM);
            } else if (mc.type == MessageChat.MessageType.FileTransfer) {
                model.setCcd(mc.CCD);
                model.setContent(mc.msgContent);
                model.setContentType(MessageBase.MSG_TYPE_FILETRANSFER);
                model.setRemarkBuf(mc.remarkTag);
                model.setLocalFileName(mc.localFileName);

            } else if (mc.type == MessageChat.MessageType.Revocation) {
                model.setContentType(MessageBase.MSG_TYPE_REVOCATION);
            }// 添加对未知消息的区分
            else {
                model.setContent(mContext.getResources().getString(
                        R.string.chat_msg_version_not_support_hint));
                model.setContentType(MessageBase.MSG_TYPE_NONSUPPORT);
            }
            /** 同步消息设置 已阅态 */
            int read = 3 == mc.syncRespType ? 1 : 0;
            // Received messages are read only when syncRespType is 3 (set by
            // initChatMessageReadOffline); sent messages are always read.
            if (MessageChat.MessageRole.ReceiverMessageRole == role) {
                model.setRead(read);
            } else if (MessageChat.MessageRole.SendMessageRole == role) {
                model.setRead(1);
            }

            // A single chat's session is the sender for received messages and the receiver for
            // sent ones; groups use receiverId. Other chat types leave the session id and type
            // unset.
            if (mc.chatType == MessageChat.ChatType.Single) {
                if (MessageChat.MessageRole.ReceiverMessageRole == role) {
                    model.setSessionId(from);
                } else if (MessageChat.MessageRole.SendMessageRole == role) {
                    model.setSessionId(to);
                }
                model.setSenderId(from);
                model.setType(MessageBase.TYPE_PRIVATE);
            } else if (mc.chatType == MessageChat.ChatType.Group) {
                model.setSenderId(from);
                model.setSessionId(to);
                model.setType(MessageBase.TYPE_GROUP);
            }
            model.setSenderName(mc.senderNickName);

            // 强制阅读
            model.setForcedReadFlag(mc.forcedReadFlag);
            model.setForcedReadObject(mc.forcedReadObject);
            LogUtils.d("TW_IM", "get chat message : " + model.toString());
            modelList.add(model);
        }
        return modelList;
    }


    public static String getTypeId(String id, int type) {
        return NotificationHelper.getTypeId(id, type);
    }


    /**
     * Per model, group text that mentions the user is recorded in the @ table and flagged. Group
     * revocations clear @ rows and are read. Group custom messages without chatType 1 become
     * system notices. Private custom messages that MessageHelper handles are dropped. One remind
     * flag is queued, remaining models are stored, and after the group and member checks,
     * notifications and refresh broadcasts are queued.
     */
    private static void insertChatMessage(final List<MessageChat> mc, final boolean isOffLine, final MsgDealCallback callback) {
        LogUtils.d("TW_IM", "insertChatMessage");

        final List<ChatMessageModel> modelList = messageChat2MessageModel(mc);
        final Set<String> mGroupAtSet = new HashSet<>();
        final Set<MSessionKey> sessionKeySet = new HashSet<>();
        boolean isAtme = false;
        boolean isRemind = false;
        final Set<String> memberSet = new HashSet<>();
        Set<String> groupSet = new HashSet<>();
        List<SystemNotify> groupSystemNotifyList = new ArrayList<>();
        // The loop is indexed because models are removed during iteration. When index 2 of 5 is
        // removed, the next model shifts to index 2, and i-- followed by ++i visits it.
        for (int i = 0; i < modelList.size(); ++i) {
            ChatMessageModel model = modelList.get(i);
            if (MessageBase.TYPE_GROUP.equals(model.getType())) {
                String groupId = model.getSessionId();
                LogUtils.i("TW_IM", "groupId:" + groupId + ", chatId:" + mChatId);
                if (MessageBase.MSG_TYPE_TXT == model.getContentType()) {
                    if (AtManager.getInstance().hasAtMe(model.getForcedReadFlag(),
                            model.getForcedReadObject(), model.getSenderId(), mUserId)) {
                        GroupAtModel atModel = new GroupAtModel(model);
                        // An @ row is skipped when AppCacheManager lists the message id as
                        // deleted, so a forced-read already synced as read is not recreated.
                        if (!AppCacheManager.getInstance().isDeleteForcedRead(atModel.getMessageId())) {
                            AtDBHelper atDBHelper = AtDBHelper.getInstance();
                            atDBHelper.openDatabase();
                            atDBHelper.updateOrInsertAtModel(atModel);
                            atDBHelper.closeDatabase();
                            mGroupAtSet.add(groupId);
                            model.setAtMe(1);
                            isAtme = true;
                        }
                    }
                } else if (MessageBase.MSG_TYPE_REVOCATION == model.getContentType()) {
                    String messageId = model.getMessageId();
                    AtDBHelper atDBHelper = AtDBHelper.getInstance();
                    atDBHelper.openDatabase();
                    // The deleted row count decides whether the group needs an @ refresh; the
                    // revocation itself is always marked read.
                    int refact = atDBHelper.deleteAt(messageId);
                    atDBHelper.closeDatabase();
                    model.setRead(1);
                    if (refact > 0) {
                        mGroupAtSet.add(groupId);
                    }
                } else if (MessageBase.MSG_TYPE_CUSTOM == model.getContentType()) {
                    try {
                        JSONObject jsonObject = new JSONObject(model.getContent());
                        // chatType为1的自定义消息留在消息列表中，其余转为系统通知处理
                        if (!jsonObject.has("chatType") || jsonObject.optInt("chatType") != 1) {
                            SystemNotify systemNotify = new SystemNotify();
                            systemNotify.msgId = model.getMessageId();
                            try {
                                systemNotify.notify_text = URLEncoder.encode(
                                        model.getContent(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                systemNotify.notify_text = model.getContent();
                            }
                            // The notice carries the model's read and forced-read flags into
                            // handleSysMessage, with countFlag 1.
                            systemNotify.timestamp = (int) model.getTimeStamp();
                            systemNotify.countFlag = 1;
                            systemNotify.readFlag = model.getRead();
                            systemNotify.forcedReadFlag = model.getForcedReadFlag();
                            groupSystemNotifyList.add(systemNotify);
                            modelList.remove(model);
                            i--;
                            continue;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only groups whose messages stay in the list reach checkGroups; converted custom
                // notices skip this through continue.
                groupSet.add(groupId);
            } else if (MessageBase.TYPE_PRIVATE.equals(model.getType())) {

                if (MessageBase.MSG_TYPE_CUSTOM == model.getContentType()) {
                    if (MessageHelper.doPrivateCustomMessage(mContext, model)) {
                        modelList.remove(model);
                        i--;
                    }
                } else if (MessageBase.MSG_TYPE_REVOCATION == model.getContentType()) {
                    model.setRead(1);
                }
            }
            // Runs for every model not skipped by continue, including a private custom model
            // removed just above.
            String from = model.getSenderId();
            memberSet.add(from);
            MSessionKey sessionKey = model.generateSessionKey();
            // isRemind turns true at the first unread model and then stays true; read flags
            // [1,0,1] give true.
            if (!isRemind) {
                if (model.getRead() == 0) {
                    isRemind = true;
                } else {
                    isRemind = false;
                }
            }
            if (!sessionKeySet.contains(sessionKey)) {
                sessionKeySet.add(sessionKey);
            }
            // Each handled model is written to the receive log before anything is stored.
            SocketLogHelper.writeReceiveLog(mContext, model);
        }
        // Queued before the database write, so the remind flag reaches the map even when no model
        // is left to store.
        putBroadcaseMapRmindMessage(isRemind);
        // Converted group notices go to their own SyncSysNotifyHandleTask with isGroup true, which
        // sends no system receipts for them.
        if (!groupSystemNotifyList.isEmpty()) {
            new SyncSysNotifyHandleTask(isOffLine, true, groupSystemNotifyList)
                    .executeNew();
        }
        // An empty list after removals skips storage, the checks, notifications and the handler
        // callback.
        if (!modelList.isEmpty()) {
            MessageDBHelper db = MessageDBHelper.getInstance();
            db.openDatabase();
            db.getChatDao().updateOrInsertMessages(modelList);
            db.closeDatabase();
            final boolean isAtMe = isAtme;
            final boolean isOffline = isOffLine;
            // Groups are checked before members and notifications come last, so sendNotification
            // reads group and member rows only after both checks finish. Both listeners run
            // whether or not anything was fetched.
            checkGroups(groupSet, false, new HttpDataHelper.HttpGetDataBooleanListener() {
                @Override
                public void getData(boolean get) {
                    checkSenders(memberSet, false, new HttpDataHelper.HttpGetDataBooleanListener() {
                        @Override
                        public void getData(boolean get) {
                            sendNotification(modelList, isOffline, isAtMe);
                            Bundle bundle = new Bundle();
                            ArrayList<MSessionKey> list = new ArrayList<>();
                            list.addAll(sessionKeySet);
                            bundle.putParcelableArrayList("sessionList", list);
                            putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE,
                                    bundle);

                            if (!mGroupAtSet.isEmpty()) {
                                String ids = StringUtils.getIdsFromCollection(mGroupAtSet);
                                putBroadcaseMapAtMe(ids);
                            }
                            if (callback != null)
                                callback.onCallBack(modelList);
                        }
                    });
                }
            });
        }
    }


    // 有消息时，判断通知栏是否发送通知
    private static void sendNotification(List<ChatMessageModel> modelList, boolean isOffline, boolean isAtMe) {
        // A message qualifies when it is unread, not from the user, not part of an offline batch,
        // and its session's type id differs from mChatId. A group message also needs its group row
        // and either silent 0 or the batch-wide isAtMe, so one @ in a batch lets that batch's
        // silent-group messages through. No notification is sent without the sender's member row.
        for (ChatMessageModel m : modelList) {
            boolean admitted = false;
            String sessionId = m.getSessionId();
            if (MessageBase.TYPE_PRIVATE.equals(m.getType())) {// 单聊
                if (!getTypeId(sessionId, NotificationHelper.TYPE_PRIVATE).equals(mChatId)) {
                    if (m.getRead() == 0) {
                        admitted = true;// 未读消息
                    }
                }
            } else if (MessageBase.TYPE_GROUP.equals(m.getType())) {// 群聊
                if (!getTypeId(sessionId, NotificationHelper.TYPE_GROUP).equals(mChatId)) {
                    if (m.getRead() == 0) {
                        admitted = true;
                    }
                }
            }
            // 自己的通知不显示、离线的不显示
            admitted = admitted && !isOffline && !mUserId.equals(m.getSenderId());
            if (admitted) {
                NotificationHelper.NotiDataModel notiDataModel = null;
                MemberDBHelper memberDB = MemberDBHelper.getInstance();
                memberDB.openDatabase();
                MemberModel notifyMember = memberDB.getMember(m.getSenderId());
                memberDB.closeDatabase();
                if (notifyMember != null) {
                    if (MessageBase.TYPE_GROUP.equals(m.getType())) {// 群聊
                        GroupDBHelper groupDB = GroupDBHelper.getInstance();
                        String groupId = m.getSessionId();
                        groupDB.openDatabase();
                        GroupModel groupModel = groupDB.getGroup(groupId);
                        groupDB.closeDatabase();
                        // && binds tighter than ||, so this reads as (group exists and silent is
                        // 0) or (group exists and isAtMe).
                        if (groupModel != null && groupModel.getSilent() == 0 || groupModel != null && isAtMe) {
                            notiDataModel = new NotificationHelper.NotiDataModel();
                            notiDataModel.type = NotificationHelper.TYPE_GROUP;
                            notiDataModel.notifyId = m.getMessageId();
                            //处理通知的文案展示
                            notiDataModel.content = MessageHelper.getNotifRemindMessage(m, notifyMember, groupModel.getName(), mUserId);
                            notiDataModel.id = groupId;
                            notiDataModel.title = groupModel.getName();
                        }
                    } else if (MessageBase.TYPE_PRIVATE.equals(m.getType())) {// 单聊
                        notiDataModel = new NotificationHelper.NotiDataModel();
                        notiDataModel.type = NotificationHelper.TYPE_PRIVATE;
                        notiDataModel.notifyId = m.getMessageId();
                        //处理通知的文案展示
                        notiDataModel.content = MessageHelper.getNotifRemindMessage(m, notifyMember, null, mUserId);
                        notiDataModel.id = m.getSessionId();
                        notiDataModel.title = notifyMember.getShowName();
                    }
                    if (notiDataModel != null)
                        NotificationHelper.send(mContext, notiDataModel);
                }
            }
        }
    }


    /**
     * Asks MemberDBHelper for a key/value string of the senders' last update times. A non-empty
     * string triggers the HTTP fetch, which calls the listener. Otherwise the listener is called
     * at once with false.
     */
    private static void checkSenders(Set<String> senders, boolean immediately, HttpDataHelper.HttpGetDataBooleanListener listener) {
        String senders_kvs = null;
        if (senders != null && !senders.isEmpty()) {
            MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
            memberDBHelper.openDatabase();
            senders_kvs = memberDBHelper.getMembersLastUpdateKVWithOutExist(senders);
            memberDBHelper.closeDatabase();
            if (!TextUtils.isEmpty(senders_kvs)) {
                HttpDataHelper.httpGetMembersByIdUpdateDates(immediately, listener, false, mContext, mUserId, senders_kvs);
                return;
            }
        }
        if (listener != null)
            listener.getData(false);
    }


    /**
     * Same pattern as checkSenders for groups. The listener always runs exactly once, either from
     * the HTTP call or immediately with false.
     */
    private static void checkGroups(Set<String> groups, boolean immediately, HttpDataHelper.HttpGetDataBooleanListener listener) {
        String groups_kvs = null;
        if (groups != null && !groups.isEmpty()) {
            GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
            groupDBHelper.openDatabase();
            groups_kvs = groupDBHelper.getGroupsLastUpdateKVWithOutExist(groups);
            groupDBHelper.closeDatabase();
            if (!TextUtils.isEmpty(groups_kvs)) {
                HttpDataHelper.httpGetGroupsByIdUpdateDates(immediately, listener, false, mContext, mUserId, groups_kvs);
                return;
            }
        }
        if (listener != null)
            listener.getData(false);
    }


    /**
     * Parses the notice JSON and dispatches on its "type" string; unparseable JSON or an empty
     * type is dropped. sendNotify starts from systemUnReadFlag. Only types 1, 21, 23 and 49 assign
     * a ChatMessageModel, which is then stored through insertSysMessage and passed to the
     * handlers.
     */
    private static void handleSysMessage(String userMessageInfo, String messageIds, int timestamp, boolean systemUnReadFlag, int readFlag, int countFlag, int forcedReadFlag) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(userMessageInfo);
        } catch (JSONException e) {
            LogUtils.e("TW_IM", "get msg error:" + e.toString());
            return;
        }
        String type = jsonObject.optString("type");
        if (!TextUtils.isEmpty(type)) {
            LogUtils.d("TW_IM", "im type:" + type);
            ChatMessageModel message = null;
            boolean sendNotify = systemUnReadFlag;
            switch (type) {
                case "1":// 群组信息变更
                    // updateGroup returns null when countFlag is 0, so no chat message is stored
                    // for that notice.
                    message = updateGroup(jsonObject, messageIds, readFlag, countFlag);
                    sendNotify = false;// 不向通知栏发消息
                    break;
                case "2":// 成员信息变更
                    updateMember(jsonObject);
                    break;
                case "3":// 删除群组
                    deleteGroup(jsonObject.optString("groupId"), messageIds);
                    break;
                case "4":// 邀请好友
                    insertInviteMessage(jsonObject, systemUnReadFlag);
                    break;
                case "5":// 任务消息
                    insertTaskMessage(jsonObject, messageIds, systemUnReadFlag, readFlag, countFlag);
                    break;
                case "6":// 公告
                    insertMassMassage(jsonObject, messageIds, systemUnReadFlag, readFlag, countFlag);
                    break;
                case "9":// 流量
                    insertFlowMessage(jsonObject, messageIds, systemUnReadFlag);
                    break;
                case "10":// 好友申请
                    requestFriend(jsonObject, systemUnReadFlag, messageIds, readFlag);
                    break;
                case "11":// 成员删除，好友被删除
                    deleteMember(jsonObject.optString("userId"), messageIds);
                    break;
                case "12":// 好友申请结果
                    insertReqFriendResult(jsonObject, messageIds, systemUnReadFlag);
                    break;
                case "14":// app分享
                    insertAppShareMessage(jsonObject, messageIds, systemUnReadFlag);
                    break;
                case "15":// 广场新动态
                    insertSquareNewMessage(jsonObject, messageIds, systemUnReadFlag);
                    break;
                case "43":
                    insertSquareAvatarMessage(jsonObject, messageIds, systemUnReadFlag);
                    break;
                case "44":
                    updateSquareStatus(jsonObject, messageIds, systemUnReadFlag);
                    break;
                case "16":// 重新获取群数据
                    requestGroup(jsonObject, messageIds);
                    break;
                case "17":// 广场新消息推送
                    insertSquareNewsMessage(jsonObject, messageIds, systemUnReadFlag);
                    break;
                case "18":// 群组解散
                    dissolveGroup(jsonObject.optString("groupId"), messageIds);
                    break;
                case "19":
                    insertGroupCommonShare(jsonObject);
                    sendNotify = false;// 不向通知栏发消息
                    break;
                case "20":
                    updateRevocationSysMessage(jsonObject, messageIds);
                    sendNotify = false;// 不向通知栏发消息
                    break;
                case "21":
                    message = updateGroupCommonRecommend(jsonObject, messageIds, timestamp, readFlag, forcedReadFlag);
                    // For types 21 and 23, notifying needs both an unread message and the caller's
                    // flag; a message read because the user published it gives false.
                    if (message != null) {
                        sendNotify = message.getRead() == 0 && systemUnReadFlag;// 是否未读消息并且需要向通知栏发送
                    }
                    break;
                case "22":
                    deleteTask(jsonObject, messageIds, systemUnReadFlag);
                    break;
                case "23":
                    message = updateGroupMessage(jsonObject, messageIds, readFlag);
                    if (message != null) {
                        sendNotify = message.getRead() == 0 && systemUnReadFlag;// 是否未读消息并且需要向通知栏发送
                    }
                    break;
                case "25":
                    putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_NAOBAIJIN);
                    break;
                case "26":
                    genFace2Face(jsonObject, messageIds);
                    break;
                case "27":
                    updateMemberPhone(jsonObject);
                    break;
                case "28":
                    updateInviteUserFirstLogin(jsonObject, messageIds, timestamp, systemUnReadFlag);
                    break;
                case "32":
                    updateSessionChatTop(jsonObject, true, true);
                    break;
                case "33":
                    updateSessionChatTop(jsonObject, true, false);
                    break;
                case "34":
                    updateSessionChatTop(jsonObject, false, true);
                    break;
                case "35":
                    updateSessionChatTop(jsonObject, false, false);
                    break;
                case "36":
                case "37":
                    // 36 refreshes a group and 37 a member over HTTP.
                    boolean type_t = "36".equals(type);
                    updateGroupOrUserInfoHttp(type_t, jsonObject);
                    break;
                case "38":
                    updateFindMenuInfo();
                    break;
                case "39":
                    genRadar(jsonObject);
                    break;
                case "40":
                    getSquareAtData(jsonObject, messageIds);
                    break;
                case "41":
                    deleteSquareAt(jsonObject);
                    break;
                case "42":
                    updateSystemFlowRed(jsonObject);
                    break;
                case "45":
                    updateUploadFile(jsonObject);
                    break;
                case "46":
                    updateSystemMsgRead(jsonObject);
                    break;
                case "47":
                    dialogLoginOut(jsonObject);
                    break;
                case "48":
                    errorMessageUpload();
                    break;
                case "49":
                    message = groupJoinMessage(jsonObject, messageIds);
                    break;
            }
            // Reminders are off when optId is the user's own id; a notice without optId compares
            // as "" and keeps them on.
            if (message != null) {
                String flag = jsonObject.optString("optId");
                insertSysMessage(message, !mUserId.equals(flag), sendNotify);//自己的操作不发送通知
                if (socketList != null) {
                    for (ISocketHandler hander : socketList) {
                        if (hander != null)
                            hander.onReceiveMessage(message);
                    }
                }
            }
        }
    }


    /**
     * 被迫离线，anewLoginType 为 ALL 或 APP 时广播退出登录
     */
    private static void dialogLoginOut(JSONObject jsonObject) {
        // Only anewLoginType "ALL" or "APP" with a non-null context broadcasts a logout, carrying
        // the notice's "message" text as "msg".
        String lgoOutMessage = jsonObject.optString("message");
        String anewLoginType = jsonObject.optString("anewLoginType");
        if (!TextUtils.isEmpty(anewLoginType) && (anewLoginType.equals("ALL") || anewLoginType.equals("APP")) && mContext != null) {
            LogUtils.e("TW_IM", "系统消息通知重新登录");
            LoginModel model = MyApplication.getAppInstance().getMineModel(mContext);
            if (null != model) {
                ErrorUtil.newInstance().writeErrorLog("user id:" + model.getId() + "。 login out Im SocketType 47 提示重新登录");
            } else {
                ErrorUtil.newInstance().writeErrorLog("user null。 login out Im SocketType 47 提示重新登录");
            }
            Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
            intent.putExtra("msg", lgoOutMessage);
            mContext.sendBroadcast(intent);
        }
    }


    /**
     * zip错误文件并上传服务器
     */
    public static void errorMessageUpload() {
        // In the background, the previous zip and three text dumps are deleted, then rewritten
        // from the associated-file and break-point tables. Files from the error directory (one
        // level of subdirectories) and the log directory are zipped. onPostExecute uploads only
        // when the zip exists; the Boolean result is always null and unused.
        final String map_zip_path = FileUtils.getMustAppCaChePath() + File.separator + "errorData.zip";
        AsyncTask<Object, Object, Boolean> asyncTask = new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // errorData 文件路径
                String associatedName = FileUtils.getCaCheErrorPath() + File.separator + "associated.txt";
                String breakPointName = FileUtils.getCaCheErrorPath() + File.separator + "breakPoint.txt";
                String associatedStateName = FileUtils.getCaCheErrorPath() + File.separator + "associatedState.txt";
                String associatedContent = "Associated:";
                String breakPointContent = "BreakPoint:";
                String associatedStateContent = "AssociatedState:";
                // 清空数据
                FileUtils.deleteFile(map_zip_path);
                FileUtils.deleteFile(associatedName);
                FileUtils.deleteFile(breakPointName);
                FileUtils.deleteFile(associatedStateName);
                // 获取对应数据
                AssociatedFileDBHelper associatedDB = AssociatedFileDBHelper.getInstance();
                associatedDB.openDatabase();
                List<AssociatedFileModel> associatedFileModels = associatedDB.getAssociatedFile();
                associatedDB.closeDatabase();
                BreakPointDBHelper breakPointDB = BreakPointDBHelper.getInstance();
                breakPointDB.openDatabase();
                List<BreakPointModel> breakPointModels = breakPointDB.getAllBreakPointModel(mContext);
                breakPointDB.closeDatabase();
                // 写入数据
                if (associatedFileModels != null) {
                    for (AssociatedFileModel d : associatedFileModels) {
                        associatedContent += "\n";
                        associatedContent += d.toString();
                        // associatedState
                        associatedStateContent += "\n";
                        // Each associated file adds a "uuid:state" line; a new
                        // AssociatedFileHelper instance is requested for each entry.
                        associatedStateContent += d.getUuid() + ":" + AssociatedFileHelper.getNewInstance(mContext).getAssociatedState(d);
                    }
                }
                if (breakPointModels != null) {
                    for (BreakPointModel d : breakPointModels) {
                        breakPointContent += "\n";
                        breakPointContent += d.toString();
                    }
                }
                FileUtils.writeFileToSDcard(associatedName, associatedContent);
                FileUtils.writeFileToSDcard(breakPointName, breakPointContent);
                FileUtils.writeFileToSDcard(associatedStateName, associatedStateContent);

                File erroDataFolder = new File(FileUtils.getCaCheErrorPath());
                File logFolder = new File(GatherUserLog.newInstance().getLogPath());
                // 获取全部文件
                File[] erroDataFiles = erroDataFolder.listFiles();
                File[] logFiles = logFolder.listFiles();
                // Log files are added only when the error directory can be listed; files nested
                // deeper than one subdirectory level are left out.
                if (erroDataFiles != null) {
                    // 子目录中的文件也一并加入
                    List<File> allFiles = new ArrayList<>();
                    for (File d : erroDataFiles) {
                        if (d.isDirectory()) {
                            File[] splitFiles = d.listFiles();
                            if (splitFiles != null) {
                                for (File splitF : splitFiles) {
                                    allFiles.add(splitF);
                                }
                            }
                        } else {
                            allFiles.add(d);
                        }
                    }
                    // 获取log内容
                    if (logFiles != null) {
                        for (File d : logFiles) {
                            allFiles.add(d);
                        }
                    }
                    // 压缩成zip
                    File zip = new File(map_zip_path);
                    // An empty file list skips zipping, and a zip failure is only printed, so
                    // onPostExecute uploads nothing unless a zip file exists.
                    if (!allFiles.isEmpty()) {
                        try {
                            FileUtils.zipFiles(allFiles, zip);
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aVoid) {
                super.onPostExecute(aVoid);
                if (FileUtils.isFileExit(map_zip_path))
                    HttpDataHelper.uploadErrorMessageToService(mContext, map_zip_path);
            }
        };
        asyncTask.executeNew();
    }


    /**
     * 系统消息已读通知
     */
    private static void updateSystemMsgRead(JSONObject jsonObject) {
        // Marks the mass session with this systemId as read; an empty id or zero updated rows
        // queues no broadcast.
        String systemId = jsonObject.optString("systemId");
        if (!TextUtils.isEmpty(systemId)) {
            MessageDBHelper messageDB = MessageDBHelper.getInstance();
            messageDB.openDatabase();
            int updateRead = messageDB.readMessage(mContext, mUserId, ReadDeleteHelper.MSG_TYPE_MASS, systemId);
            messageDB.closeDatabase();
            if (updateRead > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", systemId);
                bundle.putString("type", MessageBase.TYPE_MASS);
                putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE, bundle);
            }
        }
    }


    /**
     * 按业务 id 与类型取消关联文件的上传
     */
    private static void updateUploadFile(JSONObject jsonObject) {
        // Both busId and busType must be present for the HTTP cancel to be called.
        String uuid = jsonObject.optString("busId");
        String type = jsonObject.optString("busType");
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(type)) {
            AssociatedFileHelper.doHttpCancel(mContext, false, uuid, type);
        }
    }


    /**
     * 系统消息(流量红点)
     */
    private static void updateSystemFlowRed(JSONObject jsonObject) {
        // Writes the "counts" value to the flow message matching systemId. A missing counts key
        // gives 0, and the read broadcast is queued only when a row changed.
        int flowCounts = jsonObject.optInt("counts");
        String systemId = jsonObject.optString("systemId");
        if (!TextUtils.isEmpty(systemId)) {
            MessageDBHelper messageDB = MessageDBHelper.getInstance();
            messageDB.openDatabase();
            int updateRead = messageDB.getSysDao().updateFlowReadCounts(flowCounts, systemId);
            messageDB.closeDatabase();
            if (updateRead > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", systemId);
                bundle.putString("type", MessageBase.TYPE_FLOW);
                putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE, bundle);
            }
        }
    }


    /**
     * 群组@消息删除
     */
    private static void deleteSquareAt(JSONObject jsonObject) {
        // The messageIds array is converted to a List<String> with Gson. A missing array leaves
        // the @ table alone and queues nothing.
        JSONArray jsonArray = jsonObject.optJSONArray("messageIds");
        if (jsonArray != null) {
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            List<String> deleteIds = new Gson().fromJson(jsonArray.toString(), listType);
            AtDBHelper atDB = AtDBHelper.getInstance();
            atDB.openDatabase();
            atDB.deleteAt(deleteIds);
            atDB.closeDatabase();
            putBroadcaseMapReadAtMe();
        }
    }


    /**
     * 群组@消息
     */
    private static void getSquareAtData(JSONObject jsonObject, String messageIds) {
        // Gson maps the whole notice onto GroupAtModel, the message id comes from the caller, and
        // analyzeType runs before the deleted-cache check.
        GroupAtModel atModel = new Gson().fromJson(jsonObject.toString(), GroupAtModel.class);
        if (atModel != null) {
            atModel.setMessageId(messageIds);
            atModel.analyzeType();
            //已删除的强制已读消息不再写入
            if (!AppCacheManager.getInstance().isDeleteForcedRead(atModel.getMessageId())) {
                AtDBHelper at = AtDBHelper.getInstance();
                at.openDatabase();
                at.updateOrInsertAtModel(atModel);
                at.closeDatabase();
                //广播群组@消息
                putBroadcaseMapAtMe(atModel.getGroupId());
            }
        }
    }


    /**
     * 刷新找一找菜单
     */
    private static void updateFindMenuInfo() {
        // Only queues the refresh; no data is fetched here.
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_FIND);
    }


    /**
     * 群组或好友信息修改通知(http更新本地缓存)
     *
     * @param groupOrFriend true 群组 ；false 好友
     */
    private static void updateGroupOrUserInfoHttp(boolean groupOrFriend, JSONObject jsonObject) {
        // The fetch passes the id with update time 0, for example "g42=0". The listener queues its
        // refresh whatever the fetch result.
        final String updateOjectId = jsonObject.optString("updateObejctId");
        if (groupOrFriend) {//群组信息
            HttpDataHelper.HttpGetDataBooleanListener mDataBooleanListener = new HttpDataHelper.HttpGetDataBooleanListener() {
                @Override
                public void getData(boolean b) {
                    //广播群组信息更新
                    Bundle backData = new Bundle();
                    backData.putString("id", updateOjectId);
                    putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, backData);
                }
            };
            HttpDataHelper.httpGetGroupsByIdUpdateDates(false, mDataBooleanListener, false, mContext, mUserId, updateOjectId + "=0");
        } else {//好友修改
            HttpDataHelper.HttpGetDataBooleanListener mDataBooleanListener = new HttpDataHelper.HttpGetDataBooleanListener() {
                @Override
                public void getData(boolean b) {
                    //修改的是自己时更新自己的信息
                    if (updateOjectId.equals(mUserId)) {
                        MemberDBHelper mItemDB = MemberDBHelper.getInstance();
                        mItemDB.openDatabase();
                        MemberModel item = mItemDB.getMember(mUserId);
                        mItemDB.closeDatabase();
                        if (mApp != null && mApp.updateMineModel(item))
                            putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE);
                    }
                    //广播好友信息更新
                    Bundle backData = new Bundle();
                    backData.putString("id", updateOjectId);
                    putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND, backData);
                }
            };
            HttpDataHelper.httpGetMembersByIdUpdateDates(false, mDataBooleanListener, false, mContext, mUserId, updateOjectId + "=0");
        }

    }


    /**
     * targetId is preferred and groupId is the fallback. Types 32 to 35 map to (group, top),
     * (group, not top), (member, top) and (member, not top). The value is 1 for top and 0
     * otherwise, stored with the notice's timeStamp.
     */
    private static void updateSessionChatTop(JSONObject joRemind, boolean isGroup, boolean isChatTop) {
        long contactTimestamp = joRemind.optLong("timeStamp");
        String sessionId = joRemind.optString("targetId");
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = joRemind.optString("groupId");
        }
        int value = isChatTop ? 1 : 0;
        if (isGroup) {
            GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
            groupDBHelper.openDatabase();
            groupDBHelper.updateGroupChatTop(sessionId, value, contactTimestamp);
            groupDBHelper.closeDatabase();
            Bundle bundle = new Bundle();
            bundle.putString("id", sessionId);
            putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, bundle);
        } else {
            MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
            memberDBHelper.openDatabase();
            memberDBHelper.updateMemberChatTop(sessionId, value, contactTimestamp);
            memberDBHelper.closeDatabase();
            Bundle bundle = new Bundle();
            bundle.putString("id", sessionId);
            putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND, bundle);
        }
    }


    /**
     * Stores a private chat message in the session of the notice's userId, keyed by the notice's
     * message id. It notifies only when isPush is set, then queues that session's refresh.
     */
    private static void updateInviteUserFirstLogin(JSONObject joRemind, String messageId, int ts, boolean isPush) {
        String vId = joRemind.optString("userId");
        String text = joRemind.optString("message");
        ChatMessageModel messageModel = new ChatMessageModel();
        messageModel.setContent(text);
        messageModel.setTimeStamp(ts);
        messageModel.setSessionId(vId);
        messageModel.setType(MessageBase.TYPE_PRIVATE);
        messageModel.setMessageId(messageId);
        MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
        messageDBHelper.openDatabase();
        messageDBHelper.getChatDao().updateOrInsertMessage(messageModel);
        messageDBHelper.closeDatabase();
        if (isPush) {
            NotificationHelper.send(mContext, messageModel.getMessageId(), NotificationHelper.TYPE_PRIVATE, vId, "邀请成员", text);
        }
        putBroadcaseMessageSession(messageModel.generateSessionKey());
    }


    /**
     * A refresh is queued only when the phone update changed at least one member row.
     */
    private static void updateMemberPhone(JSONObject joRemind) {
        String vId = joRemind.optString("targetUserId");
        String vPhone = joRemind.optString("phoneNumber");
        MemberDBHelper mMemberDBHelper = MemberDBHelper.getInstance();
        mMemberDBHelper.openDatabase();
        int infact = mMemberDBHelper.updateMemberPhone(vId, vPhone);
        mMemberDBHelper.closeDatabase();
        if (infact > 0) {
            Bundle b = new Bundle();
            b.putString("id", vId);
            putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND, b);
        }
    }


    /**
     * Copies the avatar, id and name into a bundle for the face-to-face broadcast; nothing is
     * stored.
     */
    private static void genFace2Face(JSONObject joRemind, String messageId) {
        String vAvatar = joRemind.optString("avatarUrl");
        String nId = joRemind.optString("id");
        String nName = joRemind.optString("name");
        Bundle b = new Bundle();
        b.putString("avatarUrl", vAvatar);
        b.putString("userId", nId);
        b.putString("userName", nName);
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_CHAT_FACE_TO_FACE, b);
    }


    /**
     * The userList array becomes RadarModel objects through Gson; an empty list queues nothing.
     */
    private static void genRadar(JSONObject joRemind) {
        JSONArray userList = joRemind.optJSONArray("userList");
        Gson gson = new Gson();
        Type listType = new TypeToken<List<RadarModel>>() {
        }.getType();
        ArrayList<RadarModel> listModel = gson.fromJson(userList.toString(), listType);
        if (listModel != null && listModel.size() > 0) {
            Bundle b = new Bundle();
            b.putParcelableArrayList("model", listModel);
            putBroadcaseMap(MyBroadcastIntent.BROADCAST_CHAT_RADAR, b);
        }
    }


    /**
     * 生成群更新消息，群不存在时先插入群
     */
    private static ChatMessageModel updateGroupMessage(JSONObject joRemind, String messageId, int read) {
        // The group is inserted only when absent; existing rows are not updated here. A first
        // media url becomes an image mix card with a fixed push label. No media gives a text
        // message. Media whose first url is empty leaves content unset. A message the user
        // published is read.
        ChatMessageModel mModel = null;
        Gson mGson = new Gson();
        GroupModel gModel = null;
        JSONObject group = joRemind.optJSONObject("group");
        if (group != null) {
            gModel = mGson.fromJson(group.toString(), GroupModel.class);
        }
        if (gModel == null) {
            return mModel;
        }
        GroupDBHelper mGroupDBHelper = GroupDBHelper.getInstance();
        mGroupDBHelper.openDatabase();
        if (!mGroupDBHelper.checkGroupExist(gModel.getId())) {
            mGroupDBHelper.insertGroup(gModel);
        }
        mGroupDBHelper.closeDatabase();
        mModel = new ChatMessageModel();
        String vPublisher = joRemind.optString("optId");
        String vMsg = null;
        long ts = joRemind.optLong("timeStamp");
        JSONArray mediaArray = joRemind.optJSONArray("medias");
        String pushMsg = null;
        if (mediaArray != null && mediaArray.length() > 0) {
            try {
                JSONObject mediaJo = mediaArray.getJSONObject(0);
                String url = mediaJo.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    CardMix mixModel = new CardMix();
                    mixModel.setContentType(2);
                    mixModel.setFodderImgUrl(url);
                    ChatCardModel cardModel = new ChatCardModel();
                    cardModel.setMsg(mixModel);
                    cardModel.setContentType(ChatCardModel.CONTENT_TYPE_IMG);
                    cardModel.setType(ChatCardModel.TYPE_MIX);
                    mModel.setContent(cardModel.toJsonString());
                    mModel.setContentType(MessageBase.MSG_TYPE_CUSTOM);
                    pushMsg = "图片";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            vMsg = joRemind.optString("message");
            mModel.setContent(vMsg);
            mModel.setContentType(MessageBase.MSG_TYPE_TXT);
            pushMsg = vMsg;
        }
        mModel.setPushTitle(gModel.getName());
        mModel.setPushContent(pushMsg);
        mModel.setSenderId(vPublisher);
        mModel.setMessageId(messageId);
        mModel.setSessionId(gModel.getId());
        mModel.setTimeStamp(ts);
        mModel.setType(MessageBase.TYPE_GROUP);
        mModel.setRead(read);
        if (mUserId.equals(vPublisher)) {
            mModel.setRead(1);
        }
        return mModel;
    }


    /**
     * 生成加入群聊的消息
     */
    private static ChatMessageModel groupJoinMessage(JSONObject joRemind, String messageId) {
        // Returns null when the message text is empty, though the group refresh is still queued. A
        // returned join message is always read.
        ChatMessageModel mModel = null;
        try {
            ChatMessageModel mJsonModel = null;
            Gson mGson = new Gson();
            String msgContent = joRemind.optString("message");
            String sessionId = joRemind.optString("groupId");
            String vId = joRemind.optString("optId");
            if (!TextUtils.isEmpty(msgContent)) {
                mJsonModel = new ChatMessageModel();
                mJsonModel.setContent(msgContent);
                mJsonModel.setMessageId(messageId);
                mJsonModel.setSessionId(sessionId);
                mJsonModel.setTimeStamp(joRemind.optLong("timeStamp"));
                mJsonModel.setType(MessageBase.TYPE_GROUP);
                mJsonModel.setRead(1);
            }
            if (mJsonModel != null) {
                mModel = mJsonModel;
            }
            Bundle b = new Bundle();
            b.putString("id", sessionId);
            b.putString("optId", vId);
            putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, b);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return mModel;
    }


    /**
     * 根据群卡片推送生成卡片消息或系统卡片消息
     */
    private static ChatMessageModel updateGroupCommonRecommend(JSONObject joRemind, String messageId, int ts, int notice, int atNotice) {
        // cardType selects the card class. Adds (CREATE, UPLOAD_FILE, REMIND) use sender name plus
        // remark as the remind text and store a ChatCardModel with the sender. Other actions use
        // the card title and store a ChatSysCardModel. When the user's own add updates an existing
        // remark-matched message, null is returned.
        ChatMessageModel mGroup = new ChatMessageModel();
        String sessionId = joRemind.optString("groupId");
        mGroup.setSessionId(sessionId);
        mGroup.setMessageId(messageId);
        mGroup.setTimeStamp(ts);
        int type = joRemind.optInt("cardType");
        String vPublisher = joRemind.optString("userId");
        String senderName = joRemind.optString("userName");
        String commentId = joRemind.optString("commentId");
        String replyId = joRemind.optString("replyId");
        String atContent = joRemind.optString("remark");
        joRemind.optString("type");
        joRemind.optString("id");
        String pushText = joRemind.optString("pushText");
        int isDeleted = joRemind.optInt("isDeleted", 0);
        boolean isEdited;
        String sysMsg;
        Gson gson = new Gson();
        String action = joRemind.optString("action");

        ChatCardModel cardModel = new ChatCardModel();
        ChatSysCardModel sysCardModel = new ChatSysCardModel();
        cardModel.setType(type);
        sysCardModel.setCardType(type);
        sysCardModel.setUserId(vPublisher);
        sysCardModel.setUserName(senderName);
        sysCardModel.setCommentId(commentId);
        sysCardModel.setReplyId(replyId);
        sysCardModel.setAction(action);
        isEdited = mUserId.equals(vPublisher);

        // Any other action, including an empty one, is treated as a change to an existing card.
        boolean isAdd = "CREATE".equals(action) || "UPLOAD_FILE".equals(action) || "REMIND".equals(action);

        String remarkUUid = null;

        switch (type) {
            case ChatCardModel.TYPE_SQUARE:
                CardSquare cardSquare = gson.fromJson(joRemind.toString(), CardSquare.class);
                if (isAdd) {
                    sysMsg = senderName + atContent;
                } else {
                    sysMsg = cardSquare.getTitle();
                }
                cardModel.setRemindMsg(sysMsg);
                cardModel.setSquare(cardSquare);
                sysCardModel.setRemindMsg(sysMsg);
                sysCardModel.setSquare(cardSquare);
                remarkUUid = MessageHelper.getMessageRemarkUUid("SQUARE", cardSquare.getId(), mGroup.getSessionId());
                break;
            case ChatCardModel.TYPE_TASK:
                CardTask cardTask = gson.fromJson(joRemind.toString(), CardTask.class);
                if (isAdd) {
                    sysMsg = senderName + atContent;
                } else {
                    sysMsg = cardTask.getTitle();
                }
                cardModel.setRemindMsg(sysMsg);
                cardModel.setTask(cardTask);
                sysCardModel.setRemindMsg(sysMsg);
                sysCardModel.setTask(cardTask);
                String clientId = joRemind.optString("clientId");
                // Task cards use clientId as the remark when present, so the user's own add
                // replaces the local placeholder created under that id.
                if (TextUtils.isEmpty(clientId)) {
                    remarkUUid = MessageHelper.getMessageRemarkUUid("TASK", cardTask.getId(), mGroup.getSessionId());
                } else {
                    remarkUUid = clientId;
                }
                break;
            case ChatCardModel.TYPE_REPORT_DEMAND:
                CardReportDemand mReportDemand = gson.fromJson(joRemind.toString(), CardReportDemand.class);
                if (isAdd) {
                    sysMsg = senderName + atContent;
                } else {
                    sysMsg = mReportDemand.getTitle();
                }
                cardModel.setRemindMsg(sysMsg);
                cardModel.setReportDemand(mReportDemand);
                sysCardModel.setRemindMsg(sysMsg);
                sysCardModel.setReportDemand(mReportDemand);
                remarkUUid = MessageHelper.getMessageRemarkUUid("REPORT_DEMAND", mReportDemand.getId(), mGroup.getSessionId());
                break;
            case ChatCardModel.TYPE_SIGN_DEMAND:
                CardSignDemand mSignDemand = gson.fromJson(joRemind.toString(), CardSignDemand.class);
                if (isAdd) {
                    sysMsg = senderName + atContent;
                } else {
                    sysMsg = mSignDemand.getTitle();
                }
                cardModel.setRemindMsg(sysMsg);
                cardModel.setSignDemand(mSignDemand);
                sysCardModel.setRemindMsg(sysMsg);
                sysCardModel.setSignDemand(mSignDemand);
                remarkUUid = MessageHelper.getMessageRemarkUUid("SIGN_DEMAND", mSignDemand.getId(), mGroup.getSessionId());
                break;
            case ChatCardModel.TYPE_FILE:
                CardFile cardFile = gson.fromJson(joRemind.toString(), CardFile.class);
                if (isAdd) {
                    sysMsg = senderName + atContent;
                } else {
                    sysMsg = cardFile.getTitle();
                }
                cardModel.setRemindMsg(sysMsg);
                cardModel.setFile(cardFile);
                sysCardModel.setRemindMsg(sysMsg);
                sysCardModel.setFile(cardFile);
                remarkUUid = MessageHelper.getMessageRemarkUUid("FILE", cardFile.getId(), mGroup.getSessionId());
                break;
        }
        // atNotice is the forcedReadFlag passed by handleSysMessage; a value of 1 records an @
        // entry for the card.
        if (atNotice == 1) {
            initAtMessage(joRemind, messageId);
        }
        // isDeleted 1 removes announcement @ rows through initDeleteAtMessage and marks both card
        // models deleted.
        if (isDeleted == 1) {
            initDeleteAtMessage(joRemind, messageId);
        }
        cardModel.setIsDeleted(isDeleted);
        cardModel.setSysPattern(true);
        sysCardModel.setIsDeleted(isDeleted == 1);
        if (isAdd) {
            mGroup.setContent(gson.toJson(cardModel));
            mGroup.setSenderId(vPublisher);
            // An explicit pushText wins; otherwise the remind text built above is used as the
            // notification text.
            if (TextUtils.isEmpty(pushText)) {
                pushText = cardModel.getRemindMsg();
            }
            mGroup.setPushContent(pushText);
        } else {
            mGroup.setContent(gson.toJson(sysCardModel));
            if (TextUtils.isEmpty(pushText)) {
                pushText = sysCardModel.getRemindMsg();
            }
            mGroup.setPushContent(pushText);
        }
        mGroup.setType(MessageBase.TYPE_GROUP);
        mGroup.setContentType(MessageBase.MSG_TYPE_CUSTOM);
        // The user's own card is read; others take the caller's readFlag.
        if (mUserId.equals(vPublisher)) {
            mGroup.setRead(1);
        } else {
            mGroup.setRead(notice);
        }

        //自己发起的新增，按备注更新或插入本地消息
        if (isEdited && isAdd) {
            // A non-zero row count means an existing local message was updated; its group and
            // session refreshes are queued and null stops handleSysMessage from storing it again.
            mGroup.setRemarkBuf(remarkUUid);
            MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
            messageDBHelper.openDatabase();
            int infact = messageDBHelper.getChatDao().updateOrInsertMessageByRemark(mGroup);
            messageDBHelper.closeDatabase();
            if (infact > 0) {
                Bundle b = new Bundle();
                b.putString("id", sessionId);
                putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP_COMMON, b);
                putBroadcaseMessageSession(mGroup.generateSessionKey());
                return null;
            }
        }
        return mGroup;
    }


    /**
     * 群公告被删除时，删除对应的@记录
     */
    private static void initDeleteAtMessage(JSONObject jsonObject, String messageId) {
        // Only cardType 3 with squareCategory GROUP_ANNOUNCEMENT from another user builds a model,
        // used solely to delete @ rows by square id and queue an @ refresh for the group. A
        // missing "id" or "squareCategory" throws JSONException, which is caught.
        if (jsonObject != null) {
            try {
                int type = 0;
                if (jsonObject.has("cardType")) {
                    type = jsonObject.getInt("cardType");
                }
                String inputText = "";
                if (jsonObject.has("atContent")) {
                    inputText = jsonObject.getString("atContent");
                }
                String sessionId = "";
                if (jsonObject.has("groupId")) {
                    sessionId = jsonObject.getString("groupId");
                }
                String senderId = "";
                if (jsonObject.has("userId")) {
                    senderId = jsonObject.getString("userId");
                }
                if (jsonObject.has("commentId")) {
                    String commentId = jsonObject.getString("commentId");
                }
                String senderName = "";
                if (jsonObject.has("userName")) {
                    senderName = jsonObject.getString("userName");
                }
                String senderAvatar = "";
                if (jsonObject.has("senderAvatar")) {
                    senderAvatar = jsonObject.getString("senderAvatar");
                }
                String squareId = "";
                String squareCategory = "";
                GroupAtModel groupAtModel = null;
                switch (type) {
                    case 3:
                        squareId = jsonObject.getString("id");
                        squareCategory = jsonObject.getString("squareCategory");
                        if (!TextUtils.isEmpty(squareCategory) && squareCategory.equals("GROUP_ANNOUNCEMENT")) {
                            if (!senderId.equals(mUserId)) {
                                groupAtModel = new GroupAtModel();
                                groupAtModel.setContent(jsonObject.toString());
                                groupAtModel.setMessageId(messageId);
                                groupAtModel.setGroupId(sessionId);
                                groupAtModel.setSenderId(senderId);
                                groupAtModel.setSenderName(senderName);
                                groupAtModel.setSquareId(squareId);
                                groupAtModel.setSysType(squareCategory);
                                groupAtModel.setSenderAvatar(senderAvatar);
                                groupAtModel.analyzeType();
                            }
                        }
                        break;
                }
                if (groupAtModel != null) {
                    AtDBHelper atDBHelper = AtDBHelper.getInstance();
                    atDBHelper.openDatabase();
                    atDBHelper.deleteAtBySquareId(groupAtModel.getSquareId());
                    atDBHelper.closeDatabase();
                    putBroadcaseMapAtMe(groupAtModel.getGroupId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


	/** @我的消息 */
	private static void initAtMessage(JSONObject o, String msgId) {
		// Optional fields default to empty strings. cardType 2, 3, 10 and 11 build a GroupAtModel,
		// and their required "id" throws JSONException when missing, which is caught and stores
		// nothing. The result is stored unless the deleted cache lists the message id, and an @
		// refresh is queued for its group.
		if (o == null) {
			return;
		}
		try {
			int cardType = 0;
			if(o.has("cardType")){
				cardType = o.getInt("cardType");
			}
			String atContent = "";
			if(o.has("atContent")){
				atContent = o.getString("atContent");
			}

			String groupId = "";
			if(o.has("groupId")){
				groupId = o.getString("groupId");
			}

			String userId = "";
			if(o.has("userId")){
				userId = o.getString("userId");
			}

			String commentId = "";
			if(o.has("commentId")){
				commentId = o.getString("commentId");
			}

			String userName = "";
			if(o.has("userName")){
				userName = o.getString("userName");
			}

			String senderAvatar = "";
			if(o.has("senderAvatar")){
				senderAvatar = o.getString("senderAvatar");
			}

			String replyId = "";
			if(o.has("replyId")){
				replyId = o.getString("replyId");
			}

			GroupAtModel m = null;
			switch (cardType) {
			case 2:	//任务
				String taskId = o.getString("id");
				m = new GroupAtModel();
				m.setContent(atContent);
				m.setMessageId(msgId);
				m.setGroupId(groupId);
				m.setSenderId(userId);
				m.setSenderName(userName);
				m.setTaskId(taskId);
				m.setCommentId(commentId);
				m.setSenderAvatar(senderAvatar);
				m.setReplyId(replyId);
				m.analyzeType();
				break;
			case 3:	//广场
				String squareId = o.getString("id");
				String squareCategory = o.getString("squareCategory");
				// Announcements keep the whole JSON as content, skip the user's own posts, and
				// also queue BROADCAST_INTENT_NEW_NOTICE with an empty bundle.
				if(!TextUtils.isEmpty(squareCategory) && squareCategory.equals("GROUP_ANNOUNCEMENT")){
					//群公告
					if(!userId.equals(mUserId)){
						m = new GroupAtModel();
						m.setContent(o.toString());
						m.setMessageId(msgId);
						m.setGroupId(groupId);
						m.setSenderId(userId);
						m.setSenderName(userName);
						m.setSquareId(squareId);
						m.setSysType(squareCategory);
						m.setSenderAvatar(senderAvatar);
						m.setReplyId(replyId);
						m.analyzeType();

						Bundle b = new Bundle();
						putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_NEW_NOTICE, b);
					}
				}else{
					m = new GroupAtModel();
					m.setContent(atContent);
					m.setMessageId(msgId);
					m.setGroupId(groupId);
					m.setSenderId(userId);
					m.setSenderName(userName);
					m.setSquareId(squareId);
					m.setCommentId(commentId);
					m.setSenderAvatar(senderAvatar);
					m.setReplyId(replyId);
					m.analyzeType();
				}
				break;
			case 10://日报@
				String groupReportRequestId = o.getString("id");
				m = new GroupAtModel();
				m.setContent(atContent);
				m.setMessageId(msgId);
				m.setGroupId(groupId);
				m.setSenderName(userName);
				m.setSenderId(userId);
				m.setGroupReportRequestId(groupReportRequestId);
				m.setSenderAvatar(senderAvatar);
				m.setReplyId(replyId);
				m.analyzeType();
				break;
			case 11:  //签到@
				String groupSignRequestId=o.getString("id");
				m=new GroupAtModel();
				m.setContent(atContent);
				m.setMessageId(msgId);
				m.setGroupId(groupId);
				m.setSenderName(userName);
				m.setSenderId(userId);
				m.setGroupSignRequestId(groupSignRequestId);
				m.setSenderAvatar(senderAvatar);
				m.setReplyId(replyId);
				m.analyzeType();
				break;
			default:
				break;
			}
			if (m != null && !AppCacheManager.getInstance().isDeleteForcedRead(m.getMessageId())) {
				AtDBHelper db = AtDBHelper.getInstance();
				db.openDatabase();
				db.updateOrInsertAtModel(m);
				db.closeDatabase();
				putBroadcaseMapAtMe(m.getGroupId());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/** 撤回系统消息 */
	private static void updateRevocationSysMessage(JSONObject o, String msgId) {
		// notifyUuid is read only for mass messages; other types pass null to revokeSysMessage.
		// Nothing is refreshed when no row was revoked.
		LogUtils.d("TW_IM", "updateRevocationSysMessage");
		String msgType = o.optString("msgType");
		String notifyUuid = null;
		if (MessageBase.TYPE_MASS.equals(msgType)) {
			notifyUuid = o.optString("notifyUuid");
		}
		String systemId = o.optString("systemId");
		MSessionKey key = new MSessionKey(msgType, systemId);
		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		int count = db.getSysDao().revokeSysMessage(msgType, notifyUuid);
		MessageBase last = db.getLastMessageBySessionKey(key);
		db.closeDatabase();
		// With no message left to show, the session content is emptied so the list stops showing
		// the revoked text.
		if (count > 0) {
			//更新会话列表、消息页面
			if (last == null) {
				//没有需要显示的消息
				SessionDBHelper sdb = SessionDBHelper.getInstance();
				sdb.openDatabase();
				SessionModel s = sdb.getSessionModelBySessionKey(key);
				if (s != null) {
					s.setContent("");
					sdb.updateMessageSession(s);
				}
				sdb.closeDatabase();
			}
			//更新会话列表
			putBroadcaseMessageSession(key);
			//更新消息页面
			Bundle b = new Bundle();
			b.putString("id", systemId);
			b.putString("type", msgType);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE, b);
		}
	}


	/** 群组公共信息 */
	private static ChatMessageModel updateGroupCommon(JSONObject o, String msgId) {
		// The message is unread unless optId equals the user's own id.
		ChatMessageModel m = new ChatMessageModel();
		m.setSessionId(o.optString("groupId"));
		m.setMessageId(msgId);
		m.setTimeStamp(o.optLong("timeStamp"));
		m.setContent(o.optString("message"));
		m.setType(MessageBase.TYPE_GROUP);
		String optId = o.optString("optId");
		if(mUserId.equals(optId)){
			m.setRead(1);
		}else{
			m.setRead(0);
		}
		return m;
	}


	/** 插入群组公共信息 */
	private static void insertGroupCommonShare(JSONObject o) {
		// The user's own operations update the group's last-operate time and queue a group
		// refresh. Others' operations bump the category counter in GroupCommonSharedHelper and
		// queue a common refresh with type 1 to 6, or 0 for an unknown category.
		String groupId = o.optString("groupId");
		String category = o.optString("category");
		String optId = o.optString("optId");

		if (!TextUtils.isEmpty(groupId) && mUserId.equals(optId)) {
			GroupDBHelper db = GroupDBHelper.getInstance();
			db.openDatabase();
			db.updateGroupLastOperate(groupId, System.currentTimeMillis());
			db.closeDatabase();
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
		}
		boolean needUpdate = !mUserId.equals(optId);

		int type = 0;//1. 公告 2. 任务 3. 共享 4.群文件 5.签到 6.日报
		if (!TextUtils.isEmpty(groupId)) {
			if ("GROUP_SHARE".equals(category)) {
				type = 3;
				if (needUpdate) {
					GroupCommonSharedHelper.addGroupShare(mContext, groupId);
				}
			} else if ("GROUP_ANNOUNCEMENT".equals(category)) {
				type = 1;
				if (needUpdate) {
					GroupCommonSharedHelper.addGroupAnnouncement(mContext, groupId);
				}
			} else if ("GROUP_TASK".equals(category)) {
				type = 2;
				if (needUpdate) {
					GroupCommonSharedHelper.addGroupSchedule(mContext, groupId);
				}
			}else if("GROUP_FILE".equals(category)){
				type=4;
				if(needUpdate){
					GroupCommonSharedHelper.addGroupFile(mContext,groupId);
				}
			}else if("GROUP_SIGN".equals(category)){
				type=5;
				if(needUpdate){
					GroupCommonSharedHelper.addGroupSign(mContext,groupId);
				}
			}else if("GROUP_REPORT".equals(category)){
				type=6;
				if(needUpdate){
					GroupCommonSharedHelper.addGroupReport(mContext,groupId);
				}
			}
		}

		if (!TextUtils.isEmpty(groupId) && !mUserId.equals(optId)) {
			Bundle b = new Bundle();
			b.putString("id", groupId);
			b.putInt("type",type);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP_COMMON, b);
		}
	}


	/** 群解散 */
	private static void dissolveGroup(String id, String msgId) {
		// Marks the group dissolved, reports the notice read through MessageHelper with isResend
		// true, and deletes the group's messages. It then queues a group refresh with delete 2,
		// plus a task update when the id contains "T".
		GroupDBHelper db = GroupDBHelper.getInstance();
		db.openDatabase();
		db.dissolveGroup(id);
		db.closeDatabase();
		LogUtils.d("dissolve group:" + id);
		//修改解散消息为已读
		MessageHelper.sendOKReadGroupMessage(true, msgId, null, id);
		//删除群消息
		MessageHelper.doDelGroupMessage(mContext, id);
		//更新群组列表
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putInt("delete", 2);
		putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, b);
		//更新任务
		if (id.contains("T")) {
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_TASK_UPDATE);
		}
	}


	/** 广场：新消息 */
	private static void insertSquareNewMessage(JSONObject o, String msgId, boolean appNotif) {
		// Stores the menu's total in SquareRemindDBHelper and queues the count with the menu id.
		// An empty menuId does nothing; msgId and appNotif are not read.
		int total = o.optInt("total");
		String menuId = o.optString("menuId");

		if (!TextUtils.isEmpty(menuId)) {
			SquareRemindDBHelper db = SquareRemindDBHelper.getInstance();
			db.openDatabase();
			db.updateOrInsertSquareRemind(menuId, total);
			db.closeDatabase();

			Bundle b = new Bundle();
			b.putInt("count", total);
			b.putString("menuId", menuId);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_SQUARE, b);
		}
	}


	/** 广场：通知有新动态 */
	private static void insertSquareNewsMessage(JSONObject o, String msgId, boolean appNotif) {
		// Stores the avatar url as the menu's new-item marker, then queues
		// BROADCAST_INTENT_NEW_SQUARE for that menu.
		String menuId = o.optString("menuId");
		String avatarUrl = o.optString("avatarUrl");

		if (!TextUtils.isEmpty(menuId)) {
			SquareRemindDBHelper db = SquareRemindDBHelper.getInstance();
			db.openDatabase();
			db.updateOrInsertSquareNew(menuId, avatarUrl);
			db.closeDatabase();

			Bundle b = new Bundle();
			b.putString("menuId", menuId);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_NEW_SQUARE, b);
		}
	}


	/** 广场：头像 */
	private static void insertSquareAvatarMessage(JSONObject o, String msgId, boolean appNotif) {
		// Same flow as insertSquareNewsMessage but through updateOrInsertSquareAvatar.
		String menuId = o.optString("menuId");
		String avatarUrl = o.optString("avatarUrl");

		if (!TextUtils.isEmpty(menuId)) {
			SquareRemindDBHelper db = SquareRemindDBHelper.getInstance();
			db.openDatabase();
			db.updateOrInsertSquareAvatar(menuId, avatarUrl);
			db.closeDatabase();

			Bundle b = new Bundle();
			b.putString("menuId", menuId);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_NEW_SQUARE, b);
		}
	}


	/** 广场：更新提醒状态 */
	private static void updateSquareStatus(JSONObject o, String msgId, boolean appNotif) {
		// Each field applies only when present. total is written, and the red point or avatar is
		// reset only when its value is 1. The broadcast is queued when either delete field is
		// present, even with value 0, so a notice carrying only total refreshes nothing.
		String menuId = o.optString("menuId");
		boolean hasTotal = o.has("total");
		int total = o.optInt("total");

		boolean hasDeleteRed = o.has("deleteRedPoint");
		int deleteRedPoint = o.optInt("deleteRedPoint");

		boolean hasDeleteAvatar = o.has("deleteAvatar");
		int deleteAvatar = o.optInt("deleteAvatar");

		if (!TextUtils.isEmpty(menuId)) {
			SquareRemindDBHelper db = SquareRemindDBHelper.getInstance();
			db.openDatabase();
			if (hasTotal) {
				db.updateOrInsertSquareRemind(menuId, total);
			}
			if (hasDeleteRed && deleteRedPoint == 1) {
				db.resetSquareNew(menuId);
			}
			if (hasDeleteAvatar && deleteAvatar == 1) {
				db.resetSquareAvatar(menuId);
			}
			db.closeDatabase();

			Bundle b = new Bundle();
			b.putString("menuId", menuId);
			if (hasDeleteRed || hasDeleteAvatar) {
				putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_NEW_SQUARE, b);
			}
		}
	}


	/** 应用分享 */
	private static void insertAppShareMessage(JSONObject o, String msgId, boolean appNotif) {
		// Parses the nested "message" object as SysMessageModel. With read 1, the latest stored
		// message for the same app id is reused with count 0. The model is then stored, optionally
		// notified with fallback title and text, and its session refresh queued.
		SysMessageModel model = null;
		JSONObject message = null;
		try {
			message = o.optJSONObject("message");
			if (message != null) {
				model = new Gson().fromJson(message.toString(), SysMessageModel.class);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		if (model != null) {
			int isRead = 0;
			if (message.has("read")) {
				isRead = message.optInt("read");
			}

			if (isRead == 1) {
				MessageDBHelper db = MessageDBHelper.getInstance();
				db.openDatabase();
				SysMessageModel messageModel = db.getSysDao().getLastMessageByAppId(model.getAppId());
				db.closeDatabase();
				if(messageModel!=null){
					model=messageModel;
				}
				model.setCounts(0);
			}

			model.setMessageId(msgId);
			model.setRead(isRead);

			MessageDBHelper db = MessageDBHelper.getInstance();
			db.openDatabase();
			db.getSysDao().insertOrUpdateAppMessage(model);
			db.closeDatabase();

			//推送消息
			if (appNotif) {
				String content = model.getContent();
				if (TextUtils.isEmpty(content)) {
					content = "发现一款新应用";
				}
				String title = model.getTitle();
				if (TextUtils.isEmpty(title)) {
					title = "应用分享";
				}
				NotificationHelper.send(mContext, model.getMessageId(), NotificationHelper.TYPE_OPEN_APP, model.getAppId(), title, content);
			}

			//更新会话列表
			putBroadcaseMessageSession(model.generateSessionKey());
		}
	}


	/** 同意添加好友后才更新好友信息 */
	private static ChatMessageModel insertReqFriendResult(JSONObject message, String msgId, boolean appNotif) {
		// A missing "member" throws inside the try and returns null. The friend flag is updated in
		// both the database and NewFriendSharedHelper. A chat message is created only when neither
		// side is a system server id. handleSysMessage does not use the return value.
		try {
			Gson gson = new Gson();
			MemberModel model = gson.fromJson(message.optJSONObject("member").toString(), MemberModel.class);
			if (model != null) {
				model.setFriend(1);
				MemberDBHelper mMemberDB=MemberDBHelper.getInstance();
				mMemberDB.openDatabase();
				mMemberDB.updateFriend(model.getId());
				mMemberDB.closeDatabase();
				NewFriendSharedHelper.updateOrInsertNewFriendFlag(mContext, model.getId(), 1);
				ChatMessageModel m = null;

				if(!PermissionUtils.isTWSysServerId(model) && !PermissionUtils.isTWSysServerId(MyApplication.getAppInstance().getMineModel(mContext))){
					m = new ChatMessageModel();
					long timeStamp = message.optLong("timeStamp");
					String name = mContext.getResources().getString(R.string.chat_msg_friend_add_hint);
					m.setContent(name);
					m.setTimeStamp(timeStamp);
					m.setSessionId(model.getId());
					m.setType(MessageBase.TYPE_PRIVATE);
					m.setMessageId(msgId);

					MessageDBHelper db = MessageDBHelper.getInstance();
					db.openDatabase();
					db.getChatDao().updateOrInsertMessage(m);
					db.closeDatabase();

					//推送消息
					if (appNotif) {
						String content = model.getName() + "已经和你成为好友了";
						NotificationHelper.send(mContext, msgId, NotificationHelper.TYPE_PRIVATE, model.getId(), "添加好友", content);
					}
					putBroadcaseMessageSession(m.generateSessionKey());
				}

				Bundle b = new Bundle();
				b.putString("type", "verify_friend");
				b.putString("targetId", model.getId());
				b.putString("action", "action_request_result");
				putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY, b);
				putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
				return m;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
		return null;
	}


	/** 流程节点消息 */
	private static void insertFlowMessage(JSONObject o, String msgId, boolean isNotif) {
		// The "message" value is parsed from its string form. The flow message is always stored
		// unread, and the notification needs both sendNotif 1 and isNotif.
		LogUtils.e("TW_IM", "insertFlowMessage");
		SysMessageModel model;
		try {
			Gson gson = new Gson();
			model = gson.fromJson(o.optString("message").toString(), SysMessageModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
			return;
		}
		int sendNotif = o.optInt("sendNotif");
		model.setRead(0);
		model.setMessageId(msgId);

		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		db.getSysDao().insertOrUpdateFlowMessage(model);
		db.closeDatabase();

		//更新会话列表
		putBroadcaseMessageSession(model.generateSessionKey());

		if(1 == sendNotif){
			//推送消息
			String content = model.getContent();
			if(TextUtils.isEmpty(content)){
				content = "您有新的流程动态";
			}else{
				content = "流程动态:" + content;
			}
			if (isNotif) {
				NotificationHelper.send(mContext, model.getMessageId(), NotificationHelper.TYPE_FLOW, model.getSystemId(), model.getTitle(), content);
			}
		}
	}

	/**
	 * A countFlag of 0 skips the notice entirely. A massMsg of msgType "REMIND" appends its
	 * content after a full-width colon. The notification is skipped when the system's type id
	 * equals mSystemId.
	 */
	private static void insertMassMassage(JSONObject message,String messageId, boolean boNotify, int type,int count) {
		if (count == 0) {
			return;
		}
		LogUtils.e("TW_IM", "insertMassMassage");
		String content = message.optString("content");
		long timestamp = message.optLong("timeStamp");
		String systemId = message.optString("systemId");
		String massId = message.optString("massId");
		String appId = message.optString("appId");
		String uuid = message.optString("notifyUuid");
		String remindType = message.optString("remindType");
		String massMessageStr = message.optString("massMsg");
		LogUtils.e(massMessageStr);
		SysMessageModel model = new SysMessageModel();
		model.setType(MessageBase.TYPE_MASS);
		model.setTimeStamp(timestamp);
		model.setMassId(massId);
		model.setMessageId(messageId);
		model.setAppId(appId);
		model.setContent(content);
		model.setRead(type);
		model.setMassJson(massMessageStr);
		model.setSystemId(systemId);
		model.setUuid(uuid);
		model.setRemindType(remindType);
		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		db.getSysDao().insertOrUpdateMassMessage(model);
		db.closeDatabase();
		putBroadcaseMessageSession(model.generateSessionKey());
		// 发通知

		String notifyContent = content;
		try {
			Gson gson = new Gson();
			MassMessageModel msgBody = gson.fromJson(massMessageStr, MassMessageModel.class);
			if ("REMIND".equals(msgBody.getMsgType())) {
				notifyContent = notifyContent + "：" + msgBody.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean sendNotify = true;
		if (getTypeId(systemId, NotificationHelper.TYPE_MASS).equals(mSystemId)) {
			sendNotify = false;
		}
		if (sendNotify && boNotify) {
			NotificationHelper.send(mContext, messageId, NotificationHelper.TYPE_MASS, systemId, "系统消息", notifyContent);
		}
	}


	/**
	 * The member is read back after deleteMember, and the follow-up steps run only when a row is
	 * still returned. Private messages are deleted only when colleague is 0, the notice is
	 * reported read, and a friend refresh is queued.
	 */
	private static void deleteMember(String memberId, String msgId) {
		MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
		mMemberDB.openDatabase();
		mMemberDB.deleteMember(memberId);
		MemberModel member = mMemberDB.getMember(memberId);
		mMemberDB.closeDatabase();
		LogUtils.d("delete member:" + memberId);
		if (member != null) {
			if (member.getColleague() == 0) {
				MessageHelper.doDelPrivateMessage(mContext, memberId);
			}
			MessageHelper.sendOKReadPrivateMessage(true, msgId, memberId);
			Bundle b = new Bundle();
			b.putString("id", memberId);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND, b);
		}
	}


	/**
	 * A verify message is recorded only when isRadarScan is 1, or when another user sent it while
	 * the member's new-friend flag is 1 and the counter helper returns true. Notifications,
	 * reminders and the session refresh happen only for requests from others.
	 */
	private static void requestFriend(JSONObject message, boolean boNotify,String msgId, int type) {
		MemberModel member = null;
		try {
			String memberStr = message.optString("member");
			Gson gson = new Gson();
			member = gson.fromJson(memberStr, MemberModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		message.optString("message");
		String senderId = message.optString("senderId");
		int isRadarScan =message.optInt("isRadarScan");
		boolean bo = false;
		if (!mUserId.equals(senderId)) {
			int flag = NewFriendSharedHelper.getNewFriendFlag(mContext,member.getId());
			if (1 == flag) {
				bo = VerifyMessageSharedHelper.addNewFriendMessageCnt(mContext,
						member.getId());
			}
		}
		//雷达扫描判断条件
		if(bo||isRadarScan==1){
			long timestamp = message.optLong("timeStamp");
			String msgContent = member.getName() + "申请加你为好友：我是"
					+ member.getName();
			SysMessageModel model = new SysMessageModel();
			model.setContent(msgContent);
			model.setMessageId(msgId);
			model.setType(MessageBase.TYPE_VERIFY);
			model.setVerifyId(member.getId());
			model.setTimeStamp(timestamp);
			model.setVerifyType(1);
			model.setRead(type);
			MessageDBHelper db = MessageDBHelper.getInstance();
			db.openDatabase();
			db.getSysDao().insertOrUpdateVerifyMessage(model);
			db.closeDatabase();
			// 发通知

			Bundle b = new Bundle();
			b.putString("id", "id_verify");
			b.putString("type", "verify_friend");
			b.putString("targetId", member.getId());
			b.putString("action", "action_request");
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY, b);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);

			if (!mUserId.equals(senderId)) {
				NotificationHelper.send(mContext, model.getMessageId(), NotificationHelper.TYPE_VERIFY, b,
						"验证通知", msgContent);
				putBroadcaseMapRmindMessage(true);
				putBroadcaseMessageSession(model.generateSessionKey());
			}
		}
	}


	/**
	 * verifyId joins the requester and group ids, for example "u7-g3". The message is always
	 * unread, and unlike requestFriend the notification is sent without any flag check.
	 */
	private static void requestGroup(JSONObject message, String msgId) {
		GroupModel group = null;
		try {
			Gson gson = new Gson();
			group = gson.fromJson(message.optString("group").toString(),
					GroupModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		String content = message.optString("message");
		long timestamp = message.optLong("timeStamp");
		String optId = message.optString("optId");
		// 申请者的IDoptId
		VerifyMessageSharedHelper.addGroupRequestMessageCnt(mContext, optId,
				group.getId());

		SysMessageModel model = new SysMessageModel();
		model.setContent(content);
		model.setMessageId(msgId);
		model.setType(MessageBase.TYPE_VERIFY);
		model.setVerifyId(optId + "-" + group.getId());
		model.setTimeStamp(timestamp);
		model.setVerifyType(2);
		model.setRead(0);
		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		db.getSysDao().insertOrUpdateVerifyMessage(model);
		db.closeDatabase();
		Bundle b = new Bundle();
		b.putString("id", "id_verify");
		b.putString("type", "verify_group");
		putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY, b);
		// 请求更新好友
		putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
		// 发通知
		NotificationHelper.send(mContext, model.getMessageId(), NotificationHelper.TYPE_VERIFY, b, "验证通知",
				content);
		putBroadcaseMapRmindMessage(true);
		putBroadcaseMessageSession(model.generateSessionKey());
	}


	/**
	 * Deletes the group row and its messages, then queues a group refresh with delete 2, plus a
	 * task update when the id contains "T".
	 */
	private static void dealDeleteGroup(String groupId) {
		GroupDBHelper mGroupDB = GroupDBHelper.getInstance();
		mGroupDB.openDatabase();
		mGroupDB.deleteGroup(groupId);
		mGroupDB.closeDatabase();
		LogUtils.d("delete group:" + groupId);
		MessageHelper.doDelGroupMessage(mContext, groupId);
		Bundle b = new Bundle();
		b.putString("id", groupId);
		b.putInt("delete", 2);
		putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, b);

		// 任务群
		if (groupId.contains("T")) {
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_TASK_UPDATE);
		}

	}


	/**
	 * Reports the notice read before the local deletion.
	 */
	private static void deleteGroup(String groupId, String msgId) {
		MessageHelper.sendOKReadGroupMessage(true, msgId, null, groupId);
		dealDeleteGroup(groupId);
	}


	/**
	 * countFlag 0 returns null. The group is saved with delete 0, so a group marked deleted
	 * locally is restored. A message is built only when the text is non-empty, read per the caller
	 * or when the user made the change. The cache is refreshed after the database closes.
	 */
	private static ChatMessageModel updateGroup(JSONObject message, String msgId, int type,int count) {
		if(count==0){
			return null;
		}
		ChatMessageModel mMessage = null;
		try {
			GroupDBHelper mGroupDB = GroupDBHelper.getInstance();
			Gson gson = new Gson();
			GroupModel mGroup = gson.fromJson(
					message.optJSONObject("group").toString(), GroupModel.class);
			if (mGroup == null)
				return null;
			mGroupDB.openDatabase();
			String msgDesc = message.optString("message");
			String mOptId = message.optString("optId");
			/******* 群变更的系统聊天信息 ******/
			if (!TextUtils.isEmpty(msgDesc)) {
				mMessage = new ChatMessageModel();
				mMessage.setContent(msgDesc);
				// 消息ID
				mMessage.setMessageId(msgId);
				mMessage.setSessionId(mGroup.getId());
				mMessage.setTimeStamp(message.optLong("timeStamp"));
				mMessage.setType(MessageBase.TYPE_GROUP);
				// 0:未读 1:已读
				mMessage.setRead(type);
				if (mUserId.equals(mOptId)) {
					mMessage.setRead(1);
				}
			}
			/******* 保存群 ******/
			mGroup.setDelete(0);
			mGroupDB.updateOrInsertGroupCommon(mGroup);
			mGroupDB.closeDatabase();
			LogUtils.e("update group --" + mGroup.getId());
			MemberGroupCache.getIntance().refreshGroup(mGroup.getId());

			Bundle b = new Bundle();
			b.putString("id", mGroup.getId());
			b.putString("optId", mOptId);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, b);
			return mMessage;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
		return mMessage;
	}


	/*
	 * 更新成员信息
	 */
	private static void updateMember(JSONObject message) {
		// The parsed member is stored with friend 1, its cache entry refreshed and a friend
		// refresh queued. Any exception, such as a missing "member" object, is logged and skipped.
		try {

			Gson gson = new Gson();
			MemberModel mMember = gson.fromJson(
					message.optJSONObject("member").toString(), MemberModel.class);
			mMember.setFriend(1);
			if (mMember != null) {
				MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
				mMemberDB.openDatabase();
				mMemberDB.updateOrInsertMemberCommon(mMember);
				mMemberDB.closeDatabase();
				MemberGroupCache.getIntance().refreshMember(mMember.getId());
				Bundle b = new Bundle();
				b.putString("id", mMember.getId());
				putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND, b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}


	/*
	 * 插入好友邀请消息
	 */
	private static void insertInviteMessage(JSONObject object,boolean boNotify) {
		// Both "message" and "member" objects are required; a missing one throws inside the try
		// and nothing is stored.
		LogUtils.d("TW_IM", "insertInviteMessage");
		try {
			Gson gson = new Gson();
			ChatMessageModel message = gson.fromJson(
					object.optJSONObject("message").toString(),
					ChatMessageModel.class);
			MemberModel member = gson
					.fromJson(object.optJSONObject("member").toString(),
							MemberModel.class);
			if (member != null) {
				member.setFriend(1);
				MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
				mMemberDB.openDatabase();
				mMemberDB.updateOrInsertMember(member);
				mMemberDB.closeDatabase();
				putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
				// 发通知
				if (boNotify) {
					NotificationHelper.send(mContext, message.getMessageId(), NotificationHelper.TYPE_INVITE,
							member.getId(), "好友邀请", message.getContent());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}


	/*
	 * 插入任务消息
	 */
	private static void insertTaskMessage(JSONObject message,String msgId, boolean boNotify, int type,int count) {
		// countFlag 0 skips the notice. A user not listed in "members" gets remark "deleteTask".
		// For CREATE, the local card message matching clientId gets the avatar and task id and is
		// marked sent, and its private session is refreshed too. dbOpen tells the catch block
		// whether the database still needs closing.
		LogUtils.d("TW_IM", "insertTaskMessage JSONObject:" + message);
		if(count==0){
			return;
		}
		MessageDBHelper db = MessageDBHelper.getInstance();
		boolean dbOpen = false;
		try {
			db.openDatabase();
			dbOpen = true;
			Gson gson = new Gson();
			JSONObject object = message.optJSONObject("message");
			SysMessageModel taskMessage = gson.fromJson(object.toString(),
					SysMessageModel.class);
			String members = object.optString("members");
			if (!StringUtils.containInIds(mUserId, members)) {
				taskMessage.setRemark("deleteTask");
			}
			if ("deleteTask".equals(taskMessage.getRemark())) {
			}
			taskMessage.setReplyId(object.optString("replyId"));
			taskMessage.setCommentId(object.optString("commentId"));
			taskMessage.setOperateType(object.optString("operateType"));
			taskMessage.setContent(object.optString("taskDynamic"));
			taskMessage.setRead(type);
			String pushContent = object.optString("content");
			String optId = taskMessage.getSenderId();
			if (mUserId.equals(optId)) {
				taskMessage.setRead(1);
			}
			taskMessage.setMessageId(msgId);
			db.getSysDao().insertTaskMessage(taskMessage);

			String taskSession = "";
			if ("CREATE".equals(taskMessage.getOperateType())) {
				String remark = object.optString("clientId");
				ChatMessageModel msg = db.getChatDao()
						.getMessageByRemark(remark);
				if (msg != null) {
					ChatCardModel card = new Gson().fromJson(
							msg.getContent(), ChatCardModel.class);
					if (card != null) {
						CardTask task = card.getTask();
						if (task != null) {
							task.setImgUrl(object.optString("avatarUrl"));
							task.setId(object.optString("taskId"));
						}
						msg.setSendSuccess(1);
						msg.setContent(card.toJsonString());
						taskSession = msg.getSessionId();
						db.getChatDao().updateOrInsertMessageByRemark(msg);
					}
				}
			}
			db.closeDatabase();
			dbOpen = false;
			boolean sendNotify = true;
			if (getTypeId(taskMessage.getTaskId(), NotificationHelper.TYPE_TASK).equals(mTaskId)) {
				sendNotify = false;
			}
			String content = pushContent;
			String title = null;
			// Refreshes use the task's own session and, for a matched CREATE card, the chat
			// session that held it.
			if (taskMessage != null) {
				title = taskMessage.getTitle();
			}
			if (sendNotify && taskMessage.getRead() != 1 && boNotify) {
				NotificationHelper.send(mContext, taskMessage.getMessageId(), NotificationHelper.TYPE_TASK,
						taskMessage.getTaskId(), title, content);
			}
			putBroadcaseMapRmindMessage(!mUserId.equals(optId));
			Bundle b = new Bundle();
			b.putString("id", taskMessage.getTaskId());
			b.putBoolean("showDialog", false);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_TASK_UPDATE, b);
			putBroadcaseMessageSession(taskMessage.generateSessionKey());
			if (!TextUtils.isEmpty(taskSession)) {
				putBroadcaseMessageSession(new MSessionKey(MessageBase.TYPE_PRIVATE, taskSession));
			}
		} catch (Exception e) {
			if (dbOpen) {
				db.closeDatabase();
			}
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}


	/*
	 * 插入任务删除消息
	 */
	private static void deleteTask(JSONObject message,String msgId, boolean boNotify) {
		// Same flow as insertTaskMessage, but the remark is always "deleteTask", the type is set
		// to task, and countFlag and readFlag are not checked.
		LogUtils.d("TW_IM", "insertTaskMessage JSONObject:" + message);
		try {
			MessageDBHelper db = MessageDBHelper.getInstance();
			Gson gson = new Gson();
			JSONObject object = message.optJSONObject("message");
			SysMessageModel taskMessage = gson.fromJson(object.toString(),
					SysMessageModel.class);
			taskMessage.setRemark("deleteTask");
			taskMessage.setContent(object.optString("taskDynamic"));
			String pushContent = object.optString("content");
			String optId = taskMessage.getSenderId();
			if (mUserId.equals(optId)) {
				taskMessage.setRead(1);
			}
			taskMessage.setType(MessageBase.TYPE_TASK);
			taskMessage.setMessageId(msgId);
			db.openDatabase();
			db.getSysDao().insertTaskMessage(taskMessage);
			db.closeDatabase();

			boolean sendNotify = true;
			if (getTypeId(taskMessage.getTaskId(), NotificationHelper.TYPE_TASK).equals(mTaskId)) {
				sendNotify = false;
			}
			String content = pushContent;
			String title = null;
			if (taskMessage != null) {
				title = taskMessage.getTitle();
			}
			if (sendNotify && taskMessage.getRead() != 1 && boNotify) {
				NotificationHelper.send(mContext, taskMessage.getMessageId(), NotificationHelper.TYPE_TASK,
						taskMessage.getTaskId(), title, content);
			}
			putBroadcaseMapRmindMessage(!mUserId.equals(optId));
			Bundle b = new Bundle();
			b.putString("id", taskMessage.getTaskId());
			b.putBoolean("showDialog", false);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_TASK_UPDATE, b);
			putBroadcaseMessageSession(taskMessage.generateSessionKey());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}


	/*
	 * 插入系统创建成功消息
	 */
	private static ChatMessageModel insertSysMessage(ChatMessageModel message,
			boolean showRemind,boolean boNotify) {
		 // Stores the message and, when showRemind is set, notifies unless the session is the open
		 // chat (mChatId). Groups fall back to content and group name for text and title; private
		 // chats title with the member's show name. The session refresh and the remind flag are
		 // queued afterwards.
		 try{
		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		db.getChatDao().updateOrInsertMessage(message);
		db.closeDatabase();
		if (showRemind) {
			// 是否要提醒
			boolean sendNotify = true;
			String type = message.getType();
			if (MessageBase.TYPE_GROUP.equals(type)) {
				String groupId = message.getSessionId();
				String content = message.getPushContent();
				if (TextUtils.isEmpty(content)) {
					content = message.getContent();
				}
				String title = message.getPushTitle();
				boolean silent = false;
				// A preset push title skips the group lookup, so silent stays false and a silent
				// group is still notified in that case.
				if (TextUtils.isEmpty(title)) {
					GroupDBHelper groupDb = GroupDBHelper.getInstance();
					groupDb.openDatabase();
					GroupModel group = groupDb.getGroup(groupId);
					groupDb.closeDatabase();
					if (group != null) {
						title = group.getName();
						if (group.getSilent() == 1) {
							silent = true;
						}
					}
				}
				if (getTypeId(groupId, NotificationHelper.TYPE_GROUP).equals(mChatId)) {
					sendNotify = false;
				}
				if (sendNotify && !silent && boNotify) {
					NotificationHelper.send(mContext, message.getMessageId(), NotificationHelper.TYPE_GROUP,
							groupId, title, content);
				}
			} else if (MessageBase.TYPE_PRIVATE.equals(type)) {
				String receiverId = message.getSessionId();
				String content = message.getContent();
				MemberDBHelper memberDb = MemberDBHelper.getInstance();
				memberDb.openDatabase();
				MemberModel model = memberDb.getMember(receiverId);
				memberDb.closeDatabase();
				if (TextUtils.isEmpty(receiverId)
						|| getTypeId(receiverId, NotificationHelper.TYPE_PRIVATE).equals(mChatId)) {
					sendNotify = false;
				}
				if (sendNotify && boNotify) {
					NotificationHelper.send(mContext, message.getMessageId(), NotificationHelper.TYPE_PRIVATE,
							receiverId, model.getShowName(), content);
				}
			}
		}
		putBroadcaseMessageSession(message.generateSessionKey());
		putBroadcaseMapRmindMessage(showRemind);
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
		return message;
	}


	/**
	 * Reuses the original message id, with the timestamp as serial. It is sent without resend
	 * tracking, so a failed revocation is reported once and not retried.
	 */
	public static void sendRepealMessage(final ChatMessageModel msgModel) {
		try {
			MessageChat event = new MessageChat();
			event.senderId = mUserId;
			if (MessageBase.TYPE_PRIVATE.equals(msgModel.getType())) {
				event.receiverId = msgModel.getSessionId();
				event.chatType = MessageChat.ChatType.Single;
			} else {
				event.receiverId = msgModel.getSessionId();
				event.chatType = MessageChat.ChatType.Group;
			}

			event.type = MessageChat.MessageType.Revocation;
			event.msgId = msgModel.getMessageId();
			event.serialNumber = msgModel.getTimeStamp() + "";
			sendMessageNoReSend(event, msgModel);

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(mContext, "撤销消息出错", Toast.LENGTH_SHORT).show();
		}
	}


    /**
     * 构建聊天消息并加入发送队列
     */
    public static void sendMessage(final ChatMessageModel msgModel, final String senderName, final String groupName, final boolean sendServe, boolean isResend) {
        // Builds the MessageChat inside a queued worker. sendServe switches the chat type to
        // Public. Image, audio, video and file messages open upload streams. Custom messages carry
        // push text with cType 1 and the sender for private chats, or 2 and the session for
        // groups. On an exception the model is stored with sendSuccess -1.
        MessageQueueManager.getInstance().offerAndWork(new Worker(msgModel.getSendPriority()) {
            @Override
            public void run()
            {
                try {
                    MessageChat event = new MessageChat();
                    event.senderId = mUserId;

                    if (!TextUtils.isEmpty(senderName)) {
                        event.senderNickName = senderName;
                    }

                    if (!TextUtils.isEmpty(groupName)) {
                        event.groupNickName = groupName;
                    }

                    if (MessageBase.TYPE_PRIVATE.equals(msgModel.getType())) {
                        event.receiverId = msgModel.getSessionId();
                        event.chatType = MessageChat.ChatType.Single;
                    } else {
                        event.receiverId = msgModel.getSessionId();
                        event.chatType = MessageChat.ChatType.Group;
                    }

                    if (sendServe) {
                        event.chatType = MessageChat.ChatType.Public;
                    }

                    event.msgContent = msgModel.getContent();


                    switch (msgModel.getContentType()) {
                        case MessageBase.MSG_TYPE_TXT:// 文本
                            event.type = MessageChat.MessageType.Charcter;
                            break;
                        case MessageBase.MSG_TYPE_IMG:// 图片
                            event.type = MessageChat.MessageType.Picture;
                            event.image_type = msgModel.getImgOri() == 1 ? 1 : 0;
                            genImageInputStream(event, msgModel);
                            break;
                        case MessageBase.MSG_TYPE_AUDIO:// 语音
                            event.type = MessageChat.MessageType.Audio;
                            event.sizeInfo = msgModel.getSizeInfo();
                            genFileInputStream(event, msgModel.getContent(), msgModel);
                            break;
                        case MessageBase.MSG_TYPE_VIDEO:// 视频
                            event.type = MessageChat.MessageType.Vedio;
                            genFileInputStream(event, msgModel.getContent(), msgModel);
                            break;
                        case MessageBase.MSG_TYPE_CUSTOM:// 自定义
                            event.type = MessageChat.MessageType.Custom;
                            PushText pushText = new PushText();
                            if (MessageBase.TYPE_PRIVATE.equals(msgModel.getType())) {
                                pushText.cType = 1;
                                pushText.cValue = event.senderId;
                            } else {
                                pushText.cType = 2;
                                pushText.cValue = msgModel.getSessionId();
                            }
                            pushText.isNeedPush = true;

                            ChatCardModel ccm = MessageHelper.message2Card(msgModel.getContent());
                            String pushText1 = MessageHelper.fetchCardTip(senderName, groupName, ccm);
                            String remarkTag = MessageHelper.fetchRemarkCardTip(ccm);
                            event.remarkTag = remarkTag;
                            pushText.pushContent = pushText1;
                            event.setPushText(pushText);
                            break;
                        case MessageBase.MSG_TYPE_FILETRANSFER:// 文件
                            event.type = MessageChat.MessageType.FileTransfer;
                            event.sizeInfo = msgModel.getSizeInfo();
                            event.localFileName = msgModel.getLocalFileName();
                            event.localFilePath = msgModel.getContent();
                            genFileInputStream(event, msgModel.getContent(), msgModel);
                            break;
                    }
                    // The serial is the local timestamp in text form, and insertCallbackMessage
                    // later updates the stored row through updateMessageByTimeStamp.
                    event.serialNumber = "" + msgModel.getTimeStamp();

                    event.forcedReadObject = msgModel.getForcedReadObject();
                    event.forcedReadFlag = msgModel.getForcedReadFlag();

                    sendMessage(event, msgModel, isResend);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "发送消息出错", Toast.LENGTH_SHORT).show();
                    msgModel.setSendSuccess(-1);
                    MessageDBHelper messageDB = MessageDBHelper.getInstance();
                    messageDB.openDatabase();
                    messageDB.getChatDao().updateOrInsertMessage(msgModel);
                    messageDB.closeDatabase();
                }
            }
        });
    }


    /**
     * A missing file leaves inputSM null because the exception is only printed. Thumbnail width
     * and height are read when the thumbnail file exists. Progress is offSet*100/totalSize, so 300
     * of 1200 bytes posts 25.
     */
    private static void genFileInputStream(final MessageChat event, String realPath, final ChatMessageModel model) {
        InputStream is=null;

        try {
            is = new FileInputStream(realPath);
            LogUtils.d("fileInputStream:"+event.msgContent);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        String url = model.getVideoThumbUrl();
        if (FileUtils.isFileExit(url)) {
            BitmapFactory.Options mOptions = BitmapUtils.decodeOptions(url.replaceFirst("file://", ""));
            event.pic_height = mOptions.outHeight;
            event.pic_width = mOptions.outWidth;
        }
        event.inputSM = is;

        event.setOnUploadStreamEventLisenter(new onUploadStreamEventLisenter() {

            @Override
            public void upBufferd(MessageChat arg0, long offSet, long len, long totalSize) {
                int temp = (int) (offSet * 100 / totalSize);
                EventBus.getDefault().post(new MessageProgressEvent(model.getMessageId(), temp, null));
            }

            @Override
            public void onStart(MessageChat arg0) {
                EventBus.getDefault().post(new MessageProgressEvent(model.getMessageId(), 0, null));
            }

            @Override
            public void onCancel(MessageChat arg0) {
            }

        });
    }


    /**
     * A network URL uses the synchronous image loader with a raw URL stream as fallback. A local
     * original image is read raw, with bounds from decodeOptions. Other local images go through
     * BitmapUtils, which fills size. sizeInfo comes from available(), and a failure there leaves
     * it unchanged.
     */
    private static void genImageInputStream(MessageChat event, final ChatMessageModel model) {
        String realPath = event.msgContent;
        InputStream isBitmap = null;
        BitmapSize size = new BitmapSize();
        if (URLUtil.isNetworkUrl(realPath)) {
            LogUtils.d("TW_IM", "load sync image inputStream  --" + realPath);
            isBitmap = BitmapUtils.getImageInputStreamSync(realPath, size);
            if (isBitmap == null) {
                try {
                    isBitmap = FileUtils.getInputStreamFormUrl(realPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d("TW_IM", "load sync image inputStream end --");
        } else {
            if (1 == model.getImgOri()) {//原图
                LogUtils.d("TW_IM", "load local ori image inputStream start --" + realPath);
                isBitmap = FileUtils.getLocalInputStream(realPath.replaceFirst("file://", ""));
                BitmapFactory.Options mOptions = BitmapUtils.decodeOptions(realPath.replaceFirst("file://", ""));
                if (mOptions != null) {
                    size.setWidth(mOptions.outWidth);
                    size.setHeight(mOptions.outHeight);
                }
                LogUtils.d("TW_IM", "load local ori image inputStream end --");
            } else {
                LogUtils.d("TW_IM", "load local image inputStream start --" + realPath);
                isBitmap = BitmapUtils.inputStreamBitmap(realPath, size);
                LogUtils.d("TW_IM", "load local image inputStream end --");
            }
        }
        event.inputSM = isBitmap;
        event.pic_width = size.getWidth();
        event.pic_height = size.getHeight();
        try {
            event.sizeInfo = isBitmap.available();
        } catch (Exception e) {
            e.printStackTrace();
        }

        event.setOnUploadStreamEventLisenter(new onUploadStreamEventLisenter() {

            @Override
            public void upBufferd(MessageChat arg0, long offSet, long len, long totalSize) {
                int temp = (int) (offSet * 100 / totalSize);
                LogUtils.d("TW_IM", "onUploadStreamEventLisenter : " + temp);
                // Entries under 100 are kept and the 100 entry is removed, so
                // getChatImageUploadProgress returns 0 for both finished and unknown uploads.
                if (temp < 100) {
                    mImageUploadProgressMap.put(model.getMessageId(), temp);
                } else {
                    mImageUploadProgressMap.remove(model.getMessageId());
                }
                EventBus.getDefault().post(new MessageProgressEvent(model.getMessageId(), temp, null));
            }

            @Override
            public void onStart(MessageChat arg0) {
                mImageUploadProgressMap.put(model.getMessageId(), 0);
                EventBus.getDefault().post(new MessageProgressEvent(model.getMessageId(), 0, null));
            }

            @Override
            public void onCancel(MessageChat arg0) {
                }
        });
    }


    /**
     * Returns 0 for an unknown message or a finished upload.
     */
    public static int getChatImageUploadProgress(String messageId) {
        return mImageUploadProgressMap.get(messageId) != null ? mImageUploadProgressMap.get(messageId) : 0;
    }



    /**
     * Forwarding reuses the stored content and opens no streams. Dimensions and the thumbnail come
     * from the model, the event is flagged as a transmit, and it is sent through the resend map
     * with isResend false.
     */
    public static void transpondFileMessage(final ChatMessageModel msgModel, final String senderName, final String groupName) {
        MessageQueueManager.getInstance().offerAndWork(new Worker(msgModel.getSendPriority()) {
            @Override
            public void run() {
        MessageChat event = new MessageChat();
        event.senderId = mUserId;

        if (!TextUtils.isEmpty(senderName)) {
            event.senderNickName = senderName;
        }
        if (!TextUtils.isEmpty(groupName)) {
            event.groupNickName = groupName;
        }

        if (MessageBase.TYPE_PRIVATE.equals(msgModel.getType())) {
            event.receiverId = msgModel.getSessionId();
            event.chatType = MessageChat.ChatType.Single;
        } else {
            event.receiverId = msgModel.getSessionId();
            event.chatType = MessageChat.ChatType.Group;
        }

        event.msgContent = msgModel.getContent();

        switch (msgModel.getContentType()) {
            case MessageBase.MSG_TYPE_TXT:// 文本
                event.type = MessageChat.MessageType.Charcter;
                break;
            case MessageBase.MSG_TYPE_IMG:// 图片
                event.type = MessageChat.MessageType.Picture;
                event.pic_width = msgModel.getImgWidth();
                event.pic_height = msgModel.getImgHeight();
                break;
            case MessageBase.MSG_TYPE_AUDIO:// 语音
                event.type = MessageChat.MessageType.Audio;
                event.sizeInfo = msgModel.getSizeInfo();
                break;
            case MessageBase.MSG_TYPE_VIDEO:// 视频
                event.type = MessageChat.MessageType.Vedio;
                event.remarkTag = msgModel.getVideoThumbUrl();
                event.pic_width = msgModel.getImgWidth();
                event.pic_height = msgModel.getImgHeight();

                break;
            case MessageBase.MSG_TYPE_CUSTOM:// 自定义
                event.type = MessageChat.MessageType.Custom;
                PushText pushText = new PushText();
                if (MessageBase.TYPE_PRIVATE.equals(msgModel.getType())) {
                    pushText.cType = 1;
                    pushText.cValue = event.senderId;
                } else {
                    pushText.cType = 2;
                    pushText.cValue = msgModel.getSessionId();
                }
                pushText.isNeedPush = true;

                ChatCardModel ccm = MessageHelper.message2Card(msgModel.getContent());
                String pushText1 = MessageHelper.fetchCardTip(senderName, groupName, ccm);
                pushText.pushContent = pushText1;
                event.setPushText(pushText);

                break;
            case MessageBase.MSG_TYPE_FILETRANSFER:// 文件
                event.type = MessageChat.MessageType.FileTransfer;
                break;
        }
        event.localFileName = msgModel.getLocalFileName();
        event.serialNumber = "" + msgModel.getTimeStamp();
        event.setIsTransmit(true);
        sendMessage(event, msgModel, false);
            }
        });
    }


    /**
     * 撤回使用
     * @param mc
     * @param object
     * @param isSuc
     * @return
     */
    private static ChatMessageModel insertCallbackRevokeMessage(MessageChat mc, Object object, boolean isSuc) {

        // Sets revokeType 1 on success and 2 on failure, while sendSuccess is always 1. A server
        // msgId and CCD replace the local values. On success, media content is replaced by the
        // server's value, and a changed row triggers an immediate session refresh.
        ChatMessageModel message = null;
        if (object == null) {
            LogUtils.e("TW_IM", "call back : object is null");
        } else {
            ChatMessageModel msgModel = (ChatMessageModel) object;
            message = msgModel;
            msgModel.setRevokeType(isSuc ? 1 : 2);
            msgModel.setSendSuccess(1);
            msgModel.setSendState(0);

            if (!TextUtils.isEmpty(mc.msgId)) {
                msgModel.setMessageId(mc.msgId);
            }

            if (!TextUtils.isEmpty(mc.CCD)) {
                msgModel.setCcd(mc.CCD);
            }

            if (isSuc) {
                if (MessageChat.MessageType.Audio == mc.type) {
                    String tmpFileName = msgModel.getContent();
                    FileUtils.deleteFile(tmpFileName);
                    msgModel.setContent(mc.msgContent);
                } else if (MessageChat.MessageType.Picture == mc.type) {
                    msgModel.setContent(mc.msgContent);
                } else if (MessageChat.MessageType.FileTransfer == mc.type) {
                    msgModel.setContent(mc.msgContent);
                } else if (MessageChat.MessageType.Vedio == mc.type) {
                    msgModel.setContent(mc.msgContent);
                    msgModel.setVideoThumbUrl(mc.remarkTag);
                    msgModel.setImgWidth(mc.pic_width);
                    msgModel.setImgHeight(mc.pic_height);
                } else if (MessageChat.MessageType.Revocation == mc.type) {
                    msgModel.setContentType(MessageBase.MSG_TYPE_REVOCATION);
                }
            }

            int res = 0;
            MessageDBHelper messageDB = MessageDBHelper.getInstance();
            messageDB.openDatabase();

            res = messageDB.getChatDao().updateMessageByTimeStamp(msgModel);

            messageDB.closeDatabase();

            if (res > 0) {
                sendBroadcaseMessageSession(msgModel.generateSessionKey());
            }
        }
        return message;
    }


    /**
     * 发送了之后单去更新消息
     * @param mc
     * @param object
     * @param isSuc
     * @return
     */
    private static ChatMessageModel insertCallbackMessage(MessageChat mc, Object object, boolean isSuc) {

        // sendSuccess becomes 1 or -1 and sendState 0 or -1. Server msgId and CCD override the
        // local ones. On success, audio's local file at the old content path is deleted and
        // replaced by the server content. The row is updated by timestamp, and any change is
        // broadcast immediately.
        ChatMessageModel message = null;

        if (object == null) {
            LogUtils.e("TW_IM", "call back : object is null");
        } else {
            ChatMessageModel msgModel = (ChatMessageModel) object;
            message = msgModel;
            msgModel.setSendSuccess(isSuc ? 1 : -1);
            msgModel.setSendState(isSuc ? 0 : -1);

            if (!TextUtils.isEmpty(mc.msgId)) {
                msgModel.setMessageId(mc.msgId);
            }

            if (!TextUtils.isEmpty(mc.CCD)) {
                msgModel.setCcd(mc.CCD);
            }

            if (isSuc) {
                if (MessageChat.MessageType.Audio == mc.type) {
                    String tmpFileName = msgModel.getContent();
                    FileUtils.deleteFile(tmpFileName);
                    msgModel.setContent(mc.msgContent);
                } else if (MessageChat.MessageType.Picture == mc.type) {
                    msgModel.setContent(mc.msgContent);
                } else if (MessageChat.MessageType.FileTransfer == mc.type) {
                    msgModel.setContent(mc.msgContent);
                } else if (MessageChat.MessageType.Vedio == mc.type) {
                    msgModel.setContent(mc.msgContent);
                    msgModel.setVideoThumbUrl(mc.remarkTag);
                    msgModel.setImgWidth(mc.pic_width);
                    msgModel.setImgHeight(mc.pic_height);
                } else if (MessageChat.MessageType.Revocation == mc.type) {
                    msgModel.setContentType(MessageBase.MSG_TYPE_REVOCATION);
                }
            }

            int res = 0;
            MessageDBHelper messageDB = MessageDBHelper.getInstance();
            messageDB.openDatabase();

            res = messageDB.getChatDao().updateMessageByTimeStamp(msgModel);

            messageDB.closeDatabase();

            if (res > 0) {
                sendBroadcaseMessageSession(msgModel.generateSessionKey());
            }
        }
        return message;
    }


    /**
     * A log entry is created only when none exists, so retries keep the first attempt's start time
     * for the two-minute window. A no-op before initIMConfig.
     */
    private static void sendMessage(MessageChat message, ChatMessageModel obj, boolean isResend) {
        if (mManager != null) {
            MsgSendLogModel sendLogModel = mMessageReSendMap.get(obj.getMessageId());
            if(sendLogModel == null) {
                sendLogModel = new MsgSendLogModel(CommonHelpUtil.getSerialNumber(), isResend, System.currentTimeMillis());
                mMessageReSendMap.put(obj.getMessageId(), sendLogModel);
            }
            message.isRepeat = isResend;
            mManager.sendChatMsg(message, obj);
        }
    }


    /**
     * No log entry is created, so onLocalCallbackSendMsg writes no send log for these sends and
     * never retries them.
     */
    private static void sendMessageNoReSend(MessageChat message, ChatMessageModel obj) {
        if (mManager != null) {
            message.isRepeat = false;
            mManager.sendChatMsg(message, obj);
        }
    }



    /**
     * 正在发送的消息:
     * 1.重发队列mMessageReSendMap有
     * 2.消息发送时间距离当前时间两分钟内
     * @param m
     * @return
     */
    public static boolean checkMessageIsSending(MessageBase m) {
        // True while the message id is in the resend map, or when its sendTime is non-zero and
        // within 120000 ms of now in either direction. A sendTime 90 s ago gives true; 130 s ago
        // with no map entry gives false.
        return mMessageReSendMap.containsKey(m.getMessageId()) ||
                 (
                         m.getSendTime() != 0 && Math.abs(System.currentTimeMillis() - m.getSendTime()) < 2*60 *1000
                 );
    }


    /**
     * Background handler for one chat batch from the manager callback.
     */
    public static class SyncChatMessageHandleTask extends AsyncTask<Void, Boolean, Boolean> {

        private boolean isOffLine;
        private List<MessageChat> chats;

        /**
         * The list is stored as given and read again in onPostExecute for the offline count.
         */
        public SyncChatMessageHandleTask(boolean isOffline, List<MessageChat> cs) {
            isOffLine = isOffline;
            chats = cs;
        }

        /**
         * Marks already-read chats first so the conversion sees syncRespType, then sends receipts,
         * then stores and dispatches the messages.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            LogUtils.d("TW_IM", "initChatMessageReadOffline");

            initChatMessageReadOffline(chats);

            LogUtils.d("TW_IM", "receiptChatMessageBack");
            receiptChatMessageBack(false, new LinkedList<MessageChat>(chats));

            LogUtils.d("TW_IM", "receive message  start: \n");
            handleChatMessage(chats, isOffLine);
            LogUtils.d("TW_IM", "receive message end");
            return true;
        }

        /**
         * An offline batch reports its size to the offline cache, which triggers the flush. An
         * online batch flushes the queued broadcasts right away.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (isOffLine) {
                    mMessageOffLineCache.post(chats.size());
                } else {
                    handleBroadcastMap();
                }
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Background handler for system notices, both from the socket and from group custom messages
     * converted in insertChatMessage.
     */
    public static class SyncSysNotifyHandleTask extends AsyncTask<Void, Boolean, Boolean> {

        private boolean isGroupMsg;
        private boolean isOffLine;
        private List<SystemNotify> notifies;

        /**
         * isGroup marks notices converted from group custom messages; those skip the system
         * receipt in doInBackground.
         */
        public SyncSysNotifyHandleTask(boolean isOffline, boolean isGroup, List<SystemNotify> sn) {
            isOffLine = isOffline;
            isGroupMsg = isGroup;
            notifies = sn;
        }


        /**
         * Each notice is URL-decoded, and a decode failure stops the whole batch with false, so no
         * receipts and no flush. Only the last notice may notify: with three notices the flags are
         * false, false, true. Receipts are sent only for socket batches, since group-derived
         * notices were already receipted as chats.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            int i = 0;
            for (SystemNotify notify : notifies) {
                String notify_text = notify.notify_text;
                String jsonText = null;
                try {
                    jsonText = URLDecoder.decode(notify.notify_text, "utf-8");
                } catch (Exception e) {
                    LogUtils.e("TW_IM", e.toString());
                    return false;
                }
                if (!isGroupMsg) {
                    LogUtils.e("TW_IM", "SystemNotifyMsgs ----2 \n" + jsonText);
                    LogUtils.e("TW_IM", "SystemNotifyMsgs-Id \n" + notify.msgId);
                    LogUtils.e("TW_IM", "SystemNotifyMsgs timestamp \n" + notify.timestamp);
                    LogUtils.d("notify:" + notify.toString() + ",json:" + jsonText);
                }
                // 只有最后一条通知发送提醒
                if (i < (notifies.size() - 1))
                    handleSysMessage(jsonText, notify.msgId, notify.timestamp, false, notify.readFlag, notify.countFlag, notify.forcedReadFlag);
                else
                    handleSysMessage(jsonText, notify.msgId, notify.timestamp, true, notify.readFlag, notify.countFlag, notify.forcedReadFlag);
                i++;
            }
            if (!isGroupMsg) {
                receiptSysMessageBack(false, new LinkedList<SystemNotify>(notifies));
            }
            return true;
        }

        /**
         * Same flush rule as the chat task, so the broadcasts queued by handleSysMessage go out
         * once per batch.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (isOffLine) {

                    mMessageOffLineCache.post(notifies.size());
                } else {
                    handleBroadcastMap();
                }
            }
            super.onPostExecute(result);
        }
    }

}
