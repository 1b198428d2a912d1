/*
 * Builds JSON records of sent and received chat messages and hands them to the upload logger under
 * fixed event and object ids. Both writers record sender, session, a group flag, content type,
 * message id and a readable description. Send records also add the send-log uuid, the resend flag
 * and count, and a result string. On a JSONException the stack trace is printed and nothing is
 * uploaded.
 */
package com.quadania.tw.socket;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.MsgSendLogModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.UpLoadLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket消息处理辅助
 */
public class SocketLogHelper {

    private static final String TAG = "SocketLog";

    /**
     * 记录发送消息日志
     */
    private static final String SEND_EVENT_ID = "IM_SEND_MSG";
    private static final String SEND_OBJ_ID = "SEND_MESSAGE";

    /**
     * 记录接收消息日志
     */
    private static final String RECEIVE_EVENT_ID = "IM_RECEIVE_MSG";
    private static final String RECEIVE_OBJ_ID = "RECEIVE_MESSAGE";

    /**
     * chatModel and sendLogModel are dereferenced directly, so both must be non-null. isGroup is
     * true only when the message type equals the group constant.
     */
    public static void writeSendLog(Context context, final ChatMessageModel chatModel, boolean isSuccess, MsgSendLogModel sendLogModel) {
        JSONObject mapParms = new JSONObject();
        try {
            mapParms.put("senderId", chatModel.getSenderId());
            mapParms.put("receiveId", chatModel.getSessionId());
            mapParms.put("isGroup", MessageBase.TYPE_GROUP.equals(chatModel.getType()));
            mapParms.put("msgType", chatModel.getContentType());
            mapParms.put("msgId", chatModel.getMessageId());
            mapParms.put("uuid", sendLogModel.getUuid());
            mapParms.put("desc", getMessageTypeDesc(chatModel));
            // The resend flag is logged as 1 or 0 rather than as a boolean.
            mapParms.put("isResend", sendLogModel.isResend() ? 1 : 0);
            mapParms.put("result", getMessageResultCode(isSuccess, sendLogModel));
            mapParms.put("reSendCnt", sendLogModel.getReSendCnt());

            // The same JSON goes to the debug log before upload.
            LogUtils.d(TAG, mapParms.toString());
            UpLoadLogUtils.toWriteDefineLog(context, SEND_EVENT_ID, null,
                    null, SEND_OBJ_ID, mapParms.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receive records omit the uuid, resend and result fields, because no send-log model is
     * passed.
     */
    public static void writeReceiveLog(Context context, ChatMessageModel chatModel) {
        JSONObject mapParms = new JSONObject();
        try {
            mapParms.put("senderId", chatModel.getSenderId());
            mapParms.put("receiveId", chatModel.getSessionId());
            mapParms.put("isGroup", MessageBase.TYPE_GROUP.equals(chatModel.getType()));
            mapParms.put("msgType", chatModel.getContentType());
            mapParms.put("msgId", chatModel.getMessageId());
            mapParms.put("desc", getMessageTypeDesc(chatModel));

            LogUtils.d(TAG, mapParms.toString());
            UpLoadLogUtils.toWriteDefineLog(context, RECEIVE_EVENT_ID, null,
                    null, RECEIVE_OBJ_ID, mapParms.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Yields SUCCESS or ERROR, with the error-code map string appended in parentheses when it is
     * non-empty. For example, false with "E1" gives "ERROR(E1)", and true with a null or empty
     * string gives "SUCCESS".
     */
    private static String getMessageResultCode(boolean isSuccess, MsgSendLogModel sendLogModel) {
        String errorCodeStr = sendLogModel.getErrotCodeMapString();
        errorCodeStr = TextUtils.isEmpty(errorCodeStr) ? "" : ("(" + errorCodeStr + ")");
        return isSuccess ? ("SUCCESS" + errorCodeStr) : ("ERROR" + errorCodeStr);
    }

    /**
     * Maps the content type to a Chinese label; for type 5 the label depends on the parsed card
     * type. Unknown content types, an unparseable card and unknown card types all give an empty
     * string.
     */
    private static String getMessageTypeDesc(ChatMessageModel chatModel) {
        String desc = "";
        switch (chatModel.getContentType()) {
            case 1:
                desc = "文本";
                break;
            case 2:
                desc = "图片";
                break;
            case 3:
                desc = "语音";
                break;
            case 4:
                desc = "视频";
                break;
            case 6:
                desc = "文件";
                break;
            case 5:
                // The card type comes from parsing the message content; a null result leaves the
                // description empty.
                ChatCardModel cardModel = MessageHelper.message2Card(chatModel.getContent());
                if (cardModel != null) {
                    switch (cardModel.getType()) {
                        case ChatCardModel.TYPE_MEMBER:
                            desc = "推荐名片";
                            break;
                        case ChatCardModel.TYPE_GROUP:
                            desc = "推荐群组";
                            break;
                        case ChatCardModel.TYPE_TASK:
                            desc = "推荐任务";
                            break;
                        case ChatCardModel.TYPE_ACHIEVEMENT:
                            desc = "推荐记事";
                            break;
                        case ChatCardModel.TYPE_SQUARE:
                            desc = "推荐发现";
                            break;
                        case ChatCardModel.TYPE_LOCATION:
                            desc = "分享位置";
                            break;
                        case ChatCardModel.TYPE_WEBURL:
                            desc = "分享链接";
                            break;
                    }
                }
                break;
            case 7:
                desc = "撤回";
                break;
        }
        return desc;
    }
}
