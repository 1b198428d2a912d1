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

public class SocketHelper {
    private static SHTInitConfigue mIMInitConfigue;// IM服务器裝置
    private static SHTChatSocketManager mManager;// IM具体执行类
    public static String mSystemId;// 系统用户Id
    public static String mChatId;// 聊天用户Id
    public static String mTaskId;// 任务用户Id
    private final static String TAG = "TW_IM";
    private static Set<ISocketHandler> socketList;// IM返回数据，事件处理
    private static boolean close = true;
    private static MessageOffLineCache mMessageOffLineCache;// 离线消息缓存
    private static Map<String, Bundle> mBroadcastMap = new HashMap<String, Bundle>();
    /**
     * 2 * 60 * 1000 = 120000 ms.
     */
    public final static long MESSAGE_RESEND_DURATIOIN = 2 * 60 * 1000L; // 一般2分钟后谈话消息发送超时
    /**
     * 3 * 1000 = 3000 ms.
     */
    private final static long MESSAGE_RESEND_GAP = 3 * 1000L; // 默认消息重排间隔3s
    private static AudioFactory mAudioFactoy; // 语音操作类

    private static boolean isImHaveConnect;
    private static Map<String, Integer> mImageUploadProgressMap = new HashMap<String, Integer>();// 保存imageUploadId与进度
    private static MyApplication mApp;
    private static Context mContext;
    private static String mUserId;
    private static Map<String, String> mSessionRead = new HashMap<String, String>();// 保存最后一条已读消息,key是sessionId，value是msgId
    private static Map<String, MsgSendLogModel> mMessageReSendMap = new HashMap<String, MsgSendLogModel>();// 待重发消息
    /**
     * Sent as app_info in both login and logout.
     */
    private final static int TW_APP_INFO = 1; // tw客户端应用Id
    public static boolean isAutoLogin = true;

    public static void initSocketHelper(Context context, MyApplication app, String userId) {
        // Replaces any previously registered handlers, so handlers registered before init are
        // dropped.
        socketList = new HashSet<ISocketHandler>();
        close = false;
        mContext = context;
        mUserId = userId;
        mApp = app;
        // With an empty userId the handler set and context are still initialised and close is
        // cleared, but no login is attempted.
        if (TextUtils.isEmpty(mUserId)) {
            LogUtils.i(TAG, "userId不得为空");
            return;
        }
        loginIn();
    }

    public static boolean checkContextExist() {
        return mContext == null ? false : true;
    }

    public static boolean checkClosed() {
        // Throws a NullPointerException if called before mManager is assigned; the close flag
        // alone does not guard it, since the right side is evaluated whenever close is false.
        return close || !mManager.isLogin();
    }

    public static boolean isImHaveConnect() {
        return isImHaveConnect;
    }

    /**
     * The flag is set before logging out, so checkClosed reports closed for the whole logout.
     */
    public static void close() {
        close = true;
        loginOut();
        if (socketList != null) {
            socketList.clear();
        }
    }

    public static void setNonActiveRelation(String otherid, int type) {
        if (mManager != null) {
            mManager.SetNonActiveRelation(otherid, type);
        }
    }

