package com.quadania.tw.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.chat.socket.Error.GatherUserLog;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.db.BreakPointDBHelper;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.BreakPointModel;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.utils.AppCacheManager;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.view.ErrorUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketHelper {

    private static Set<ISocketHandler> socketList;
    private static Context mContext;
    private static MyApplication mApp;
    private static String mUserId;
    public static String mChatId;

    // 有消息时，判断通知栏是否发送通知
    private static void sendNotification(List<ChatMessageModel> modelList, boolean isOffline, boolean isAtMe) {
        // For each message, decide whether to post a notification. Only types "7" (single chat)
        // and "8" (group chat) can qualify; every other type leaves admitted false.
        for (ChatMessageModel m : modelList) {
            boolean admitted = false;
            String sessionId = m.getSessionId();
            if ("7".equals(m.getType())) {// 单聊
                // Index 0 picks the id out of the single-chat session id for comparison with the
                // open chat; group chat uses index 1. A message for the chat already on screen
                // gets no notification.
                if (!getTypeId(sessionId, 0).equals(mChatId)) {
                    if (m.getRead() == 0) {
                        admitted = true;// 未读消息
                    }
                }
            } else if ("8".equals(m.getType())) {// 群聊
                if (!getTypeId(sessionId, 1).equals(mChatId)) {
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
                // A sender missing from the local member table gives no notification at all, since
                // its name is needed for the title and text.
                if (notifyMember != null) {
                    if ("8".equals(m.getType())) {// 群聊
                        GroupDBHelper groupDB = GroupDBHelper.getInstance();
                        String groupId = m.getSessionId();
                        groupDB.openDatabase();
                        GroupModel groupModel = groupDB.getGroup(groupId);
                        groupDB.closeDatabase();
                        // Precedence makes this (group found and not silent) or (group found and
                        // @me): an @-mention gets past a silenced group, and a group missing from
                        // the local DB never notifies, so the getName() calls below cannot hit
                        // null.
                        if (groupModel != null && groupModel.getSilent() == 0 || groupModel != null && isAtMe) {
                            notiDataModel = new NotificationHelper.NotiDataModel();
                            notiDataModel.type = 1;
                            notiDataModel.notifyId = m.getMessageId();
                            //处理通知的文案展示
                            notiDataModel.content = MessageHelper.getNotifRemindMessage(m, notifyMember, groupModel.getName(), mUserId);
                            notiDataModel.id = groupId;
                            notiDataModel.title = groupModel.getName();
                        }
                    } else if ("7".equals(m.getType())) {// 单聊
                        notiDataModel = new NotificationHelper.NotiDataModel();
                        notiDataModel.type = 0;
                        notiDataModel.notifyId = m.getMessageId();
                        //处理通知的文案展示
                        notiDataModel.content = MessageHelper.getNotifRemindMessage(m, notifyMember, null, mUserId);
                        notiDataModel.id = m.getSessionId();
                        notiDataModel.title = notifyMember.getShowName();
                    }
                    // Stays null for a silent group without an @-mention, so nothing is posted.
                    if (notiDataModel != null)
                        NotificationHelper.send(mContext, notiDataModel);
                }
            }
        }
    }

    /**
     * Asks the server only for senders whose local data is missing or stale. The listener is
     * always called exactly once: by the HTTP call when there is something to fetch, otherwise
     * right away with false.
     */
    private static void checkSenders(Set<String> senders, boolean immediately, HttpDataHelper.HttpGetDataBooleanListener listener) {
        String senders_kvs = null;
        if (senders != null && !senders.isEmpty()) {
            MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
            memberDBHelper.openDatabase();
            // An empty result means every sender is already current, so no request is made.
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
     * Same contract as checkSenders, for groups: one listener call, either from the HTTP request
     * or directly with false when the set is empty, null or all current.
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
     * Parses one system message and dispatches on its "type" field. Bad JSON is logged and
     * dropped. An empty type does nothing. Unknown types fall through the switch with no effect.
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
            // Starts from the caller's flag; some branches force it off or recompute it from the
            // read state of the stored message.
            boolean sendNotify = systemUnReadFlag;
            switch (type) {
                case "1":// 群组信息变更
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
                    // 36 and 37 share one path: true means a group update, false a friend update.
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
            // Only branches that return a message (1, 21, 23, 49) get it stored and passed to the
            // handlers; the other branches write their own data.
            if (message != null) {
                String flag = jsonObject.optString("optId");
                // When optId equals the current user, the operation was their own, so it is stored
                // without notifying.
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
        String lgoOutMessage = jsonObject.optString("message");
        String anewLoginType = jsonObject.optString("anewLoginType");
        // Only the login types ALL and APP force a logout; any other value, or a missing context,
        // is ignored.
        if (!TextUtils.isEmpty(anewLoginType) && (anewLoginType.equals("ALL") || anewLoginType.equals("APP")) && mContext != null) {
            LogUtils.e("TW_IM", "系统消息通知重新登录");
            // Writes the error log line before broadcasting, so the user id is recorded even after
            // logout clears it.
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
        // Fixed output path, deleted first in the background step, so any zip found afterwards was
        // built on this run.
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
                        // One line per file, in "uuid:state" form, so each state can be matched
                        // back to the dump above by uuid.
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
                // The error folder goes only one level deep: files inside its direct subfolders
                // are taken, deeper levels are skipped. Log files are added only when the error
                // folder could be listed.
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
                    // With nothing to pack, no zip is made and onPostExecute finds no file to
                    // upload.
                    if (!allFiles.isEmpty()) {
                        try {
                            FileUtils.zipFiles(allFiles, zip);
                            // Both paths return null; success shows up only as the zip file
                            // existing, which onPostExecute checks.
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
                // Upload is started from the post-execute step, after the background work is done,
                // and only when the zip exists. A failed zip may leave a partial file that still
                // gets sent.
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
        String systemId = jsonObject.optString("systemId");
        if (!TextUtils.isEmpty(systemId)) {
            MessageDBHelper messageDB = MessageDBHelper.getInstance();
            messageDB.openDatabase();
            // 8 is passed through as the message-type argument of readMessage. A broadcast goes
            // out only when at least one row actually changed.
            int updateRead = messageDB.readMessage(mContext, mUserId, 8, systemId);
            messageDB.closeDatabase();
            if (updateRead > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", systemId);
                // Listeners get the system id with type "6" to mark it read.
                bundle.putString("type", "6");
                putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE, bundle);
            }
        }
    }

    /**
     * 按业务 id 与类型取消关联文件的上传
     */
    private static void updateUploadFile(JSONObject jsonObject) {
        String uuid = jsonObject.optString("busId");
        String type = jsonObject.optString("busType");
        // Cancels only when both the business id and type are present; one alone could not single
        // out the upload.
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(type)) {
            AssociatedFileHelper.doHttpCancel(mContext, false, uuid, type);
        }
    }

    /**
     * 系统消息(流量红点)
     */
    private static void updateSystemFlowRed(JSONObject jsonObject) {
        int flowCounts = jsonObject.optInt("counts");
        String systemId = jsonObject.optString("systemId");
        if (!TextUtils.isEmpty(systemId)) {
            MessageDBHelper messageDB = MessageDBHelper.getInstance();
            messageDB.openDatabase();
            // Stores the server's flow count for this system message and broadcasts with type "9"
            // only when a row was updated.
            int updateRead = messageDB.getSysDao().updateFlowReadCounts(flowCounts, systemId);
            messageDB.closeDatabase();
            if (updateRead > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", systemId);
                bundle.putString("type", "9");
                putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE, bundle);
            }
        }
    }

    /**
     * 群组@消息删除
     */
    private static void deleteSquareAt(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("messageIds");
        if (jsonArray != null) {
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            // The JSON array is converted to a list of string ids with Gson; a non-string element
            // would fail here.
            List<String> deleteIds = new Gson().fromJson(jsonArray.toString(), listType);
            AtDBHelper atDB = AtDBHelper.getInstance();
            atDB.openDatabase();
            atDB.deleteAt(deleteIds);
            atDB.closeDatabase();
            // The @-me readers refresh even when none of the ids existed locally.
            putBroadcaseMapReadAtMe();
        }
    }

    /**
     * 群组@消息
     */
    private static void getSquareAtData(JSONObject jsonObject, String messageIds) {
        GroupAtModel atModel = new Gson().fromJson(jsonObject.toString(), GroupAtModel.class);
        if (atModel != null) {
            // The message id comes from the envelope, not the body, and must be set before the
            // forced-read check below reads it back.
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
        putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_FIND);
    }

    /**
     * 群组或好友信息修改通知(http更新本地缓存)
     *
     * @param groupOrFriend true 群组 ；false 好友
     */
    private static void updateGroupOrUserInfoHttp(boolean groupOrFriend, JSONObject jsonObject) {
        // The key "updateObejctId" is read exactly as spelled here; changing the spelling would
        // stop matching what the server sends.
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
            // "=0" marks the group with update time 0, so the server treats local data as out of
            // date and always sends it back. Example: id "g1" sends "g1=0".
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
            // Same "=0" trick as for groups, forcing a fresh copy of this member.
            HttpDataHelper.httpGetMembersByIdUpdateDates(false, mDataBooleanListener, false, mContext, mUserId, updateOjectId + "=0");
        }

    }
}
