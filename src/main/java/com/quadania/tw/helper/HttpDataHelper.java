/*
 * Static request methods that sync contacts, groups, chat history, read marks, chat pinning, the
 * URL whitelist and log uploads with the server, and write the results into local databases. Each
 * method first passes an XHttpHelper.checkHttp or onlyCheckHttp gate, builds XHttpParamsWithToken
 * for a path resolved by URLList.getFullUrl, and sends it through XHttpClient with an anonymous
 * XHttpHandler. Response text goes through XHttpHelper.checkError, and only a non-null payload is
 * parsed with Gson and upserted into the member, group, session or message tables, each opened and
 * closed around its own writes. Many calls then send app broadcasts so screens reload, and callers
 * hear back through the listener interfaces declared near the end. httpGetContact hands its
 * listener on to httpGetIMHistSessionMessages when SharedHelper reports a first login.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.IMChatModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.SubscriptionMessageModel;
import com.quadania.tw.model.session.HisSysMessageModel;
import com.quadania.tw.model.session.HistSessionModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.BreakPointLogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.Whitelist;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataHelper {
    /**
     * 获取好友，群的信息后进行插入，并且查询相应群和好友聊天历史
     * @param context
     * @param userId
     * @param listener
     */
	public static void httpGetContact(final Context context, final String userId, final HttpGetDataFullListener listener) {
        // When this gate fails, the listener gets only onFailure: no onStart, getData or onFinish
        // follows, so a caller waiting for onFinish must also handle onFailure.
        if (XHttpHelper.checkHttp(context)) {
            String url = URLList.getFullUrl("/rest/user/get-related-users-and-groups.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);
            // The request always sends version 2 along with the user id.
            params.put("version",2);
            XHttpClient.get(url, params, true, true, new XHttpHandler(context,false,null,true) {
                // Flag for this one request, written only in onSuccess and read in onFinish, so
                // each call to httpGetContact starts with it false.
                private boolean histFetchStarted = false;

                @Override
                public void onStart() {
                    // The listener hears onStart before the base handler's own start handling
                    // runs.
                    if (listener != null)
                        listener.onStart();
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // When onSuccess has started the history session fetch with the same listener,
                    // this callback skips getData and onFinish, and that fetch's onFinish reports
                    // completion instead. This keeps the listener from finishing twice.
                    if (!histFetchStarted && listener != null) {
                        listener.getData();
                        listener.onFinish();
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // checkError returns the parsed payload or null; on null nothing is stored and
                    // no friend broadcast is sent, though onFinish still reports to the listener.
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        Gson gson = new Gson();
                        List<MemberModel> memberList = null;
                        List<GroupModel> groupList = null;
                        Type memberType = new TypeToken<List<MemberModel>>() {}.getType();
                        // Each list is parsed only when its array key is present. A payload with
                        // userList but no groupList, for example, updates members and leaves the
                        // group table as it was.
                        JSONArray m= payload.optJSONArray("userList");
                        if(m!=null)
                             memberList = gson.fromJson(payload.optJSONArray("userList").toString(), memberType);
                        Type groupType = new TypeToken<List<GroupModel>>() {}.getType();
                        JSONArray g= payload.optJSONArray("groupList");
                        if(g!=null)
                             groupList = gson.fromJson(payload.optJSONArray("groupList").toString(), groupType);

                        // A null list means the key was absent; an empty array still runs the
                        // upsert and rewrites the friend snapshot.
                        if (memberList != null) {
                            MemberDBHelper memberDb = MemberDBHelper.getInstance();
                            // The friend snapshot is read after the upsert and before closing, so
                            // it reflects the members just written for this userId.
                            memberDb.openDatabase();
                            memberDb.updateOrInsertMembers(memberList);
                            // 好友（好友页所列的人）另存一份，选人页读它
                            SharedHelper.setFriendInfo(context, gson.toJson(memberDb.getFriendList(userId)));
                            memberDb.closeDatabase();
                        }

                        if (groupList != null) {
                            GroupDBHelper groupDb = GroupDBHelper.getInstance();
                            groupDb.openDatabase();
                            groupDb.updateOrInsertGroups(groupList);
                            groupDb.closeDatabase();
                        }

                        // On first login the same listener goes to the history session fetch, and
                        // the flag is set just before that call so this handler's onFinish leaves
                        // completion to that fetch.
                        if (SharedHelper.isFirstLogin(context)) {
                            histFetchStarted = true;
                            httpGetIMHistSessionMessages(context, true, userId, 7, listener);
                        }

                        // The friend broadcast goes out on every non-null payload, even when both
                        // lists were absent or the history fetch was started.
                        context.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));
                    }

                }
            });
        } else {
            // Without a passing connection check no request is made and only onFailure is
            // reported.
            if (listener != null)
                listener.onFailure();
        }
    }


	
	/**
	 * 
	 * @param context
	 * @param days
	 *            多少天前的历史记录
	 * @param page
	 *            分页
	 * @param pageSize
	 *            每页大小
	 * @param listener
	 */
 
    private static void httpGetIMMessages(final Context context, final String userId,int days, final int page,
										  final int pageSize, final HttpGetDataFullListener listener) {
        // Pages through message history: days, page and pageSize go to the server together with
        // isOldVersion fixed at 0.
        if (XHttpHelper.checkHttp(context)) {
            String url = URLList.getFullUrl("/histroy/all.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);
            params.put("days", days);
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("isOldVersion", 0);
            // 20000 is passed to the client along with the handler; the handler's listener
            // callbacks mirror those in httpGetIMHistSessionMessages.
            XHttpClient.get(url, params, 20000, new XHttpHandler(context,false,null,true) {
                @Override
                public void onStart() {
                    if (listener != null)
                        listener.onStart();
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // getData is called from onFinish, not onSuccess, so it fires whether or not
                    // the payload passed checkError.
                    if (listener != null) {
                        listener.getData();
                        listener.onFinish();
                    }
                    super.onFinish();
                }

                @Override
                public void onSuccess(int i, Header[] h, final String s) {
                    // Parsing and database work move to a new thread, so this callback returns at
                    // once and onFinish, with the listener's getData, can run before the inserts
                    // below are done.
                    final JSONObject obj = XHttpHelper.checkError(context, s);
                    if (obj != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                    // Chat messages come from result.dialogArray and are converted
                                    // with the user id before insert; when result is missing only
                                    // system messages are stored.
                                    JSONObject redTipObject = obj.optJSONObject("result");
                                    MessageDBHelper messageDb = MessageDBHelper.getInstance();
                                    if (redTipObject != null) {
                                        Type redTipType = new TypeToken<List<IMChatModel>>() {}.getType();
                                        List<IMChatModel> msgModes = gson.fromJson(redTipObject.optJSONArray("dialogArray").toString(), redTipType);
                                        messageDb.openDatabase();
                                        messageDb.getChatDao().insertMessages(MessageHelper.imChatModel2MessageModes(msgModes, userId));
                                        messageDb.closeDatabase();
                                    }
                                // System messages are read from the top-level systemMessages
                                // array, not from under result.
                                Type redSysTipType = new TypeToken<List<SysMessageModel>>() {}.getType();
                                List<SysMessageModel> redTips = gson.fromJson(obj.optJSONArray("systemMessages").toString(), redSysTipType);
                                // The database is opened again here because the chat branch above
                                // closes it after its own insert.
                                messageDb.openDatabase();
                                messageDb.getSysDao().insertMessages(redTips);
                                messageDb.closeDatabase();

                                // The message broadcast is the point at which both inserts have
                                // been written.
                                context.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));

                                // SharedHelper.setFirstLogin runs only after the stored data and
                                // the broadcast, and only on this worker thread.
                                SharedHelper.setFirstLogin(context);
                            }
                        }).start();
                    }
                }
            });
        } else {
            if (listener != null)
                listener.onFailure();
        }
    }

    public static void httpGetIMHistSessionMessages(final Context context, boolean isSync, final String userId, final int days, final HttpGetDataFullListener listener) {
        // isSync goes both to the connection check and to the client call, so one flag controls
        // both.
        if (XHttpHelper.checkHttp(context, isSync)) {
            String url = URLList.getFullUrl("/histroychat/get-all-history.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);
            params.put("isOldVersion", 0);
            // 40000 is passed to the client here, twice the value given for the paged message
            // request.
            XHttpClient.get(url, params, isSync, true, 40000, new XHttpHandler(context,false,null,true) {
                @Override
                public void onStart() {
                    if (listener != null)
                        listener.onStart();
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // As in the other listener-driven requests, getData and onFinish are reported
                    // together from onFinish, before the base handler finishes.
                    if (listener != null) {
                        listener.getData();
                        listener.onFinish();
                    }
                    super.onFinish();
                }

                @Override
                public void onSuccess(int i, Header[] h, final String s) {
                    // A null payload skips the worker thread entirely, so no sessions are written,
                    // no broadcast goes out and setFirstLogin is not called.
                    final JSONObject obj = XHttpHelper.checkError(context, s);
                    if (obj != null) {
                        // The worker thread lets onFinish reach the listener before the session
                        // tables are written; the message broadcast at the end marks when the data
                        // is stored.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                JSONObject redTipObject = obj.optJSONObject("result");
                                MessageDBHelper messageDb = MessageDBHelper.getInstance();
                                if (redTipObject != null) {
                                    Type redTipType = new TypeToken<List<HistSessionModel>>() {}.getType();
                                    // History sessions are parsed from result.dialogArray into an
                                    // ArrayList so the helper below can work on the same list that
                                    // is then stored.
                                    ArrayList<HistSessionModel> msgSessionModels = gson.fromJson(redTipObject.optJSONArray("dialogArray").toString(), redTipType);


                                    // histSessionGenContent returns nothing that is used here, so
                                    // the list is stored as this call leaves it, with userId
                                    // passed for the conversion.
                                    MessageHelper.histSessionGenContent(msgSessionModels, userId);


                                    // History sessions are written in one batch through
                                    // updateOrInsertHistSessions, separate from the session list
                                    // built below.
                                    SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                                    sessionDBHelper.openDatabase();
                                    sessionDBHelper.updateOrInsertHistSessions(msgSessionModels);
                                    sessionDBHelper.closeDatabase();
                                }

                                // System messages are parsed as HisSysMessageModel and converted
                                // to SysMessageModel before any of them become sessions.
                                Type redSysTipType = new TypeToken<List<HisSysMessageModel>>() {}.getType();
                                List<HisSysMessageModel> redTips = gson.fromJson(obj.optJSONArray("systemMessages").toString(), redSysTipType);
                                List<SysMessageModel> dbRedTips = MessageHelper.hisSysModel2MessageModes(redTips);

                                List<SessionModel> sessionModels = new ArrayList<>();
                                // Each system message becomes one session entry, in the order the
                                // server sent them.
                                for (SysMessageModel redTip : dbRedTips) {
                                    SessionModel sessionModel = new SessionModel(redTip);
                                    // Unread count is 0 only when getRead is exactly 1; a message
                                    // with read 0, or any other value such as 2, gets an unread
                                    // count of 1.
                                    sessionModel.setNoReadCnt(redTip.getRead() == 1 ? 0L : 1L);
                                    sessionModels.add(sessionModel);

                                    // Only system messages with a non-empty home page are also
                                    // inserted into the system message table, each with its own
                                    // open, insert and close.
                                    if (!TextUtils.isEmpty(redTip.getHomePage())) {
                                        messageDb.openDatabase();
                                        messageDb.getSysDao().insertMessage(redTip);
                                        messageDb.closeDatabase();
                                    }

                                }

                                // optString returns an empty string when the key is absent, so
                                // both a missing subscriptionMessage and a literal "{}" skip the
                                // subscription session.
                                String jsonMessage = obj.optString("subscriptionMessage");
                                if (!TextUtils.isEmpty(jsonMessage) && !jsonMessage.equals("{}")) {
                                    SubscriptionMessageModel subModel = gson.fromJson(jsonMessage, SubscriptionMessageModel.class);
                                    // Gson can yield null for an input such as "null", which this
                                    // check keeps out of the session list.
                                    if (subModel != null) {
                                        SessionModel sessionModel = subModel.toSessionModel(context);
                                        sessionModels.add(sessionModel);
                                    }
                                }

                                // All built sessions, system ones first and the subscription
                                // session last, go to updateOrInsertSessions in one call; with no
                                // system messages and no subscription the list passed is empty.
                                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                                sessionDBHelper.openDatabase();
                                sessionDBHelper.updateOrInsertSessions(sessionModels);
                                sessionDBHelper.closeDatabase();



                                context.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));

                                // As in httpGetIMMessages, setFirstLogin runs only after the
                                // session writes and the broadcast.
                                SharedHelper.setFirstLogin(context);
                            }
                        }).start();
                    }
                }
            });
        } else {
            if (listener != null)
                listener.onFailure();
        }
    }

    /**
     * 删除会话列表
     * @param userId
     */
    public static void httpDeleteChatList(final Context context, boolean isSync, final String userId,int type) {
        // The connection check here ignores isSync, which only goes to the client call below.
        if (XHttpHelper.checkHttp(context)) {
            String url = URLList.getFullUrl("/histroy/deleteChatList.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            // The user id is sent under the appId key, together with the numeric type chosen by
            // the caller.
            params.put("appId", userId);
            params.put("type", type);
            // The handler gets a loading string, and success is only logged, since this method
            // takes no listener and changes no local data.
            XHttpClient.get(url, params, isSync, new XHttpHandler(context, false, context.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        LogUtils.d("httpDeleteChatList success ");
                    }
                }
            });
        }
    }

    /**
     * 点开系统消息需要把提示去掉
     * @param userId
     */
    public static void httpReadOpenApp(final Context context, boolean isSync, final String userId) {
        if (XHttpHelper.checkHttp(context)) {
            // Sends the given id as appId so the server can reset its red count; the local tables
            // are not touched here.
            String url = URLList.getFullUrl("/rest/message/update-redcountzero.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("appId", userId);
            // A successful payload is only logged; errors are left to checkError and the base
            // handler.
            XHttpClient.get(url, params, isSync, new XHttpHandler(context, false, context.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        LogUtils.d("httpReadOpenApp success ");
                    }
                }
            });
        }
    }

    /**
     * 同步菜单的红点和头像状态
     * @param userId
     */
    public static void httpSyncMenuStatus(final Context context, boolean isSync, final String userId, final int deleteRedPoint,final int deleteAvatar) {
        if (XHttpHelper.checkHttp(context)) {
            // The userId parameter is sent as menuId, with the two int flags passed through
            // unchanged, so callers choose which of red point and avatar to clear.
            String url = URLList.getFullUrl("/rest/square/sync-menu-status.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("menuId", userId);
            params.put("deleteRedPoint",deleteRedPoint);
            params.put("deleteAvatar",deleteAvatar);
            // As with the other fire-and-forget calls, nothing local changes on success; only a
            // debug line is logged.
            XHttpClient.get(url, params, isSync, new XHttpHandler(context, false, context.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        LogUtils.d("httpSyncMenuStatus success ");
                    }
                }
            });
        }
    }

    /**
     * Sends systemId to the flow red-count endpoint; the outcome is only logged and nothing local
     * changes.
     */
    public static void httpReadFlow(final Context context, boolean isSync, final String systemId) {
        if (XHttpHelper.checkHttp(context)) {
            String url = URLList.getFullUrl("/rest/message/edit-flow-redCount.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("systemId", systemId);
            XHttpClient.get(url, params, isSync, new XHttpHandler(context, false, context.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        LogUtils.d("httpReadOpenApp success ");
                    }
                }
            });
        }
    }

    /**
     * 已读认证消息
     * @param userId
     */
    public static void httpReadVerify(final Context context, final String userId, boolean isSync) {
        // The request carries only the token parameters built from context; no user id is added to
        // the params.
        if (XHttpHelper.checkHttp(context)) {
            String url = URLList.getFullUrl("/rest/user/read-authencation-msg.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            XHttpClient.get(url, params, isSync, new XHttpHandler(context, false, context.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        LogUtils.d("httpReadVerify success ");
                    }
                }
            });
        }
    }

    /**
     * 好友和群组的置顶
     * @param context
     * @param async
     * @param groupOrUser
     * @param setOrCancel
     * @param targetId
     */
    public static void httpSetOrCancelChatTop(final Context context, boolean async, final boolean showDialog, final boolean groupOrUser, final boolean setOrCancel,
                                              final String targetId, final HttpGetDataListener listener) {
        // Two flags pick one of four endpoints: groupOrUser true with setOrCancel false, for
        // example, gives delete-group-top.json and sends the id as groupId, while false and true
        // give setup-user-top.json with chatUserId.
        if (XHttpHelper.checkHttp(context)) {
            String url;
            if (groupOrUser) {
                if (setOrCancel)
                    url = URLList.getFullUrl("/rest/group/setup-group-top.json");
                else
                    url = URLList.getFullUrl("/rest/group/delete-group-top.json");
            } else {
                if (setOrCancel)
                    url = URLList.getFullUrl("/rest/user/setup-user-top.json");
                else
                    url = URLList.getFullUrl("/rest/user/delete-user-top.json");
            }
            XHttpParams params = new XHttpParamsWithToken(context);
            if (groupOrUser)
                params.put("groupId", targetId);
            else
                params.put("chatUserId", targetId);
            // The progress dialog is requested only when the call is async and showDialog is true,
            // so synchronous calls never ask for one.
            XHttpClient.get(url, params, async, new XHttpHandler(context, async && showDialog, context.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject obj = XHttpHelper.checkError(context, s);
                    if (obj != null) {
                        LogUtils.d("httpCancelChatTop success.");
                        // The server timestamp is written with the pin state; optLong gives 0 when
                        // the key is absent, and that 0 is stored as is.
                        long time = obj.optLong("timestamp");
                        // The pin flag is stored as 1 for set and 0 for cancel, first on the group
                        // or member row and then on the matching session.
                        if (groupOrUser) {
                            GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
                            groupDBHelper.openDatabase();
                            groupDBHelper.updateGroupChatTop(targetId, setOrCancel ? 1 : 0, time);
                            groupDBHelper.closeDatabase();
                        } else {
                            MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
                            memberDBHelper.openDatabase();
                            memberDBHelper.updateMemberChatTop(targetId, setOrCancel ? 1 : 0, time);
                            memberDBHelper.closeDatabase();
                        }

                        // "8" 为群会话，"7" 为单聊会话
                        MSessionKey key = new MSessionKey
                                (groupOrUser ? MessageBase.TYPE_GROUP : MessageBase.TYPE_PRIVATE, targetId);
                        // The session row is updated after the group or member row, with the same
                        // flag and timestamp, so both views show the same pin state.
                        SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                        sessionDBHelper.openDatabase();
                        sessionDBHelper.updateSessionTop(key, setOrCancel ? 1 : 0, time);
                        sessionDBHelper.closeDatabase();

                        // The listener hears only of a successful payload; failures and a failed
                        // connection check produce no callback.
                        if (listener != null)
                            listener.getData();
                    }
                }
            });
        }
    }

	public static void httpUpdateWhiteList(final Context mContext, final boolean async){
    	
    	// Uses onlyCheckHttp rather than checkHttp, like the other background sync calls in this
    	// class.
    	if(XHttpHelper.onlyCheckHttp(mContext)){
    		
    		String url=URLList.getFullUrl("/rest/url-white-list.json");
    		XHttpParams params = new XHttpParamsWithToken(mContext);
    		// The stored update time is sent so the server can answer relative to the last list
    		// this client accepted.
    		long updateTime = WhiteListSharedHelper.getUpdateTime(mContext);
    		params.put("lastUpdateTime", updateTime);
    		XHttpClient.get(url, params, async, new XHttpHandler(mContext, false,mContext.getString(R.string.loading),false,false) {

    			@Override
    			public void onSuccess(int statusCode, Header[] headers, String s) {

    				JSONObject jsonObject=XHttpHelper.checkError(mContext,s);
    				if (jsonObject!=null){

    					// The server's lastUpdateTime is read first but saved only together with a
    					// non-empty list, so an empty or absent list leaves the stored time
    					// unchanged and the next request sends the old one again.
    					long lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    					//更新白名单列表
    					java.lang.reflect.Type type=new TypeToken<Set<String>>() {}.getType();
    					Gson gson=new Gson();
    					JSONArray listArray = jsonObject.optJSONArray("list");
    					if (listArray!=null){
    						Set<String> model=gson.fromJson(listArray.toString(), type);
    						if (model!=null&&!model.isEmpty()){
    							
    							// The list and its time are saved before Whitelist is refreshed,
    							// so the refresh reads the new entries.
    							WhiteListSharedHelper.updateWhiteList(mContext,model,lastUpdateTime);
    							Whitelist.getInstance().refresh();
    						}

    					}

    				}

    			}
    		});

    	}

    }
	
    /**
     * Fetches related users with the third client argument fixed to false; the dialog depends on
     * isShowDialog.
     */
    public static void httpGetMembers(final boolean isShowDialog, final Context context,final String userId) {
        if (XHttpHelper.checkHttp(context)) {
            String url =URLList.getFullUrl("/rest/user/get-related-users.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);

            XHttpClient.get(url, params, false, new XHttpHandler(context, isShowDialog, context.getString(R.string.loading),true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<List<MemberModel>>() {}.getType();
                        // userList is read without a presence check here, unlike httpGetContact,
                        // and the parsed list is upserted as a whole.
                        List<MemberModel> memberList = gson.fromJson(payload.optJSONArray("userList").toString(), type);

                        // No broadcast or listener follows, so screens learn of these member
                        // changes only through their own reloads.
                        MemberDBHelper db = MemberDBHelper.getInstance();
                        db.openDatabase();
                        db.updateOrInsertMembers(memberList);
                        db.closeDatabase();
                    }
                }
            });
        }
    }

    /**
     * Group counterpart of httpGetMembers: same request shape, reading groupList and upserting it
     * into the group table.
     */
    public static void httpGetGroups(final boolean isShowDialog, final Context context,final String userId) {
        if (XHttpHelper.checkHttp(context)) {
            String url = URLList.getFullUrl("/rest/group/get-related-groups.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);

            XHttpClient.get(url, params, false, new XHttpHandler(context, isShowDialog, context.getString(R.string.loading),true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<List<GroupModel>>() {}.getType();
                        List<GroupModel> groupList = gson.fromJson(payload.optJSONArray("groupList").toString(), type);

                        // As in httpGetMembers, no broadcast is sent after this upsert.
                        GroupDBHelper db = GroupDBHelper.getInstance();
                        db.openDatabase();
                        db.updateOrInsertGroups(groupList);
                        db.closeDatabase();
                    }
                }
            });
        }
    }

    /**
     * Fetches groups by the ids string and also receives their members, under the memberList key
     * rather than userList.
     */
    public static void httpGetGroupsById(boolean sync, final HttpGetDataListener listener, final boolean isShowDialog, final Context context, final String userId, final String ids) {
        if (XHttpHelper.onlyCheckHttp(context)) {
            String url = URLList.getFullUrl("/rest/group/list-by-ids.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);
            params.put("ids", ids);

            XHttpClient.get(url, params, sync, new XHttpHandler(context, isShowDialog, context.getString(R.string.loading),true) {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<List<MemberModel>>() {}.getType();
                        List<MemberModel> userList = gson.fromJson(payload.optJSONArray("memberList").toString(), type);
                        java.lang.reflect.Type typeGroup = new TypeToken<List<GroupModel>>() {}.getType();
                        List<GroupModel> groupList = gson.fromJson(payload.optJSONArray("groupList").toString(), typeGroup);
                        // Members are stored only when at least one group came back, so an empty
                        // groupList skips both tables, all three broadcasts and the listener.
                        if (!groupList.isEmpty()) {
                            MemberDBHelper memberDb = MemberDBHelper.getInstance();
                            memberDb.openDatabase();
                            memberDb.updateOrInsertMembers(userList);
                            memberDb.closeDatabase();


                            GroupDBHelper groupDb = GroupDBHelper.getInstance();
                            groupDb.openDatabase();
                            groupDb.updateOrInsertGroups(groupList);
                            groupDb.closeDatabase();

                            context.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));

                            // The group broadcast carries the requested ids string under the extra
                            // "id", so receivers can tell which groups changed.
                            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                            it.putExtra("id", ids);
                            context.sendBroadcast(it);

                            context.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));

                            // getData runs after the friend, group and message broadcasts have
                            // been sent.
                            if (listener != null)
                                listener.getData();
                        }
                    }
                }
            });
        }
    }

    /**
     * 批量获取用户信息
     */
    public static void httpGetMembersById(boolean sync, final HttpGetDataListener listener, final boolean isShowDialog, final Context context, final String userId, String ids) {
        // Member counterpart of httpGetGroupsById, sending userId and ids to list-by-ids.json.
        if (XHttpHelper.onlyCheckHttp(context)) {
            String url = URLList.getFullUrl("/rest/user/list-by-ids.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);
            params.put("ids", ids);

            XHttpClient.get(url, params, sync, new XHttpHandler(context, isShowDialog, context.getString(R.string.loading),true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // checkError is called here with an extra false argument, as in both
                    // update-date lookups below.
                    JSONObject payload = XHttpHelper.checkError(context, s, false);
                    if (payload != null) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<List<MemberModel>>() {}.getType();
                        List<MemberModel> userList = gson.fromJson(payload.optJSONArray("userList").toString(), type);

                        // An empty userList stores nothing, sends no friend broadcast and does not
                        // call the listener.
                        if (!userList.isEmpty()) {
                            MemberDBHelper memberDb = MemberDBHelper.getInstance();
                            memberDb.openDatabase();
                            memberDb.updateOrInsertMembers(userList);
                            memberDb.closeDatabase();

                            context.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));

                            if (listener != null)
                                listener.getData();
                        }
                    }
                }
            });
        }
    }

    /**
     * 通过时间戳批量获取用户信息
     *
     * @param context
     * @param userId
     */
    public static void httpGetMembersByIdUpdateDates(boolean sync,  final HttpGetDataBooleanListener listener, final boolean isShowDialog, final Context context, final String userId, String updateDateIds) {
        // The listener receives false on each path that stores nothing: no connection, empty ids,
        // a request failure, and a payload with an empty userList.
        if (XHttpHelper.onlyCheckHttp(context)) {
            // An empty id string answers false at once without any request.
            if (TextUtils.isEmpty(updateDateIds)) {
                if (listener != null)
                    listener.getData(false);
            } else {
                String url = URLList.getFullUrl("/rest/user/list-by-ids-and-lastupdate.json");
                XHttpParams params = new XHttpParamsWithToken(context);
                params.put("userId", userId);
                // The combined ids-and-last-update string goes in a POST under the key
                // idsAndlastUpdate.
                params.put("idsAndlastUpdate", updateDateIds);

                XHttpClient.post(url, params, sync, new XHttpHandler(context, isShowDialog, context.getString(R.string.loading),true,false) {

                    @Override
                    public void onFailure(int i, Header[] headers, String body, Throwable throwable) {
                        // The base failure handling runs first, then the caller is told nothing
                        // was updated.
                        super.onFailure(i, headers, body, throwable);
                        if (listener != null)
                            listener.getData(false);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        JSONObject payload = XHttpHelper.checkError(context, s, false);
                        if (payload != null) {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type1 = new TypeToken<List<String>>() {}.getType();
                            // Users the server reports as no longer existing have their private
                            // sessions deleted, one SessionHelper call per id, before any members
                            // are upserted.
                            JSONArray noList = payload.optJSONArray("noExistentUserList");
                            if(noList!=null) {
                                List<String> noExistentUserList = gson.fromJson(noList.toString(), type1);
                                if (!noExistentUserList.isEmpty()) {
                                    for (String id : noExistentUserList) {
                                        SessionHelper.doDelSessionMessage(context, new MSessionKey(MessageBase.TYPE_PRIVATE, id), false);
                                    }
                                }
                            }
                            java.lang.reflect.Type type = new TypeToken<List<MemberModel>>() {}.getType();

                            // getData runs only when userList is present: true if it held at least
                            // one user, false if it was empty. A payload without userList, or one
                            // rejected by checkError, produces no listener call.
                            JSONArray list =payload.optJSONArray("userList");
                            if (list != null){
                                List<MemberModel> userList =  gson.fromJson(list.toString(), type);
                                if (!userList.isEmpty()) {
                                    MemberDBHelper memberDb = MemberDBHelper.getInstance();
                                    memberDb.openDatabase();
                                    memberDb.updateOrInsertMembers(userList);
                                    memberDb.closeDatabase();
                                }
                                if (listener != null)
                                    listener.getData(!userList.isEmpty());
                            }

                            // The key is checked exactly as spelled, comanyList. The company list
                            // is saved only when userId is non-empty and equals the id of the
                            // logged-in user's model.
                            if (payload.has("comanyList")) {
                                LoginModel model = MyApplication.getAppInstance().getMineModel(MyApplication.getAppInstance());
                                if (!TextUtils.isEmpty(userId) && model != null && userId.equals(model.getId())) {
                                    String listJsonStr = payload.optJSONArray("comanyList").toString();
                                    if (listJsonStr != null && listJsonStr.length() > 0) {
                                        SharedHelper.setCompanyInfo(MyApplication.getAppInstance(), listJsonStr);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            if (listener != null)
                listener.getData(false);
        }
    }

    /**
     * Unlike the member version there is no empty-ids shortcut, so an empty string is still
     * posted.
     */
    public static void httpGetGroupsByIdUpdateDates(boolean sync, final HttpGetDataBooleanListener listener, final boolean isShowDialog, final Context context, final String userId, String updateDateIds) {
        if (XHttpHelper.onlyCheckHttp(context)) {
            String url = URLList.getFullUrl("/rest/group/list-by-ids-and-lastupdate.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);
            params.put("idsAndlastUpdate", updateDateIds);

            XHttpClient.post(url, params, sync, new XHttpHandler(context, isShowDialog, context.getString(R.string.loading),true) {

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // A failed request reports false after the base failure handling.
                    super.onFailure(i, headers, s, throwable);
                    if (listener != null)
                        listener.getData(false);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s, false);
                    if (payload != null) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type1 = new TypeToken<List<String>>() {}.getType();

                        // Groups the server reports as gone have their group sessions deleted, one
                        // call per id.
                        JSONArray noList =payload.optJSONArray("noExistentGroupList");
                        if(noList!=null) {
                            List<String> noExistentUserList = gson.fromJson(noList.toString(), type1);
                            if (!noExistentUserList.isEmpty()) {
                                for (String id : noExistentUserList) {
                                    SessionHelper.doDelSessionMessage(context, new MSessionKey(MessageBase.TYPE_GROUP, id), false);
                                }
                            }
                        }

                        java.lang.reflect.Type type = new TypeToken<List<GroupModel>>() {}.getType();
                        // groupList is read without a presence check, and getData reports whether
                        // any group was stored.
                        List<GroupModel> groupList = gson.fromJson(payload.optJSONArray("groupList").toString(), type);
                        if (!groupList.isEmpty()) {
                            GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
                            groupDBHelper.openDatabase();
                            groupDBHelper.updateOrInsertGroups(groupList);
                            groupDBHelper.closeDatabase();
                        }

                        // A payload rejected by checkError produces no listener call, so callers
                        // can wait forever on that path.
                        if (listener != null)
                            listener.getData(!groupList.isEmpty());
                    }
                }
            });
        } else {
            if (listener != null)
                listener.getData(false);
        }
    }

    /**
     * 上传群修改操作记录
     * @param sync
     * @param listener
     * @param context
     * @param userId
     */
    public static void httpUpdateGroupOperLog(boolean sync, final HttpGetDataListener listener, final Context context, String userId) {
        if (XHttpHelper.onlyCheckHttp(context)) {
            // The upload happens only when SharedHelper.getAppToekn returns a non-empty token;
            // otherwise nothing is sent and the listener is not called.
            if (!TextUtils.isEmpty(SharedHelper.getAppToekn(context))) {
                String url = URLList.getFullUrl("/rest/group/log-operate-dt.json");
                GroupDBHelper groupDb = GroupDBHelper.getInstance();
                groupDb.openDatabase();
                // The map of group id to last update is read and the database closed before the
                // request is built.
                Map<String, Long> map = groupDb.getGroupUpdateMap();
                groupDb.closeDatabase();
                Iterator it = map.keySet().iterator();
                JSONObject o;
                String id;
                JSONArray json = new JSONArray();
                // Each map entry becomes one object: an entry of "g1" to 42 gives
                // {"groupId":"g1","lastUpdate":42}. An entry whose put throws JSONException is
                // left out, and an empty map still posts "[]".
                while (it.hasNext()) {
                    o = new JSONObject();
                    id = (String) it.next();
                    try {
                        o.put("groupId", id);
                        o.put("lastUpdate", map.get(id));
                        json.put(o);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                XHttpParams params = new XHttpParamsWithToken(context);
                params.put("userId", userId);
                // The whole array is sent as one JSON string under groupList, next to userId.
                params.put("groupList", json.toString());
                XHttpClient.post(url, params, sync, new XHttpHandler(context, false, null, true,false) {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // The listener is called only for a payload that passes checkError.
                        JSONObject payload = XHttpHelper.checkError(context, s);
                        if (payload != null) {
                            if (listener != null)
                                listener.getData();
                        }
                    }
                });
            }
        }
    }

    /**
     * 这里需要上传群ID到管理后台
     * @param sync
     * @param context
     * @param userId
     * @param groupId
     */
    public static void httpSyncGroup2IM(boolean sync, final HttpGetDataResponseListener listener, final Context context, String userId, String groupId) {
        // Posts userId and the group id under id; the raw payload is handed to the listener
        // unparsed.
        if (XHttpHelper.onlyCheckHttp(context)) {
            String url = URLList.getFullUrl("/api/sync/im.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("userId", userId);
            params.put("id", groupId);

            XHttpClient.post(url, params, sync, new XHttpHandler(context, false, null, true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject payload = XHttpHelper.checkError(context, s);
                    if (payload != null) {
                        if (listener != null)
                            listener.getData(payload);
                    }
                }

            });
        }
    }

    /**
     * 通知服务器，@消息已读
     * @param sync
     * @param context
     * @param ids
     */
    public static void httpSetReadAtMessages(boolean sync, final HttpGetDataResponseListener listener, final Context context, final String ids) {
        // The ids string is sent as is under messageIdList; any splitting is left to the server.
        if (XHttpHelper.onlyCheckHttp(context)) {
            String url = URLList.getFullUrl("/rest/at/set-read.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            params.put("messageIdList", ids);

            XHttpClient.post(url, params, sync, new XHttpHandler(context, false, null, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    JSONObject payload = XHttpHelper.checkError(context, response);
                    if (payload != null) {
                        if (listener != null)
                            listener.getData(payload);
                    }
                }

            });
        }
    }

    //mediaId 转换为 fileId
    public static void httpMediaIds2FileIds(boolean sync, final HttpGetDataResponseListener listener, final Context context, final String stringBuffer) {
        // sync drives the connection check, the client call and whether the loading dialog is
        // shown.
        if (XHttpHelper.checkHttp(context,sync)) {
            String url = URLList.getFullUrl("/mediaids-convert-fileids.json");
            XHttpParams params = new XHttpParamsWithToken(context);
            // The caller's media id string is posted as mediaIds, and the payload is handed back
            // for the caller to read the converted file ids.
            params.put("mediaIds", stringBuffer);

            XHttpClient.post(url, params, sync, new XHttpHandler(context,sync,context.getString(R.string.loading),true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    JSONObject payload = XHttpHelper.checkError(context, response);
                    if (payload != null) {
                        if (listener != null)
                            listener.getData(payload);
                    }
                }

            });
        }
    }

    /**
     * Called by the request methods only after a checked payload has been stored or applied.
     */
    public interface HttpGetDataListener {
        void getData();
    }

    /**
     * Receives the payload returned by checkError, for callers that read fields this class does
     * not parse.
     */
    public interface HttpGetDataResponseListener {
        void getData(JSONObject message);
    }

    /**
     * In this class onStart comes from the handler's start, onFailure only from a failed
     * connection check, and getData followed by onFinish from the handler's finish, so getData
     * alone does not mean the request succeeded.
     */
    public interface HttpGetDataFullListener extends HttpGetDataListener {
        void onStart();

        void onFailure();

        void onFinish();
    }

    /**
     * isUpdate is true only when a non-empty member or group list was just stored.
     */
    public interface HttpGetDataBooleanListener {
        void getData(boolean isUpdate);
    }


    //上传错误日志到服务器
    public static void uploadErrorMessageToService(final Context mContext,String uploadFilePath) {
        // An empty path returns at once without a request or any callback.
        if (!TextUtils.isEmpty(uploadFilePath)){
            if (XHttpHelper.checkHttp(mContext)) {

                // The file at uploadFilePath is opened as a stream and attached as the zip part
                // named data.zip.
                InputStream localInputStream = FileUtils.getLocalInputStream(uploadFilePath);
                XHttpParams params = new XHttpParamsWithToken(mContext);
                String url =  URLList.getFullUrl("/rest/log/upload-zip-log.json");
                params.put("zip",localInputStream,"data.zip");
                // No body check is done on success; the base handler's onSuccess runs first.
                XHttpClient.post(url,params,new XHttpHandler(mContext,false,mContext.getString(R.string.uploading),false){

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        super.onSuccess(i, headers, s);
                        // After a successful upload the file at
                        // BreakPointLogUtils.getBreakPointLogFilePath is deleted, which is that
                        // helper's path and not necessarily uploadFilePath.
                        FileUtils.deleteFile(BreakPointLogUtils.getBreakPointLogFilePath());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Failure and finish only delegate to the base handler, so the local file
                        // stays in place when the upload fails.
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        }

    }
}