    public static void deleteHistoryMessage(boolean isResend, String id,
                                            int deleteType, int type, String serial) {
        // The command is stored before sending so it can be replayed later; callers pass
        // isResend=true when replaying, to avoid saving it again. Its dataJson is comma-joined as
        // id,deleteType,type,serial.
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

    public static void sendAndroidPushDeviceToken() {
        if (mManager != null) {
            String deviceToken = SharedHelper.getHuaweiPushToken(mContext);
            // Device type 2 is used when a Huawei push token is stored, and 1 otherwise, in which
            // case an empty token is sent.
            int deviceType = TextUtils.isEmpty(deviceToken) ? 1 : 2;
            mManager.sendAndroidSendDeviceTokenMsg(deviceType, TextUtils.isEmpty(deviceToken) ? "" : deviceToken);
        }
    }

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

    public static void sendGroupForcedReadMessage(boolean isResend,
                                                  List<String> groupChatMessageIds) {
        // Nothing is persisted for a null or empty list, but the list, including null, is still
        // passed to the manager.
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

    public static void sendReadAllSubscriptionMessage() {
        if (mManager != null) {
            LogUtils.d(TAG, "sendSubScriptionReadAllMessage ");
            mManager.sendSubScriptionReadAllMessage();
        }
    }

    public static void sendReadAllMessage() {
        if (mManager != null) {
            LogUtils.d(TAG, "sendReadAllMessage ");
            mManager.sendReadAllMessage();
        }
    }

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

    public static void sendOkReadSubScriptionMessage(boolean isResend,
                                                     String msgId) {
        // mApp must be set by initSocketHelper first, or this throws. No command is stored when
        // there is no login model.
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

    public static boolean isLogined() {
        // Reports false until mManager exists.
        return mManager == null ? false : mManager.isLogin();
    }

    public static void reLogin() {
        if (mManager != null) {
            mManager.reloginUser();
        }
    }

    public static void loginIn() {
        // Requires initSocketHelper to have set mApp and mContext. mManager must also be non-null
        // here, since unlike the other calls it is not checked.
        PackageManager manager = mApp.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mApp.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the package info lookup fails, login is skipped silently.
        if (info != null) {
            UserInfo userInfo = new UserInfo();
            LoginModel model = mApp.getMineModel(mContext);
            userInfo.app_info = TW_APP_INFO;
            userInfo.app_version = info.versionName;
            // Assumes getMineModel returns a logged-in model; a null model throws here.
            userInfo.user_name = model.getId();
            userInfo.user_token = model.getImToken();
            userInfo.auto_login = isAutoLogin;
            mManager.loginUser(userInfo);
            LogUtils.i(TAG, "IM 登录Id : " + model.getId());
        }

    }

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
     * Lazily creates the set so registering before initSocketHelper does not throw, but a later
     * initSocketHelper replaces that set.
     */
    public static void register(ISocketHandler socketHandler) {
        if (socketList == null) {
            socketList = new HashSet<ISocketHandler>();
        }
        socketList.add(socketHandler);
    }

    public static void unRegister(ISocketHandler socketHandler) {
        if (socketHandler != null && socketList != null) {
            socketList.remove(socketHandler);
        }
    }

    public static void initChatMessageReadOffline(List<MessageChat> arrays) {
        if (arrays != null && !arrays.isEmpty()) {
            for (MessageChat item : arrays) {
                if (item.chatType == MessageChat.ChatType.Single
                        || item.chatType == MessageChat.ChatType.Group) {
                    // For a single chat the session is the other party: if the current user sent
                    // the message the session is the receiver, otherwise the sender. For a group
                    // chat the receiverId is the group and is used directly.
                    String sessionId = item.chatType == MessageChat.ChatType.Single ? mUserId.equals(item.senderId) ? item.receiverId : item.senderId
                            : item.receiverId;
                    String lastMessageId = mSessionRead.get(sessionId);
                    // Message ids are compared as strings, so the ordering is lexicographic. An id
                    // at or before the last read id for the session is marked as already read.
                    if (!TextUtils.isEmpty(lastMessageId)
                            && lastMessageId.compareTo(item.msgId) >= 0) {
                        // A syncRespType of 3 flags an offline message that is already covered by
                        // the session's recorded read position.
                        item.syncRespType = 3;
                    }
                }
            }
        }
    }

    public static void receiptChatMessageBack(boolean isResend, LinkedList<MessageChat> arrays) {
        // The command is persisted only on the first attempt, so a resend does not store a
        // duplicate row. The receipt is still handed to the manager on every call.
        if (!(arrays == null || arrays.isEmpty())) {
            if (!isResend) {
                // The first element decides the command type for the whole batch, so every element
                // is assumed to share the same msgResponseType.
                MessageChat messageChat = arrays.get(0);
                // Response type 1 is keyed by sender with command type "1", 3 by receiver with
                // "2", 2 by msgId with "4", and 4 by msgId with "5". Any other value is not
                // persisted but is still passed on.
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
        // An empty list still reaches the manager. Only null is filtered here.
        if (mManager != null && arrays != null) {
            mManager.handlerMessageReceipt(arrays);
        }
    }

    public static void sendAndroidLeaveOrActive(boolean isActive) {
        // isLogined guards against a null mManager before the call.
        if (isLogined()) {
            mManager.sendAndroidLeaveOrActive(isActive);
        }
    }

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
     * The encryption key must be set before the config instance is created and initialised.
     */
    public static void initIMConfig(Context context) {
        BnLog.debug = GlobalConfig.IF_LOG;
        String productFlavorName = AppUtils.getProductFlavorName(context);
        // This condition tests an empty literal, so it is always false and the server IP is never
        // overwritten.
        if (!TextUtils.isEmpty(productFlavorName)
                && !TextUtils.isEmpty("")) {
            SocketConst.NetInfo.encript_netServerIp = "";
        }
        SocketConst.Base.EncriptKey = GlobalConfig.SDK_DEFAULT_KEY;
        ConfigueDownLoadInfo configueDownLoadInfo = initConfigue(context);
        // The experience environment flag takes priority over the configured IM_ENVIROMENT.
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
        // The audio factory and IM are initialised only after the config has been initialised.
        mIMInitConfigue.init();
        initAudioFactory(context);
        initIM(context);
    }

    public static void changeChatEnviroment(NetIPInfo.ChatEnviroment enviroment, Context mContext) {
        if (mIMInitConfigue != null) {
            mIMInitConfigue.changeChatEnviroment(enviroment, mContext);
        }
    }

    private static ConfigueDownLoadInfo initConfigue(Context context) {
        String cachePath = "";
        // When external storage is not mounted the cache path stays empty while disk caching is
        // still enabled.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cachePath = StorageUtils.getIndividualCacheDirectory(context,
                    "must").getAbsolutePath();
        }
        ConfigueDownLoadInfo configueDownLoadInfo = new ConfigueDownLoadInfo.Build()
                .setIsCacheDisk(true).setIsCacheMemory(true)
                .setCacheDeskPath(cachePath).setshowDefaultImage(-1).build();
        return configueDownLoadInfo;
    }

    private static void initAudioFactory(Context context) {
        mAudioFactoy = AudioFactory.newInstance(context);
        mAudioFactoy.init();
    }

}
