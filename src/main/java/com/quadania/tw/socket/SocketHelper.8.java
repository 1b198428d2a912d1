package com.quadania.tw.socket;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;
import com.braredex.chat.socket.Bean.Interface.onUploadStreamEventLisenter;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.PushText;
import com.braredex.chat.socket.Bean.SystemNotify;
import com.braredex.chat.socket.SHTChatSocketManager;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.MsgSendLogModel;
import com.quadania.tw.model.message.MessageProgressEvent;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.BitmapSize;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;

import de.greenrobot.event.EventBus;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SocketHelper {

    private static Context mContext;
    private static SHTChatSocketManager mManager;
    private static String mUserId;
    private static MessageOffLineCache mMessageOffLineCache;

    //图片上传的进度
    private static Map<String, Integer> mImageUploadProgressMap = new HashMap<String, Integer>();
    //正在发送的消息记录
    private static Map<String, MsgSendLogModel> mMessageReSendMap = new HashMap<String, MsgSendLogModel>();

    /**
     * 构建聊天消息并加入发送队列
     */
    public static void sendMessage(final ChatMessageModel msgModel, final String senderName, final String groupName, final boolean sendServe, boolean isResend) {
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

                    // Type "7" is treated as a one-to-one chat and every other type as a group
                    // chat. Both branches use the session id as the receiver.
                    if ("7".equals(msgModel.getType())) {
                        event.receiverId = msgModel.getSessionId();
                        event.chatType = MessageChat.ChatType.Single;
                    } else {
                        event.receiverId = msgModel.getSessionId();
                        event.chatType = MessageChat.ChatType.Group;
                    }

                    // sendServe overrides the single or group choice made above.
                    if (sendServe) {
                        event.chatType = MessageChat.ChatType.Public;
                    }

                    event.msgContent = msgModel.getContent();


                    switch (msgModel.getContentType()) {
                        case 1:// 文本
                            event.type = MessageChat.MessageType.Charcter;
                            break;
                        case 2:// 图片
                            event.type = MessageChat.MessageType.Picture;
                            // image_type is 1 only when imgOri is exactly 1. Any other value sends
                            // 0.
                            event.image_type = msgModel.getImgOri() == 1 ? 1 : 0;
                            genImageInputStream(event, msgModel);
                            break;
                        case 3:// 语音
                            event.type = MessageChat.MessageType.Audio;
                            event.sizeInfo = msgModel.getSizeInfo();
                            genFileInputStream(event, msgModel.getContent(), msgModel);
                            break;
                        case 4:// 视频
                            event.type = MessageChat.MessageType.Vedio;
                            genFileInputStream(event, msgModel.getContent(), msgModel);
                            break;
                        case 5:// 自定义
                            event.type = MessageChat.MessageType.Custom;
                            PushText pushText = new PushText();
                            if ("7".equals(msgModel.getType())) {
                                // For type "7" the push carries cType 1 with the sender's own id.
                                // Otherwise it carries cType 2 with the session id.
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
                        case 6:// 文件
                            event.type = MessageChat.MessageType.FileTransfer;
                            event.sizeInfo = msgModel.getSizeInfo();
                            event.localFileName = msgModel.getLocalFileName();
                            event.localFilePath = msgModel.getContent();
                            genFileInputStream(event, msgModel.getContent(), msgModel);
                            break;
                    }
                    // The timestamp is sent as its decimal string and serves as the serial number.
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

    private static void genFileInputStream(final MessageChat event, String realPath, final ChatMessageModel model) {
        InputStream is=null;

        try {
            is = new FileInputStream(realPath);
            LogUtils.d("fileInputStream:"+event.msgContent);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        String url = model.getVideoThumbUrl();
        // Dimensions are read from the video thumbnail only when that file exists. Otherwise
        // pic_width and pic_height keep their defaults.
        if (FileUtils.isFileExit(url)) {
            BitmapFactory.Options mOptions = BitmapUtils.decodeOptions(url.replaceFirst("file://", ""));
            event.pic_height = mOptions.outHeight;
            event.pic_width = mOptions.outWidth;
        }
        event.inputSM = is;

        event.setOnUploadStreamEventLisenter(new onUploadStreamEventLisenter() {

            @Override
            public void upBufferd(MessageChat arg0, long offSet, long len, long totalSize) {
                // Widen to long before dividing so the multiply cannot overflow int. For example,
                // offSet 512 of totalSize 2048 gives 51200 / 2048 = 25 percent.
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

    private static void genImageInputStream(MessageChat event, final ChatMessageModel model) {
        String realPath = event.msgContent;
        InputStream isBitmap = null;
        BitmapSize size = new BitmapSize();
        // Network images are first fetched through BitmapUtils. Only if that returns null is a raw
        // stream opened from the URL, and an IOException there leaves the stream null.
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
            // Original images (imgOri 1) are sent unmodified from disk and only their bounds are
            // decoded for the size. Other local images go through inputStreamBitmap, which also
            // fills in the size.
            if (1 == model.getImgOri()) {//原图
                LogUtils.d("TW_IM", "load local ori image inputStream start --" + realPath);
                isBitmap = FileUtils.getLocalInputStream(realPath.replaceFirst("file://", ""));
                BitmapFactory.Options mOptions = BitmapUtils.decodeOptions(realPath.replaceFirst("file://", ""));
                // If decodeOptions returns null, the size keeps its default values.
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
            // sizeInfo is the stream's available() count. If the stream is null or the call fails,
            // sizeInfo is left unset and the send continues.
            event.sizeInfo = isBitmap.available();
        } catch (Exception e) {
            e.printStackTrace();
        }

        event.setOnUploadStreamEventLisenter(new onUploadStreamEventLisenter() {

            @Override
            public void upBufferd(MessageChat arg0, long offSet, long len, long totalSize) {
                int temp = (int) (offSet * 100 / totalSize);
                LogUtils.d("TW_IM", "onUploadStreamEventLisenter : " + temp);
                // Only progress below 100 is kept in the map. At 100 the entry is removed, so
                // getChatImageUploadProgress reports 0 both before an upload starts and after it
                // finishes.
                if (temp < 100) {
                    mImageUploadProgressMap.put(model.getMessageId(), temp);
                } else {
                    mImageUploadProgressMap.remove(model.getMessageId());
                }
                EventBus.getDefault().post(new MessageProgressEvent(model.getMessageId(), temp, null));
            }

            @Override
            public void onStart(MessageChat arg0) {
                // onStart seeds the progress at 0 so the UI sees an entry before the first buffer
                // arrives.
                mImageUploadProgressMap.put(model.getMessageId(), 0);
                EventBus.getDefault().post(new MessageProgressEvent(model.getMessageId(), 0, null));
            }

            @Override
            public void onCancel(MessageChat arg0) {
                }
        });
    }

    public static int getChatImageUploadProgress(String messageId) {
        // A message with no tracked upload reads as 0 percent rather than null.
        return mImageUploadProgressMap.get(messageId) != null ? mImageUploadProgressMap.get(messageId) : 0;
    }


    public static void transpondFileMessage(final ChatMessageModel msgModel, final String senderName, final String groupName) {
        MessageQueueManager.getInstance().offerAndWork(new Worker(msgModel.getSendPriority()) {
            @Override
            public void run() {
        // Forwarding sends already-uploaded content, so no input stream is built. Dimensions, size
        // and thumbnail are copied from the stored model instead.
        MessageChat event = new MessageChat();
        event.senderId = mUserId;

        if (!TextUtils.isEmpty(senderName)) {
            event.senderNickName = senderName;
        }
        if (!TextUtils.isEmpty(groupName)) {
            event.groupNickName = groupName;
        }

        if ("7".equals(msgModel.getType())) {
            event.receiverId = msgModel.getSessionId();
            event.chatType = MessageChat.ChatType.Single;
        } else {
            event.receiverId = msgModel.getSessionId();
            event.chatType = MessageChat.ChatType.Group;
        }

        event.msgContent = msgModel.getContent();

        switch (msgModel.getContentType()) {
            case 1:// 文本
                event.type = MessageChat.MessageType.Charcter;
                break;
            case 2:// 图片
                event.type = MessageChat.MessageType.Picture;
                event.pic_width = msgModel.getImgWidth();
                event.pic_height = msgModel.getImgHeight();
                break;
            case 3:// 语音
                event.type = MessageChat.MessageType.Audio;
                event.sizeInfo = msgModel.getSizeInfo();
                break;
            case 4:// 视频
                event.type = MessageChat.MessageType.Vedio;
                // For video, the thumbnail URL travels in remarkTag.
                event.remarkTag = msgModel.getVideoThumbUrl();
                event.pic_width = msgModel.getImgWidth();
                event.pic_height = msgModel.getImgHeight();

                break;
            case 5:// 自定义
                event.type = MessageChat.MessageType.Custom;
                PushText pushText = new PushText();
                if ("7".equals(msgModel.getType())) {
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
            case 6:// 文件
                event.type = MessageChat.MessageType.FileTransfer;
                break;
        }
        event.localFileName = msgModel.getLocalFileName();
        event.serialNumber = "" + msgModel.getTimeStamp();
        // The event is marked as transmitted (forwarded) and always sent as a first send, not a
        // resend.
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

        // Returns null when no model object came back with the callback. The database is left
        // untouched in that case.
        ChatMessageModel message = null;
        if (object == null) {
            LogUtils.e("TW_IM", "call back : object is null");
        } else {
            ChatMessageModel msgModel = (ChatMessageModel) object;
            message = msgModel;
            // revokeType is 1 on success and 2 on failure. sendSuccess is set to 1 in both cases.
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
                    // On audio success, the local temp file is deleted before its path is replaced
                    // by the server content.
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
                    // A successful revocation turns the stored message into content type 7.
                    msgModel.setContentType(7);
                }
            }

            int res = 0;
            MessageDBHelper messageDB = MessageDBHelper.getInstance();
            messageDB.openDatabase();

            // The row is matched by timestamp. The session is broadcast only if a row actually
            // changed.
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

        ChatMessageModel message = null;

        if (object == null) {
            LogUtils.e("TW_IM", "call back : object is null");
        } else {
            ChatMessageModel msgModel = (ChatMessageModel) object;
            message = msgModel;
            // Success stores sendSuccess 1 and sendState 0. Failure stores -1 for both.
            msgModel.setSendSuccess(isSuc ? 1 : -1);
            msgModel.setSendState(isSuc ? 0 : -1);

            // Server ids replace local ones only when they are non-empty, so empty callback fields
            // never wipe stored values.
            if (!TextUtils.isEmpty(mc.msgId)) {
                msgModel.setMessageId(mc.msgId);
            }

            if (!TextUtils.isEmpty(mc.CCD)) {
                msgModel.setCcd(mc.CCD);
            }

            if (isSuc) {
                if (MessageChat.MessageType.Audio == mc.type) {
                    // The local recording is removed once upload succeeds, and the content becomes
                    // the server value.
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
                    msgModel.setContentType(7);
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

    private static void sendMessage(MessageChat message, ChatMessageModel obj, boolean isResend) {
        if (mManager != null) {
            // The log entry is created only on the first send of a message id. Later resends reuse
            // it, so the first serial number, resend flag and start time are kept.
            MsgSendLogModel sendLogModel = mMessageReSendMap.get(obj.getMessageId());
            if(sendLogModel == null) {
                // The entry holds a fresh serial number, whether this send was a resend, and the
                // wall-clock time it was first logged.
                sendLogModel = new MsgSendLogModel(CommonHelpUtil.getSerialNumber(), isResend, System.currentTimeMillis());
                mMessageReSendMap.put(obj.getMessageId(), sendLogModel);
            }
            // isRepeat always follows the current call, even when the logged entry says otherwise.
            message.isRepeat = isResend;
            mManager.sendChatMsg(message, obj);
        }
    }

    /**
     * This path never records the message in mMessageReSendMap, so checkMessageIsSending will not
     * see it through the map.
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
        // A message counts as sending if it is still in the resend map, or if it has a nonzero
        // send time within two minutes (120000 ms) of now. Math.abs makes a send time in the
        // future count as well.
        return mMessageReSendMap.containsKey(m.getMessageId()) ||
                 (
                         m.getSendTime() != 0 && Math.abs(System.currentTimeMillis() - m.getSendTime()) < 2*60 *1000
                 );
    }

    /**
     * Handles a batch of received chat messages off the main thread. It runs read-state setup,
     * then receipts, then message handling, in that order.
     */
    public static class SyncChatMessageHandleTask extends AsyncTask<Void, Boolean, Boolean> {

        private boolean isOffLine;
        private List<MessageChat> chats;

        public SyncChatMessageHandleTask(boolean isOffline, List<MessageChat> cs) {
            isOffLine = isOffline;
            chats = cs;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogUtils.d("TW_IM", "initChatMessageReadOffline");

            initChatMessageReadOffline(chats);

            LogUtils.d("TW_IM", "receiptChatMessageBack");
            // Receipts get their own copy of the list, so that step cannot change the list handled
            // next.
            receiptChatMessageBack(false, new LinkedList<MessageChat>(chats));

            LogUtils.d("TW_IM", "receive message  start: \n");
            handleChatMessage(chats, isOffLine);
            LogUtils.d("TW_IM", "receive message end");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (isOffLine) {
                    // Offline batches report their count to the offline cache. Online batches
                    // flush the pending broadcasts instead.
                    mMessageOffLineCache.post(chats.size());
                } else {
                    handleBroadcastMap();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Handles a batch of system notifications, decoding each one from URL-encoded UTF-8 before
     * handling it.
     */
    public static class SyncSysNotifyHandleTask extends AsyncTask<Void, Boolean, Boolean> {

        private boolean isGroupMsg;
        private boolean isOffLine;
        private List<SystemNotify> notifies;

        public SyncSysNotifyHandleTask(boolean isOffline, boolean isGroup, List<SystemNotify> sn) {
            isOffLine = isOffline;
            isGroupMsg = isGroup;
            notifies = sn;
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            int i = 0;
            for (SystemNotify notify : notifies) {
                String notify_text = notify.notify_text;
                String jsonText = null;
                try {
                    // One undecodable notification aborts the whole batch with false. No receipt
                    // is sent and onPostExecute skips its follow-up, though earlier notifications
                    // have already been handled.
                    jsonText = URLDecoder.decode(notify.notify_text, "utf-8");
                } catch (Exception e) {
                    LogUtils.e("TW_IM", e.toString());
                    return false;
                }
                // Verbose logging is done only for non-group notifications.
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
                // i tracks the position so that only the last notification is handled with the
                // alert flag set to true. For example, in a batch of 3, items 0 and 1 pass false
                // and item 2 passes true.
                i++;
            }
            // Receipts are sent back only for non-group notifications.
            if (!isGroupMsg) {
                receiptSysMessageBack(false, new LinkedList<SystemNotify>(notifies));
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (isOffLine) {

                    // Offline batches report their count to the offline cache instead of
                    // broadcasting right away.
                    mMessageOffLineCache.post(notifies.size());
                } else {
                    handleBroadcastMap();
                }
            }
            super.onPostExecute(result);
        }
    }

}
