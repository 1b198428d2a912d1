/*
 * Sends a read or delete update for messages to the server; nothing is sent unless
 * XHttpHelper.checkHttpSilent allows it. scopeType decides how the request is shaped: the three
 * ALL constants send only a "scope" value, while the other constants send optType as "type" plus
 * the id under a key chosen by the scope.
 */
package com.quadania.tw.helper;

import android.content.Context;

import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;

/**
 * Description:消息已读删除帮助类
 */
public class ReadDeleteHelper {
    /**
     * Values sent as the "type" parameter.
     */
    public static final String OPT_TYPE_READ = "status";
    public static final String OPT_TYPE_DELETE = "delete";

    public static final int MSG_TYPE_ALL = 0;//已读、删除更新消息中心
    public static final int MSG_TYPE_ALL_TASK = 1;//已读、删除更新当前任务下所有未读消息
    public static final int MSG_TYPE_ALL_FLOW = 2;//已读、删除更新当前审批下所有未读消息
    public static final int MSG_TYPE_ID = 3;//已读、删除当前聊天消息
    public static final int MSG_TYPE_PRIVATE = 4;//私聊
    public static final int MSG_TYPE_GROUP = 5;//群聊
    public static final int MSG_TYPE_TASK = 6;//任务
    public static final int MSG_TYPE_FLOW = 7;//审批
    public static final int MSG_TYPE_MASS = 8;//群发
    public static final int MSG_TYPE_OPEN_APP = 9;//三方应用消息
    public static final int MSG_TYPE_VERIFY = 10;//系统消息

    /**
     * For example, MSG_TYPE_GROUP with OPT_TYPE_READ and id "g1" posts userId, type=status and
     * groupId=g1. For MSG_TYPE_MASS and MSG_TYPE_VERIFY no switch case matches, so only userId and
     * type are sent. async is passed straight to XHttpClient.post.
     */
    public static void updateMessage(Context context, boolean async, String userId, int scopeType, String optType, String id) {
        if (XHttpHelper.checkHttpSilent(context)) {
            String url = URLList.getFullUrl("/rest/message/update-message.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(context);
            params.put("userId", userId);
            // Scope-wide requests ignore optType and id.
            if (scopeType == MSG_TYPE_ALL) {
                params.put("scope", "all");
            } else if (scopeType == MSG_TYPE_ALL_TASK) {
                params.put("scope", "task");
            } else if (scopeType == MSG_TYPE_ALL_FLOW) {
                params.put("scope", "flow");
            } else {//更新具体对象的未读信息
                params.put("type", optType);
                switch (scopeType) {
                    case MSG_TYPE_ID:
                        params.put("notificationIds", id);
                        break;
                    case MSG_TYPE_PRIVATE:
                        params.put("privateId", id);
                        break;
                    case MSG_TYPE_GROUP:
                        params.put("groupId", id);
                        break;
                    case MSG_TYPE_TASK:
                        params.put("taskId", id);
                        break;
                    case MSG_TYPE_OPEN_APP:
                        params.put("openAppId", id);
                        break;
                    case MSG_TYPE_FLOW:
                        params.put("flowId", id);
                        break;
                }
            }
            XHttpClient.post(url, params, async, new XHttpHandler(context) {

            });
        }
    }

    /**
     * 三方应用-系统消息-已读
     *
     * @param context
     * @param async
     * @param userId
     */
    public static void updateSysMessageRead(Context context, boolean async, String userId) {
        if (XHttpHelper.checkHttpSilent(context)) {
        }
    }
}
