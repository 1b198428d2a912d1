package com.quadania.tw.socket;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.model.CardFile;
import com.quadania.tw.model.CardMix;
import com.quadania.tw.model.CardReportDemand;
import com.quadania.tw.model.CardSignDemand;
import com.quadania.tw.model.CardSquare;
import com.quadania.tw.model.CardTask;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.ChatSysCardModel;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.RadarModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.utils.LogUtils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketHelper {

    private static Context mContext;
    private static String mUserId;

    private static void updateSessionChatTop(JSONObject joRemind, boolean isGroup, boolean isChatTop) {
        long contactTimestamp = joRemind.optLong("timeStamp");
        String sessionId = joRemind.optString("targetId");
        // Group payloads may identify the session by "groupId" instead of "targetId". The fallback
        // takes groupId only when targetId is absent or empty.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = joRemind.optString("groupId");
        }
        // The chat-top flag is stored as an int, 1 when pinned and 0 when not, together with the
        // server timestamp of the change.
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

    private static void updateInviteUserFirstLogin(JSONObject joRemind, String messageId, int ts, boolean isPush) {
        String vId = joRemind.optString("userId");
        String text = joRemind.optString("message");
        ChatMessageModel messageModel = new ChatMessageModel();
        messageModel.setContent(text);
        messageModel.setTimeStamp(ts);
        messageModel.setSessionId(vId);
        // Type "7" marks this as an invite notification message. updateOrInsertMessage keeps a
        // repeated push with the same messageId from creating a duplicate row.
        messageModel.setType("7");
        messageModel.setMessageId(messageId);
        MessageDBHelper messageDBHelper = MessageDBHelper.getInstance();
        messageDBHelper.openDatabase();
        messageDBHelper.getChatDao().updateOrInsertMessage(messageModel);
        messageDBHelper.closeDatabase();
        // A system notification is shown only for pushed deliveries. The session broadcast below
        // is sent in both cases.
        if (isPush) {
            NotificationHelper.send(mContext, messageModel.getMessageId(), 0, vId, "邀请成员", text);
        }
        putBroadcaseMessageSession(messageModel.generateSessionKey());
    }

    private static void updateMemberPhone(JSONObject joRemind) {
        String vId = joRemind.optString("targetUserId");
        String vPhone = joRemind.optString("phoneNumber");
        MemberDBHelper mMemberDBHelper = MemberDBHelper.getInstance();
        mMemberDBHelper.openDatabase();
        int infact = mMemberDBHelper.updateMemberPhone(vId, vPhone);
        mMemberDBHelper.closeDatabase();
        // A broadcast is sent only when the phone update changed at least one stored member row.
        if (infact > 0) {
            Bundle b = new Bundle();
            b.putString("id", vId);
            putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND, b);
        }
    }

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

    private static void genRadar(JSONObject joRemind) {
        // optJSONArray returns null when "userList" is missing, and the toString call on the next
        // line then throws NullPointerException.
        JSONArray userList = joRemind.optJSONArray("userList");
        Gson gson = new Gson();
        Type listType = new TypeToken<List<RadarModel>>() {
        }.getType();
        ArrayList<RadarModel> listModel = gson.fromJson(userList.toString(), listType);
        // An empty or unparsable user list sends no broadcast, so the radar view is left
        // unchanged.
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
        ChatMessageModel mModel = null;
        Gson mGson = new Gson();
        GroupModel gModel = null;
        JSONObject group = joRemind.optJSONObject("group");
        if (group != null) {
            gModel = mGson.fromJson(group.toString(), GroupModel.class);
        }
        // Returns null when the payload has no "group" object, so callers must handle a null
        // message.
        if (gModel == null) {
            return mModel;
        }
        GroupDBHelper mGroupDBHelper = GroupDBHelper.getInstance();
        mGroupDBHelper.openDatabase();
        // The group row is inserted only when missing; an existing row is never overwritten here,
        // so the pushed group fields do not refresh stored data.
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
        // When media are present, only the first entry is used, and only if its url is non-empty.
        // Otherwise the content stays unset and pushMsg stays null, and the "message" field is
        // ignored.
        if (mediaArray != null && mediaArray.length() > 0) {
            try {
                // getJSONObject throws JSONException if element 0 is not an object. That exception
                // is caught below, and the message is still returned without content.
                JSONObject mediaJo = mediaArray.getJSONObject(0);
                String url = mediaJo.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    CardMix mixModel = new CardMix();
                    mixModel.setContentType(2);
                    mixModel.setFodderImgUrl(url);
                    ChatCardModel cardModel = new ChatCardModel();
                    cardModel.setMsg(mixModel);
                    cardModel.setContentType(2);
                    cardModel.setType(6);
                    mModel.setContent(cardModel.toJsonString());
                    mModel.setContentType(5);
                    pushMsg = "图片";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            vMsg = joRemind.optString("message");
            mModel.setContent(vMsg);
            mModel.setContentType(1);
            pushMsg = vMsg;
        }
        mModel.setPushTitle(gModel.getName());
        mModel.setPushContent(pushMsg);
        mModel.setSenderId(vPublisher);
        mModel.setMessageId(messageId);
        mModel.setSessionId(gModel.getId());
        mModel.setTimeStamp(ts);
        mModel.setType("8");
        mModel.setRead(read);
        // Messages published by the current user are forced to read=1, whatever read value was
        // passed in, so the user's own group edits never count as unread.
        if (mUserId.equals(vPublisher)) {
            mModel.setRead(1);
        }
        return mModel;
    }

    /**
     * 生成加入群聊的消息
     */
    private static ChatMessageModel groupJoinMessage(JSONObject joRemind, String messageId) {
        ChatMessageModel mModel = null;
        try {
            ChatMessageModel mJsonModel = null;
            GroupDBHelper mGroupDBHelper = GroupDBHelper.getInstance();
            // The group database is opened here but never closed in this method.
            mGroupDBHelper.openDatabase();
            Gson mGson = new Gson();
            String msgContent = joRemind.optString("message");
            String sessionId = joRemind.optString("groupId");
            String vId = joRemind.optString("optId");
            // A join event with an empty "message" yields no chat message and returns null, but
            // the group broadcast is still sent.
            if (!TextUtils.isEmpty(msgContent)) {
                mJsonModel = new ChatMessageModel();
                mJsonModel.setContent(msgContent);
                mJsonModel.setMessageId(messageId);
                mJsonModel.setSessionId(sessionId);
                mJsonModel.setTimeStamp(joRemind.optLong("timeStamp"));
                mJsonModel.setType("8");
                // Join notices are always stored as read, so they never raise the unread count.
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

        // Create, upload and remind actions produce a regular card message that has a sender.
        // Every other action produces a system card, with the card title as its text.
        boolean isAdd = "CREATE".equals(action) || "UPLOAD_FILE".equals(action) || "REMIND".equals(action);

        String remarkUUid = null;

        // Card types other than 3, 2, 10, 11 and 8 leave both models without a card body and leave
        // remarkUUid null. The message is still built and returned.
        switch (type) {
            case 3:
                CardSquare cardSquare = gson.fromJson(joRemind.toString(), CardSquare.class);
                if (isAdd) {
                    // For adds the reminder text is the sender name followed directly by the
                    // remark, with no separator. For example, "Li" + "created a task" gives
                    // "Licreated a task".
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
            case 2:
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
                // A task created on this device carries a clientId. That clientId is used as the
                // remark key in place of the generated one, so the server echo can match the
                // locally inserted placeholder.
                String clientId = joRemind.optString("clientId");
                if (TextUtils.isEmpty(clientId)) {
                    remarkUUid = MessageHelper.getMessageRemarkUUid("TASK", cardTask.getId(), mGroup.getSessionId());
                } else {
                    remarkUUid = clientId;
                }
                break;
            case 10:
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
            case 11:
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
            case 8:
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
        // @-records are written only when the caller flags an at-notice, and they are removed when
        // the card is marked deleted. Both can run for the same push.
        if (atNotice == 1) {
            initAtMessage(joRemind, messageId);
        }
        if (isDeleted == 1) {
            initDeleteAtMessage(joRemind, messageId);
        }
        cardModel.setIsDeleted(isDeleted);
        cardModel.setSysPattern(true);
        // The card model keeps the raw int flag, while the system card model stores a boolean that
        // is true only for the value 1.
        sysCardModel.setIsDeleted(isDeleted == 1);
        if (isAdd) {
            mGroup.setContent(gson.toJson(cardModel));
            mGroup.setSenderId(vPublisher);
            // An explicit pushText from the server takes precedence. The reminder text is used
            // only when pushText is empty.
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
        mGroup.setType("8");
        mGroup.setContentType(5);
        // For the current user's own cards the notice flag is ignored and the message is always
        // marked read.
        if (mUserId.equals(vPublisher)) {
            mGroup.setRead(1);
        } else {
            mGroup.setRead(notice);
        }

        //自己发起的新增，按备注更新或插入本地消息
        if (isEdited && isAdd) {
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
                // A null return means the message was already written and broadcast. Callers
                // should not treat it as a parse failure.
                return null;
            }
        }
        return mGroup;
    }

    /**
     * 群公告被删除时，删除对应的@记录
     */
    private static void initDeleteAtMessage(JSONObject jsonObject, String messageId) {
        if (jsonObject != null) {
            try {
                int type = 0;
                // Each field is read only when present, so missing keys fall back to 0 or an empty
                // string instead of throwing.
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
                        // For square cards, "id" and "squareCategory" are required. getString
                        // throws when either is absent, which aborts the whole deletion through
                        // the catch block below.
                        squareId = jsonObject.getString("id");
                        squareCategory = jsonObject.getString("squareCategory");
                        // Only group announcements from other users lead to an @-record deletion.
                        // Announcements the current user posted never had an @-record to remove.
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
                    // Deletion is by square id, so every @-record for that announcement is
                    // removed, not only the one tied to this messageId.
                    atDBHelper.deleteAtBySquareId(groupAtModel.getSquareId());
                    atDBHelper.closeDatabase();
                    putBroadcaseMapAtMe(groupAtModel.getGroupId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
