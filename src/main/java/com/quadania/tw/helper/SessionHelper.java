/*
 * Classifies sessions and deletes a whole conversation both locally and on the server.
 * isAbstractSession marks task, mass, verify and subscription sessions. doDelSessionMessage looks
 * up the stored session, calls HttpDataHelper according to its type, removes its stored messages
 * and the session row, marks the socket relation inactive and, if asked, sends a broadcast.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.socket.SocketHelper;

public class SessionHelper {

    /**
     * False for null or any other type; both overloads test the same four types.
     */
    public static boolean isAbstractSession(SessionModel model) {
        boolean result = false;
        if (model != null) {
            String type = model.getSessionType();
            if (MessageBase.TYPE_TASK.equals(type)
                    || MessageBase.TYPE_MASS.equals(type)
                    || MessageBase.TYPE_VERIFY.equals(type)
                    || MessageBase.TYPE_SUBSCRIPTION.equals(type)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isAbstractSession(MSessionKey model) {
        boolean result = false;
        if (model != null) {
            String type = model.getSessionType();
            if (MessageBase.TYPE_TASK.equals(type)
                    || MessageBase.TYPE_MASS.equals(type)
                    || MessageBase.TYPE_VERIFY.equals(type)
                    || MessageBase.TYPE_SUBSCRIPTION.equals(type)) {
                result = true;
            }
        }
        return result;
    }

    // 删除会话,发送消息到消息中心所用
    public static void doDelSessionMessage(Context mContext, MSessionKey sessionKey, boolean isSendBroadCast) {
        if (sessionKey != null) {
            // type is the ReadDeleteHelper constant passed to deleteMessage and stays -1 for
            // subscriptions; imType is the relation kind passed to SocketHelper, and 0 (open app,
            // flow and verify sessions) means no socket call.
            int type = -1;
            String id = null;
            int imType = 0;
            SessionModel mm = null;
            SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
            sessionDBHelper.openDatabase();
            mm = sessionDBHelper.getSessionModelBySessionKey(sessionKey);
            sessionDBHelper.closeDatabase();

            if (mm != null) {
                id = mm.getSessionId();
                String mmtype = mm.getSessionType();
                if (MessageBase.TYPE_PRIVATE.equals(mmtype)) {
                    type = ReadDeleteHelper.MSG_TYPE_PRIVATE;
                    imType = 1;
                    HttpDataHelper.httpSetOrCancelChatTop(mContext, true, false, false, false, id, null);
                } else if (MessageBase.TYPE_GROUP.equals(mmtype)) {
                    type = ReadDeleteHelper.MSG_TYPE_GROUP;
                    imType = 2;
                    HttpDataHelper.httpSetOrCancelChatTop(mContext, true, false, true, false, id, null);
                } else if (MessageBase.TYPE_MASS.equals(mmtype)) {
                    type = ReadDeleteHelper.MSG_TYPE_MASS;
                    // Mass, task and subscription sessions clear id, so deleteMessage and the
                    // socket call receive no per-session id.
                    id = null;
                    imType = 3;
                    HttpDataHelper.httpDeleteChatList(mContext, true, null, 0);
                } else if (MessageBase.TYPE_TASK.equals(mmtype)) {
                    type = ReadDeleteHelper.MSG_TYPE_TASK;
                    id = null;
                    imType = 3;
                    HttpDataHelper.httpDeleteChatList(mContext, true, null, 1);
                } else if (MessageBase.TYPE_OPEN_APP.equals(mmtype)) {
                    type = ReadDeleteHelper.MSG_TYPE_OPEN_APP;
                    HttpDataHelper.httpDeleteChatList(mContext, true, id, 2);
                } else if (MessageBase.TYPE_FLOW.equals(mmtype)) {
                    type = ReadDeleteHelper.MSG_TYPE_FLOW;
                } else if (MessageBase.TYPE_VERIFY.equals(mmtype)) {
                    type = ReadDeleteHelper.MSG_TYPE_VERIFY;
                    HttpDataHelper.httpDeleteChatList(mContext, true, null, 3);
                } else if (MessageBase.TYPE_SUBSCRIPTION.equals(mmtype)) {
                    imType = 4;
                    id = null;
                }

                // 删除会话记录保存的在数据库中的消息数据
                MessageDBHelper messageDb = MessageDBHelper.getInstance();
                messageDb.openDatabase();
                // Deletion is scoped to the current user's id taken from MyApplication.
                messageDb.deleteMessage(mContext, MyApplication.getAppInstance().getMineModel(mContext).getId(), type, id);
                messageDb.closeDatabase();

                // 删除会话
                sessionDBHelper.openDatabase();
                // The key is regenerated from the stored model rather than reusing the key that
                // was passed in.
                sessionDBHelper.deleteSession(mm.generateSessionKey());
                sessionDBHelper.closeDatabase();

                String msgId = mm.getChatId();
                // The socket relation is updated only for sessions with a chat id and a nonzero
                // imType; task, mass and subscription sessions use the fixed names "TASK",
                // "SYSTEM" and "SUBSCRIPTION" instead of the id.
                if (!TextUtils.isEmpty(msgId) && imType != 0) {
                    if (MessageBase.TYPE_TASK.equals(mmtype)) {
                        SocketHelper.setNonActiveRelation("TASK", imType);
                    } else if (MessageBase.TYPE_MASS.equals(mmtype)) {
                        SocketHelper.setNonActiveRelation("SYSTEM", imType);
                    } else if (MessageBase.TYPE_SUBSCRIPTION.equals(mmtype)) {
                        SocketHelper.setNonActiveRelation("SUBSCRIPTION", imType);
                    } else {
                        SocketHelper.setNonActiveRelation(id, imType);
                    }
                }
                // 发送广播更新消息界面
                if (isSendBroadCast) {
                    // The broadcast carries no extras.
                    Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }
}
