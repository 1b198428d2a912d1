package com.quadania.tw.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.SystemNotify;
import com.braredex.chat.socket.SHTChatSocketManager;
import com.quadania.component.at.AtManager;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.db.SdkCommandDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MsgSendLogModel;
import com.quadania.tw.model.SdkCommandModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.utils.AppCacheManager;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketHelper {
    private static boolean close = true;

    // 待发送的广播
    private static Map<String, Bundle> mBroadcastMap = new HashMap<String, Bundle>();
    private static Map<String, MsgSendLogModel> mMessageReSendMap = new HashMap<>();

    private static Set<ISocketHandler> socketList;
    private static String mUserId;
    private static Context mContext;
    public static String mChatId;
    private static SHTChatSocketManager mManager;

    /**
     * 强制阅读回执：非重发时先将命令存入本地数据库，再交给socket管理器处理
     */
    public static void groupForcedReadMessageReceipt(boolean isResend, LinkedList<MessageChat> arrays) {
        // The command is stored only on the first send, keyed by the first message's id with type
        // "8". It holds the whole list as JSON. Resends skip storage so the command is not written
        // twice.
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
        // The manager is called even when the list is null or empty.
        if (mManager != null) {
            mManager.handlerGroupForcedReadMessageReceipt(arrays);
        }
    }

    protected static void onLocalCallBackReceiptMsg(int type, String msgId,
                                                    String originalReceiver) {

        LogUtils.d(
                "TW_IM",
                "onReceiptMessageBack( type: " + type + ",msgId: " + msgId
                        + ",originalReceiver: " + originalReceiver + ")");
        int state = -1;
        boolean bHasRead = false;
        boolean bUpdateDB = false;
        // Receipt types: 1 means the server received the message and sets state 0 with a database
        // update flag. 2 sets state 1 for a single read. 3 sets state 1 and marks everything read.
        // Any other type keeps state -1.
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
        // Handlers are told only when the update touched at least one row.
        if (row != 0 && socketList != null) {
            for (ISocketHandler handler : socketList) {
                if (handler != null) {
                    handler.onCallBackReceiptMsg(state, msgId, bHasRead, originalReceiver);
                }
            }
        }
    }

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
        LogUtils.d("TW_IM", "callBack : " + chat.msgContent);
        LogUtils.d("TW_IM", "callBack chat_id : " + chat.msgId);
        LogUtils.d("TW_IM", "callBack remark : " + chat.remarkTag);

        final ChatMessageModel model = (ChatMessageModel) obj;

        // While close is true every send callback is dropped: no database insert, no handler call,
        // and the queue does not advance.
        if (model == null || close)
            return;
        // Revocation callbacks go through their own insert and do not touch the resend map.
        if (chat.isRevocation()) {
            onRevokeCallbackSendMsg(chat, obj, success);
        } else {
            final MsgSendLogModel logModel = mMessageReSendMap.get(model.getMessageId());
            if (logModel != null) {
                if (resend && model != null) {
                    final long startSendTime = logModel.getStartSendTime();
                    final long cur = System.currentTimeMillis();
                    // 两分钟内失败则延迟3秒重发
                    if (cur - startSendTime < 2 * 60 * 1000) {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                LogUtils.d("TW_IM",
                                        "resend message : " + model.getContent());
                                logModel.addErrorCodeCnt(resultCode);
                                logModel.addResendCnt();
                                reSendMessage(chat, model);
                            }
                        }, 3 * 1000);
                        // Returning here keeps the resend map entry and skips workNext, so the
                        // retry reuses the same log model and its counters.
                        return;
                    }
                }
                SocketLogHelper.writeSendLog(mContext, model, success, logModel);
            }
            // Reached on success, on a final failure, or with no log entry. The entry is removed
            // so a later callback for the same id cannot trigger another retry.
            mMessageReSendMap.remove(model.getMessageId());
            ChatMessageModel message = insertCallbackMessage(chat, obj, success);
            if (socketList != null) {
                for (ISocketHandler handler : socketList) {
                    if (handler != null) {
                        handler.onCallBackSendMsg(message, obj, success);
                    }
                }
            }
            // Only the non-revocation path advances the send queue.
            MessageQueueManager.getInstance().workNext();
        }

    }

    private static void reSendMessage(final MessageChat chat, final ChatMessageModel model) {
        // The retry is queued with the message's own priority. Content types 2 (picture), 3
        // (audio) and 4 (video) rebuild their input streams before sending, because the earlier
        // attempt may have consumed them.
        MessageQueueManager.getInstance().unBlockOfferAndWork(
                new Worker(model.getSendPriority()) {
                    @Override
                    public void run() {
                        switch (model.getContentType()) {
                            case 2:
                                genImageInputStream(chat, model);
                                break;
                            case 3:
                                genFileInputStream(chat, model.getContent(), model);
                                break;
                            case 4:
                                genFileInputStream(chat, model.getContent(), model);
                                break;
                            default:
                                break;
                        }
                        // Marks the send as a repeat of an earlier message.
                        chat.isRepeat = true;
                        sendMessage(chat, model, false);
                    }
                });
    }

    /**
     * Each pending action is broadcast once with its merged extras, then the map is emptied.
     * Several puts between flushes therefore produce a single broadcast per action. With no
     * context the entries are still cleared, so they are dropped.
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

    private static synchronized void putBroadcaseMap(String action, Bundle bundle) {
        // Merge rule for an action that is already pending. "id" values are combined through
        // addIdToIds, and "sessionList" becomes a union with no duplicate keys. Every other extra
        // in the new bundle overwrites the old value. A null new bundle leaves the pending entry
        // unchanged.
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
                    // These two keys are removed from the incoming bundle before putAll, so the
                    // merged values set above are not overwritten. This changes the caller's
                    // bundle.
                    bundle.remove("id");
                    bundle.remove("sessionList");
                    b.putAll(bundle);
                } else {// b == null
                    // The pending entry is a null bundle (queued with no extras), so the new
                    // bundle takes its place.
                    mBroadcastMap.put(action, bundle);
                }
            }
        } else {
            mBroadcastMap.put(action, bundle);
        }

    }

    // remind代表是否有未读消息
    private static synchronized void putBroadcaseMapRmindMessage(boolean remind) {
        Bundle b = null;
        if (remind) {
            b = new Bundle();
            b.putBoolean("messageRemind", remind);
        }
        LogUtils.d("TW_IM", "putBroadcaseMapRmindMessage remind:" + remind);
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE, b);
    }

    private static synchronized void putBroadcaseMapAtMe(String groupId) {
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        LogUtils.d("TW_IM", "putBroadcaseMapAtMe groupId : " + groupId);
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_AT_MESSAGE, b);
    }

    private static synchronized void putBroadcaseMapReadAtMe() {
        Bundle b = new Bundle();
        b.putBoolean("read", true);
        LogUtils.d("TW_IM", "putBroadcaseMapAtMe read");
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_AT_MESSAGE, b);
    }

    /**
     * For the message action, a put with no extras still marks that there are unread messages.
     */
    private static synchronized void putBroadcaseMap(String action) {
        if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE.equals(action)) {
            putBroadcaseMapRmindMessage(true);
        } else {
            putBroadcaseMap(action, null);
        }
    }

    /**
     * The session is queued under the message action, so it merges into any pending session list.
     */
    private static void putBroadcaseMessageSession(MSessionKey sessionKey) {
        ArrayList<MSessionKey> sessionKeyArrayList = new ArrayList<MSessionKey>();
        sessionKeyArrayList.add(sessionKey);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("sessionList", sessionKeyArrayList);
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE, bundle);
    }

    /**
     * This broadcast goes out immediately instead of being queued and merged like
     * putBroadcaseMessageSession.
     */
    public static void sendBroadcaseMessageSession(MSessionKey sessionKey) {
        ArrayList<MSessionKey> sessionKeyArrayList = new ArrayList<MSessionKey>();
        sessionKeyArrayList.add(sessionKey);
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
        intent.putParcelableArrayListExtra("sessionList", sessionKeyArrayList);
        mContext.sendBroadcast(intent);
    }

    /**
     * Handlers see each stored model first, then link messages are generated for it. Models
     * removed during insert are not delivered.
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

            // A timestamp of 0 falls back to the local receive time. Otherwise the value is
            // round-tripped through its decimal string.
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

            // Content type codes used throughout: 1 text, 2 picture, 3 audio, 4 video, 5 custom, 6
            // file, 7 revocation, -1 unsupported.
            if (mc.type == MessageChat.MessageType.Charcter) {
                model.setContent(text);
                model.setContentType(1);
            } else if (mc.type == MessageChat.MessageType.Picture) {
                model.setCcd(mc.CCD);
                model.setContent(mc.msgContent);

                model.setContentType(2);

                model.setImgWidth(mc.pic_width);
                model.setImgHeight(mc.pic_height);

                model.setImgOri(mc.image_type == 1 ? 1 : 0);
                model.setSizeInfo(mc.sizeInfo);
            } else if (mc.type == MessageChat.MessageType.Vedio) {
                model.setContent(mc.msgContent);
                model.setVideoThumbUrl(mc.remarkTag);
                model.setContentType(4);
                model.setImgWidth(mc.pic_width);
                model.setImgHeight(mc.pic_height);
            } else if (mc.type == MessageChat.MessageType.Audio) {
                model.setCcd(mc.CCD);
                model.setContent(mc.msgContent);
                model.setContentType(3);
                model.setSizeInfo(mc.sizeInfo);
                model.setContentRead(0);
            } else if (mc.type == MessageChat.MessageType.Custom) {
                try {
                    // Custom content is kept URL-decoded only when the decoded text parses as a
                    // JSON object. Otherwise the raw text is stored.
                    String decodeStr = URLDecoder.decode(text, "utf-8");
                    new JSONObject(decodeStr);
                    model.setContent(decodeStr);
                } catch (Exception e) {
                    model.setContent(text);
                }
                model.setContentType(5);
            } else if (mc.type == MessageChat.MessageType.FileTransfer) {
                model.setCcd(mc.CCD);
                model.setContent(mc.msgContent);
                model.setContentType(6);
                model.setRemarkBuf(mc.remarkTag);
                model.setLocalFileName(mc.localFileName);

            } else if (mc.type == MessageChat.MessageType.Revocation) {
                model.setContentType(7);
            }// 添加对未知消息的区分
            else {
                model.setContent(mContext.getResources().getString(
                        R.string.chat_msg_version_not_support_hint));
                model.setContentType(-1);
            }
            /** 同步消息设置 已阅态 */
            int read = 3 == mc.syncRespType ? 1 : 0;
            // Received messages count as read only when syncRespType is 3. Messages this user sent
            // are always read.
            if (MessageChat.MessageRole.ReceiverMessageRole == role) {
                model.setRead(read);
            } else if (MessageChat.MessageRole.SendMessageRole == role) {
                model.setRead(1);
            }

            // For single chats the session is the other party, whichever side sent. Type "7" marks
            // single chat and "8" marks group chat; insertChatMessage relies on these codes.
            if (mc.chatType == MessageChat.ChatType.Single) {
                if (MessageChat.MessageRole.ReceiverMessageRole == role) {
                    model.setSessionId(from);
                } else if (MessageChat.MessageRole.SendMessageRole == role) {
                    model.setSessionId(to);
                }
                model.setSenderId(from);
                model.setType("7");
            } else if (mc.chatType == MessageChat.ChatType.Group) {
                model.setSenderId(from);
                model.setSessionId(to);
                model.setType("8");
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
        for (int i = 0; i < modelList.size(); ++i) {
            ChatMessageModel model = modelList.get(i);
            if ("8".equals(model.getType())) {
                String groupId = model.getSessionId();
                LogUtils.i("TW_IM", "groupId:" + groupId + ", chatId:" + mChatId);
                // An at-me record is stored only for text messages. Forced reads that were already
                // deleted locally are skipped, so they do not come back.
                if (1 == model.getContentType()) {
                    if (AtManager.getInstance().hasAtMe(model.getForcedReadFlag(),
                            model.getForcedReadObject(), model.getSenderId(), mUserId)) {
                        GroupAtModel atModel = new GroupAtModel(model);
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
                } else if (7 == model.getContentType()) {
                    String messageId = model.getMessageId();
                    AtDBHelper atDBHelper = AtDBHelper.getInstance();
                    atDBHelper.openDatabase();
                    // A revocation removes any at record for that message. The group is
                    // re-broadcast only when a record was actually deleted, so the at indicator
                    // can refresh.
                    int refact = atDBHelper.deleteAt(messageId);
                    atDBHelper.closeDatabase();
                    model.setRead(1);
                    if (refact > 0) {
                        mGroupAtSet.add(groupId);
                    }
                } else if (5 == model.getContentType()) {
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
                            systemNotify.timestamp = (int) model.getTimeStamp();
                            systemNotify.countFlag = 1;
                            systemNotify.readFlag = model.getRead();
                            systemNotify.forcedReadFlag = model.getForcedReadFlag();
                            groupSystemNotifyList.add(systemNotify);
                            // Removing by index while looping forward shifts later items down, so
                            // i-- makes the next pass look at the item that moved into this slot.
                            // The continue also skips the group set, the sender set, the session
                            // key and the receive log, so the model leaves this batch completely
                            // and is handled only as a system notification.
                            modelList.remove(model);
                            i--;
                            continue;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                groupSet.add(groupId);
            } else if ("7".equals(model.getType())) {

                if (5 == model.getContentType()) {
                    if (MessageHelper.doPrivateCustomMessage(mContext, model)) {
                        // Private custom messages that doPrivateCustomMessage consumes are dropped
                        // from the list here. With no continue, the same model still feeds the
                        // sender set, the session key set, the remind flag and the receive log
                        // below.
                        modelList.remove(model);
                        i--;
                    }
                } else if (7 == model.getContentType()) {
                    model.setRead(1);
                }
            }
            String from = model.getSenderId();
            memberSet.add(from);
            MSessionKey sessionKey = model.generateSessionKey();
            // Once any model in the batch is unread (read == 0), isRemind stays true for the rest
            // of the loop. A read model never clears it, so the remind broadcast is sent whenever
            // at least one message is unread.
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
            SocketLogHelper.writeReceiveLog(mContext, model);
        }
        // This is queued before the database write and before the group and sender checks. When
        // isRemind is false the bundle is null, so an existing entry for this action keeps its
        // extras.
        putBroadcaseMapRmindMessage(isRemind);
        if (!groupSystemNotifyList.isEmpty()) {
            new SyncSysNotifyHandleTask(isOffLine, true, groupSystemNotifyList)
                    .executeNew();
        }
        if (!modelList.isEmpty()) {
            MessageDBHelper db = MessageDBHelper.getInstance();
            db.openDatabase();
            db.getChatDao().updateOrInsertMessages(modelList);
            db.closeDatabase();
            final boolean isAtMe = isAtme;
            final boolean isOffline = isOffLine;
            // Notifications, the session broadcast and the at-me broadcast wait for the group
            // check and then the sender check to call back. The boolean each listener receives is
            // ignored, so they run whatever the check returns.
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
}
