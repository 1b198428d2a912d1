package com.quadania.tw.socket;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.GroupCommonSharedHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NewFriendSharedHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.SquareRemindDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.AppCacheManager;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PermissionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketHelper {
	private static Context mContext;
	private static String mUserId;

	/** @我的消息 */
	private static void initAtMessage(JSONObject o, String msgId) {
		// A null payload is ignored, so nothing is stored and no broadcast is sent.
		if (o == null) {
			return;
		}
		try {
			// Each optional field falls back to 0 or an empty string when absent, so a missing key
			// never aborts parsing. A cardType of 0 matches no case, so nothing is stored.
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
			// Cards 2, 3, 10 and 11 all need an "id" key; getString throws when it is absent, and
			// the catch below then drops the whole message. Card 3 also needs "squareCategory".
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
				// A group announcement is recorded only when someone other than the current user
				// sent it. Unlike the other cards, it stores the whole JSON payload as its content
				// rather than atContent.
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

						// The new-notice broadcast goes out here, before the database write below,
						// and carries an empty bundle.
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
			// Messages already marked by AppCacheManager as deleted by forced read are not written
			// back, so a late copy cannot bring them back.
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
		LogUtils.d("TW_IM", "updateRevocationSysMessage");
		String msgType = o.optString("msgType");
		String notifyUuid = null;
		// Only msgType "6" carries a notifyUuid; for every other type the revoke call receives
		// null.
		if ("6".equals(msgType)) {
			notifyUuid = o.optString("notifyUuid");
		}
		String systemId = o.optString("systemId");
		MSessionKey key = new MSessionKey(msgType, systemId);
		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		int count = db.getSysDao().revokeSysMessage(msgType, notifyUuid);
		// The latest remaining message is fetched after the revoke and before the database closes,
		// so it shows what is still visible in the session.
		MessageBase last = db.getLastMessageBySessionKey(key);
		db.closeDatabase();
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
		ChatMessageModel m = new ChatMessageModel();
		m.setSessionId(o.optString("groupId"));
		m.setMessageId(msgId);
		m.setTimeStamp(o.optLong("timeStamp"));
		m.setContent(o.optString("message"));
		// Group common notices are stored as chat type "8".
		m.setType("8");
		String optId = o.optString("optId");
		// The notice counts as already read when the current user performed the operation. mUserId
		// must be set before this runs.
		if(mUserId.equals(optId)){
			m.setRead(1);
		}else{
			m.setRead(0);
		}
		return m;
	}

	/** 插入群组公共信息 */
	private static void insertGroupCommonShare(JSONObject o) {
		String groupId = o.optString("groupId");
		String category = o.optString("category");
		String optId = o.optString("optId");

		// The group's last-operate time is bumped only for the current user's own actions.
		if (!TextUtils.isEmpty(groupId) && mUserId.equals(optId)) {
			GroupDBHelper db = GroupDBHelper.getInstance();
			db.openDatabase();
			db.updateGroupLastOperate(groupId, System.currentTimeMillis());
			db.closeDatabase();
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
		}
		// Unread markers and the refresh broadcast below are only for operations by other members.
		boolean needUpdate = !mUserId.equals(optId);

		// An unknown category leaves type at 0, and the broadcast below still carries that 0.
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
		// The value 2 in "delete" tells receivers that the group was dissolved.
		b.putInt("delete", 2);
		putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, b);
		//更新任务
		if (id.contains("T")) {
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_TASK_UPDATE);
		}
	}

	/** 广场：新消息 */
	private static void insertSquareNewMessage(JSONObject o, String msgId, boolean appNotif) {
		// When "total" is absent, optInt yields 0, and that 0 is still stored as the count.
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
		String menuId = o.optString("menuId");
		// has() is checked separately so that an absent key leaves the stored value alone, instead
		// of being treated as 0.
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
			// The broadcast fires whenever a delete key is present, even if its value is not 1 and
			// nothing was reset.
			if (hasDeleteRed || hasDeleteAvatar) {
				putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_NEW_SQUARE, b);
			}
		}
	}

	/** 应用分享 */
	private static void insertAppShareMessage(JSONObject o, String msgId, boolean appNotif) {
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

		// When model is non-null, message is non-null too, because parsing only happens on a
		// non-null message.
		if (model != null) {
			int isRead = 0;
			if (message.has("read")) {
				isRead = message.optInt("read");
			}

			// When the share arrives already read, the last stored message for that app replaces
			// the parsed one if there is one, and its unread count is reset to 0. The new msgId
			// and read flag are then written over it.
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
				// Notification category 8 is keyed by the app id.
				NotificationHelper.send(mContext, model.getMessageId(), 8, model.getAppId(), title, content);
			}

			//更新会话列表
			putBroadcaseMessageSession(model.generateSessionKey());
		}
	}

	/** 同意添加好友后才更新好友信息 */
	private static ChatMessageModel insertReqFriendResult(JSONObject message, String msgId, boolean appNotif) {
		try {
			Gson gson = new Gson();
			// A missing "member" object throws here. The catch below then returns null, so the
			// friend flag and broadcasts are skipped.
			MemberModel model = gson.fromJson(message.optJSONObject("member").toString(), MemberModel.class);
			if (model != null) {
				model.setFriend(1);
				MemberDBHelper mMemberDB=MemberDBHelper.getInstance();
				mMemberDB.openDatabase();
				mMemberDB.updateFriend(model.getId());
				mMemberDB.closeDatabase();
				NewFriendSharedHelper.updateOrInsertNewFriendFlag(mContext, model.getId(), 1);
				ChatMessageModel m = null;

				// No "friend added" chat line is created when either side is a system server
				// account. The method then returns null even though the friend data was updated.
				if(!PermissionUtils.isTWSysServerId(model) && !PermissionUtils.isTWSysServerId(MyApplication.getAppInstance().getMineModel(mContext))){
					m = new ChatMessageModel();
					long timeStamp = message.optLong("timeStamp");
					String name = mContext.getResources().getString(R.string.chat_msg_friend_add_hint);
					m.setContent(name);
					m.setTimeStamp(timeStamp);
					m.setSessionId(model.getId());
					// Friend-added hints are stored as chat type "7".
					m.setType("7");
					m.setMessageId(msgId);

					MessageDBHelper db = MessageDBHelper.getInstance();
					db.openDatabase();
					db.getChatDao().updateOrInsertMessage(m);
					db.closeDatabase();

					//推送消息
					if (appNotif) {
						String content = model.getName() + "已经和你成为好友了";
						NotificationHelper.send(mContext, msgId, 0, model.getId(), "添加好友", content);
					}
					putBroadcaseMessageSession(m.generateSessionKey());
				}

				// The verify and friend-list refreshes are sent in every case, including when m
				// stays null.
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
		LogUtils.e("TW_IM", "insertFlowMessage");
		SysMessageModel model;
		try {
			Gson gson = new Gson();
			// If parsing fails, the method returns before anything is written.
			model = gson.fromJson(o.optString("message").toString(), SysMessageModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
			return;
		}
		int sendNotif = o.optInt("sendNotif");
		// Flow messages always arrive unread, whatever the payload says.
		model.setRead(0);
		model.setMessageId(msgId);

		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		db.getSysDao().insertOrUpdateFlowMessage(model);
		db.closeDatabase();

		//更新会话列表
		putBroadcaseMessageSession(model.generateSessionKey());

		// A notification needs both a sendNotif of 1 in the payload and isNotif from the caller.
		// The session broadcast above happens regardless.
		if(1 == sendNotif){
			//推送消息
			String content = model.getContent();
			if(TextUtils.isEmpty(content)){
				content = "您有新的流程动态";
			}else{
				content = "流程动态:" + content;
			}
			if (isNotif) {
				NotificationHelper.send(mContext, model.getMessageId(), 6, model.getSystemId(), model.getTitle(), content);
			}
		}
	}

}
