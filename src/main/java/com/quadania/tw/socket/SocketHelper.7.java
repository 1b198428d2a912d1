package com.quadania.tw.socket;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.braredex.chat.socket.Bean.MessageChat;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NewFriendSharedHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.VerifyMessageSharedHelper;
import com.quadania.tw.model.CardTask;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MassMessageModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.cache.MemberGroupCache;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;
import org.json.JSONObject;

/**
 * socket消息处理
 */
public class SocketHelper {
	/** 当前人的Id **/
	private static String mUserId;
	private static Context mContext;
	// 当前的viewID
	public static String mChatId;
	public static String mTaskId;
	public static String mSystemId;
	/**
	 * Returns at once when count is 0, so nothing is stored, broadcast or notified; any other
	 * count, including negative, goes through.
	 */
	private static void insertMassMassage(JSONObject message,String messageId, boolean boNotify, int type,int count) {
		if (count == 0) {
			return;
		}
		LogUtils.e("TW_IM", "insertMassMassage");
		String content = message.optString("content");
		long timestamp = message.optLong("timeStamp");
		String systemId = message.optString("systemId");
		String massId = message.optString("massId");
		String appId = message.optString("appId");
		String uuid = message.optString("notifyUuid");
		String remindType = message.optString("remindType");
		String massMessageStr = message.optString("massMsg");
		LogUtils.e(massMessageStr);
		SysMessageModel model = new SysMessageModel();
		model.setType("6");
		model.setTimeStamp(timestamp);
		model.setMassId(massId);
		model.setMessageId(messageId);
		model.setAppId(appId);
		model.setContent(content);
		model.setRead(type);
		model.setMassJson(massMessageStr);
		model.setSystemId(systemId);
		model.setUuid(uuid);
		model.setRemindType(remindType);
		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		db.getSysDao().insertOrUpdateMassMessage(model);
		db.closeDatabase();
		putBroadcaseMessageSession(model.generateSessionKey());
		// 发通知

		String notifyContent = content;
		// If massMsg is empty, not valid JSON or lacks a msgType, the exception is caught and the
		// notification falls back to the plain content; only a REMIND body appends its own text
		// after a full-width colon.
		try {
			Gson gson = new Gson();
			MassMessageModel msgBody = gson.fromJson(massMessageStr, MassMessageModel.class);
			if ("REMIND".equals(msgBody.getMsgType())) {
				notifyContent = notifyContent + "：" + msgBody.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean sendNotify = true;
		// No notification is raised while the user is viewing this system id; the message is still
		// stored and the session broadcast is still sent.
		if (getTypeId(systemId, 4).equals(mSystemId)) {
			sendNotify = false;
		}
		if (sendNotify && boNotify) {
			NotificationHelper.send(mContext, messageId, 4, systemId, "系统消息", notifyContent);
		}
	}

	private static void deleteMember(String memberId, String msgId) {
		MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
		mMemberDB.openDatabase();
		// The row is deleted before it is read back, so member is non-null only if deleteMember
		// leaves the row in place; when it is null, no private messages are cleared, no read
		// receipt is sent and no friend broadcast goes out.
		mMemberDB.deleteMember(memberId);
		MemberModel member = mMemberDB.getMember(memberId);
		mMemberDB.closeDatabase();
		LogUtils.d("delete member:" + memberId);
		if (member != null) {
			if (member.getColleague() == 0) {
				MessageHelper.doDelPrivateMessage(mContext, memberId);
			}
			MessageHelper.sendOKReadPrivateMessage(true, msgId, memberId);
			Bundle b = new Bundle();
			b.putString("id", memberId);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND, b);
		}
	}

	/**
	 * A friend request is stored only when it bumps the new-friend counter (flag 1 and
	 * addNewFriendMessageCnt returns true) or when it comes from a radar scan; otherwise it is
	 * dropped silently.
	 */
	private static void requestFriend(JSONObject message, boolean boNotify,String msgId, int type) {
		MemberModel member = null;
		try {
			String memberStr = message.optString("member");
			Gson gson = new Gson();
			member = gson.fromJson(memberStr, MemberModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		message.optString("message");
		String senderId = message.optString("senderId");
		int isRadarScan =message.optInt("isRadarScan");
		boolean bo = false;
		// mUserId must be set before any handler runs; a null mUserId throws here and in the other
		// handlers that compare against it.
		if (!mUserId.equals(senderId)) {
			int flag = NewFriendSharedHelper.getNewFriendFlag(mContext,member.getId());
			if (1 == flag) {
				bo = VerifyMessageSharedHelper.addNewFriendMessageCnt(mContext,
						member.getId());
			}
		}
		//雷达扫描判断条件
		if(bo||isRadarScan==1){
			long timestamp = message.optLong("timeStamp");
			String msgContent = member.getName() + "申请加你为好友：我是"
					+ member.getName();
			SysMessageModel model = new SysMessageModel();
			model.setContent(msgContent);
			model.setMessageId(msgId);
			model.setType("10");
			model.setVerifyId(member.getId());
			model.setTimeStamp(timestamp);
			model.setVerifyType(1);
			model.setRead(type);
			MessageDBHelper db = MessageDBHelper.getInstance();
			db.openDatabase();
			db.getSysDao().insertOrUpdateVerifyMessage(model);
			db.closeDatabase();
			// 发通知

			Bundle b = new Bundle();
			b.putString("id", "id_verify");
			b.putString("type", "verify_friend");
			b.putString("targetId", member.getId());
			b.putString("action", "action_request");
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY, b);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);

			// Requests sent by the current user are saved and broadcast but raise no notification,
			// reminder or session update.
			if (!mUserId.equals(senderId)) {
				NotificationHelper.send(mContext, model.getMessageId(), 7, b,
						"验证通知", msgContent);
				putBroadcaseMapRmindMessage(true);
				putBroadcaseMessageSession(model.generateSessionKey());
			}
		}
	}

	/**
	 * Unlike friend requests, group requests are always stored unread and always notified, with no
	 * check against the sender.
	 */
	private static void requestGroup(JSONObject message, String msgId) {
		GroupModel group = null;
		try {
			Gson gson = new Gson();
			group = gson.fromJson(message.optString("group").toString(),
					GroupModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		String content = message.optString("message");
		long timestamp = message.optLong("timeStamp");
		String optId = message.optString("optId");
		// 申请者的IDoptId
		VerifyMessageSharedHelper.addGroupRequestMessageCnt(mContext, optId,
				group.getId());

		SysMessageModel model = new SysMessageModel();
		model.setContent(content);
		model.setMessageId(msgId);
		model.setType("10");
		// The verify id joins applicant and group, for example "u1-g9", so one applicant has a
		// separate entry per group.
		model.setVerifyId(optId + "-" + group.getId());
		model.setTimeStamp(timestamp);
		model.setVerifyType(2);
		model.setRead(0);
		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		db.getSysDao().insertOrUpdateVerifyMessage(model);
		db.closeDatabase();
		Bundle b = new Bundle();
		b.putString("id", "id_verify");
		b.putString("type", "verify_group");
		putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY, b);
		// 请求更新好友
		putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
		// 发通知
		NotificationHelper.send(mContext, model.getMessageId(), 7, b, "验证通知",
				content);
		putBroadcaseMapRmindMessage(true);
		putBroadcaseMessageSession(model.generateSessionKey());
	}

	private static void dealDeleteGroup(String groupId) {
		GroupDBHelper mGroupDB = GroupDBHelper.getInstance();
		mGroupDB.openDatabase();
		mGroupDB.deleteGroup(groupId);
		mGroupDB.closeDatabase();
		LogUtils.d("delete group:" + groupId);
		MessageHelper.doDelGroupMessage(mContext, groupId);
		Bundle b = new Bundle();
		b.putString("id", groupId);
		b.putInt("delete", 2);
		putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, b);

		// 任务群
		if (groupId.contains("T")) {
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_TASK_UPDATE);
		}

	}

	/**
	 * The read receipt is sent before local deletion; dealDeleteGroup removes the group and its
	 * messages afterwards.
	 */
	private static void deleteGroup(String groupId, String msgId) {
		MessageHelper.sendOKReadGroupMessage(true, msgId, null, groupId);
		dealDeleteGroup(groupId);
	}

	/**
	 * Returns null when count is 0, when the group JSON parses to null, or when the message text
	 * is empty; the group is still saved in the last case.
	 */
	private static ChatMessageModel updateGroup(JSONObject message, String msgId, int type,int count) {
		if(count==0){
			return null;
		}
		ChatMessageModel mMessage = null;
		try {
			GroupDBHelper mGroupDB = GroupDBHelper.getInstance();
			mGroupDB.openDatabase();
			Gson gson = new Gson();
			GroupModel mGroup = gson.fromJson(
					message.optJSONObject("group").toString(), GroupModel.class);
			if (mGroup == null)
				return null;
			String msgDesc = message.optString("message");
			String mOptId = message.optString("optId");
			/******* 群变更的系统聊天信息 ******/
			if (!TextUtils.isEmpty(msgDesc)) {
				mMessage = new ChatMessageModel();
				mMessage.setContent(msgDesc);
				// 消息ID
				mMessage.setMessageId(msgId);
				mMessage.setSessionId(mGroup.getId());
				mMessage.setTimeStamp(message.optLong("timeStamp"));
				mMessage.setType("8");
				// 0:未读 1:已读
				mMessage.setRead(type);
				// Changes made by the current user are stored as already read.
				if (mUserId.equals(mOptId)) {
					mMessage.setRead(1);
				}
			}
			/******* 保存群 ******/
			mGroup.setDelete(0);
			mGroupDB.updateOrInsertGroupCommon(mGroup);
			mGroupDB.closeDatabase();
			LogUtils.e("update group --" + mGroup.getId());
			MemberGroupCache.getIntance().refreshGroup(mGroup.getId());

			Bundle b = new Bundle();
			b.putString("id", mGroup.getId());
			b.putString("optId", mOptId);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP, b);
			return mMessage;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
		return mMessage;
	}

	/*
	 * 更新成员信息
	 */
	private static void updateMember(JSONObject message) {
		try {

			Gson gson = new Gson();
			MemberModel mMember = gson.fromJson(
					message.optJSONObject("member").toString(), MemberModel.class);
			// setFriend runs before the null check, so a null from Gson (for example a "member"
			// value of JSON null) throws here and is swallowed by the catch; the null check below
			// never sees null.
			mMember.setFriend(1);
			if (mMember != null) {
				MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
				mMemberDB.openDatabase();
				mMemberDB.updateOrInsertMemberCommon(mMember);
				mMemberDB.closeDatabase();
				MemberGroupCache.getIntance().refreshMember(mMember.getId());
				Bundle b = new Bundle();
				b.putString("id", mMember.getId());
				putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND, b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/*
	 * 插入好友邀请消息
	 */
	private static void insertInviteMessage(JSONObject object,boolean boNotify) {
		LogUtils.d("TW_IM", "insertInviteMessage");
		try {
			Gson gson = new Gson();
			ChatMessageModel message = gson.fromJson(
					object.optJSONObject("message").toString(),
					ChatMessageModel.class);
			MemberModel member = gson
					.fromJson(object.optJSONObject("member").toString(),
							MemberModel.class);
			if (member != null) {
				member.setFriend(1);
				MemberDBHelper mMemberDB = MemberDBHelper.getInstance();
				mMemberDB.openDatabase();
				mMemberDB.updateOrInsertMember(member);
				mMemberDB.closeDatabase();
				putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
				// 发通知
				if (boNotify) {
					NotificationHelper.send(mContext, message.getMessageId(), 3,
							member.getId(), "好友邀请", message.getContent());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/*
	 * 插入任务消息
	 */
	private static void insertTaskMessage(JSONObject message,String msgId, boolean boNotify, int type,int count) {
		LogUtils.d("TW_IM", "insertTaskMessage JSONObject:" + message);
		if(count==0){
			return;
		}
		try {
			MessageDBHelper db = MessageDBHelper.getInstance();
			db.openDatabase();
			Gson gson = new Gson();
			JSONObject object = message.optJSONObject("message");
			SysMessageModel taskMessage = gson.fromJson(object.toString(),
					SysMessageModel.class);
			String members = object.optString("members");
			// A task whose member list does not contain the current user is marked with the
			// deleteTask remark, the same remark deleteTask uses.
			if (!StringUtils.containInIds(mUserId, members)) {
				taskMessage.setRemark("deleteTask");
			}
			if ("deleteTask".equals(taskMessage.getRemark())) {
			}
			taskMessage.setReplyId(object.optString("replyId"));
			taskMessage.setCommentId(object.optString("commentId"));
			taskMessage.setOperateType(object.optString("operateType"));
			taskMessage.setContent(object.optString("taskDynamic"));
			taskMessage.setRead(type);
			String pushContent = object.optString("content");
			String optId = taskMessage.getSenderId();
			if (mUserId.equals(optId)) {
				taskMessage.setRead(1);
			}
			taskMessage.setMessageId(msgId);
			db.getSysDao().insertTaskMessage(taskMessage);

			String taskSession = "";
			// For a CREATE, the pending chat card sent with this clientId is matched by remark and
			// filled in with the server task id and avatar, then marked sent.
			if ("CREATE".equals(taskMessage.getOperateType())) {
				String remark = object.optString("clientId");
				ChatMessageModel msg = db.getChatDao()
						.getMessageByRemark(remark);
				if (msg != null) {
					ChatCardModel card = new Gson().fromJson(
							msg.getContent(), ChatCardModel.class);
					if (card != null) {
						CardTask task = card.getTask();
						if (task != null) {
							task.setImgUrl(object.optString("avatarUrl"));
							task.setId(object.optString("taskId"));
						}
						msg.setSendSuccess(1);
						msg.setContent(card.toJsonString());
						taskSession = msg.getSessionId();
						db.getChatDao().updateOrInsertMessageByRemark(msg);
					}
				}
			}
			db.closeDatabase();
			boolean sendNotify = true;
			if (getTypeId(taskMessage.getTaskId(), 2).equals(mTaskId)) {
				sendNotify = false;
			}
			String content = pushContent;
			String title = null;
			if (taskMessage != null) {
				title = taskMessage.getTitle();
			}
			// Notifies only if the task is not on screen, the message is unread and notifying is
			// allowed; messages from the current user are read and so never notify.
			if (sendNotify && taskMessage.getRead() != 1 && boNotify) {
				NotificationHelper.send(mContext, taskMessage.getMessageId(), 2,
						taskMessage.getTaskId(), title, content);
			}
			// The reminder flag is raised only when someone other than the current user made the
			// change.
			putBroadcaseMapRmindMessage(!mUserId.equals(optId));
			Bundle b = new Bundle();
			b.putString("id", taskMessage.getTaskId());
			b.putBoolean("showDialog", false);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_TASK_UPDATE, b);
			putBroadcaseMessageSession(taskMessage.generateSessionKey());
			if (!TextUtils.isEmpty(taskSession)) {
				// The chat session holding the updated card is refreshed too, as a private ("7")
				// session key.
				putBroadcaseMessageSession(new MSessionKey("7", taskSession));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/*
	 * 插入任务删除消息
	 */
	private static void deleteTask(JSONObject message,String msgId, boolean boNotify) {
		LogUtils.d("TW_IM", "insertTaskMessage JSONObject:" + message);
		try {
			MessageDBHelper db = MessageDBHelper.getInstance();
			db.openDatabase();
			Gson gson = new Gson();
			JSONObject object = message.optJSONObject("message");
			SysMessageModel taskMessage = gson.fromJson(object.toString(),
					SysMessageModel.class);
			taskMessage.setRemark("deleteTask");
			taskMessage.setContent(object.optString("taskDynamic"));
			String pushContent = object.optString("content");
			String optId = taskMessage.getSenderId();
			if (mUserId.equals(optId)) {
				taskMessage.setRead(1);
			}
			// Deletion messages are stored as type 5, whatever type the JSON carried.
			taskMessage.setType("5");
			taskMessage.setMessageId(msgId);
			db.getSysDao().insertTaskMessage(taskMessage);
			db.closeDatabase();

			boolean sendNotify = true;
			if (getTypeId(taskMessage.getTaskId(), 2).equals(mTaskId)) {
				sendNotify = false;
			}
			String content = pushContent;
			String title = null;
			if (taskMessage != null) {
				title = taskMessage.getTitle();
			}
			if (sendNotify && taskMessage.getRead() != 1 && boNotify) {
				NotificationHelper.send(mContext, taskMessage.getMessageId(), 2,
						taskMessage.getTaskId(), title, content);
			}
			putBroadcaseMapRmindMessage(!mUserId.equals(optId));
			Bundle b = new Bundle();
			b.putString("id", taskMessage.getTaskId());
			b.putBoolean("showDialog", false);
			putBroadcaseMap(MyBroadcastIntent.BROADCAST_INTENT_TASK_UPDATE, b);
			putBroadcaseMessageSession(taskMessage.generateSessionKey());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/*
	 * 插入系统创建成功消息
	 */
	private static ChatMessageModel insertSysMessage(ChatMessageModel message,
			boolean showRemind,boolean boNotify) {
		 // Stores the chat message first; notification rules differ by type: "8" is group, "7" is
		 // private, other types are stored and broadcast with no notification.
		 try{
		MessageDBHelper db = MessageDBHelper.getInstance();
		db.openDatabase();
		db.getChatDao().updateOrInsertMessage(message);
		db.closeDatabase();
		if (showRemind) {
			// 是否要提醒
			boolean sendNotify = true;
			String type = message.getType();
			if ("8".equals(type)) {
				String groupId = message.getSessionId();
				String content = message.getPushContent();
				if (TextUtils.isEmpty(content)) {
					content = message.getContent();
				}
				String title = message.getPushTitle();
				boolean silent = false;
				// The group is looked up only when no push title was given, so the silent setting
				// is honoured only in that case.
				if (TextUtils.isEmpty(title)) {
					GroupDBHelper groupDb = GroupDBHelper.getInstance();
					groupDb.openDatabase();
					GroupModel group = groupDb.getGroup(groupId);
					groupDb.closeDatabase();
					if (group != null) {
						title = group.getName();
						if (group.getSilent() == 1) {
							silent = true;
						}
					}
				}
				if (getTypeId(groupId, 1).equals(mChatId)) {
					sendNotify = false;
				}
				if (sendNotify && !silent && boNotify) {
					NotificationHelper.send(mContext, message.getMessageId(), 1,
							groupId, title, content);
				}
			} else if ("7".equals(type)) {
				String receiverId = message.getSessionId();
				String content = message.getContent();
				MemberDBHelper memberDb = MemberDBHelper.getInstance();
				memberDb.openDatabase();
				MemberModel model = memberDb.getMember(receiverId);
				memberDb.closeDatabase();
				// An empty receiver or an open chat with that receiver suppresses the
				// notification.
				if (TextUtils.isEmpty(receiverId)
						|| getTypeId(receiverId, 0).equals(mChatId)) {
					sendNotify = false;
				}
				if (sendNotify && boNotify) {
					// If the receiver is not in the member table, model is null and this throws;
					// the catch skips the session and reminder broadcasts that follow.
					NotificationHelper.send(mContext, message.getMessageId(), 0,
							receiverId, model.getShowName(), content);
				}
			}
		}
		putBroadcaseMessageSession(message.generateSessionKey());
		putBroadcaseMapRmindMessage(showRemind);
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
		return message;
	}

	/**
	 * Sends a revocation for an already sent message: type "7" goes to a single chat, any other
	 * type to a group, both addressed by the session id.
	 */
	public static void sendRepealMessage(final ChatMessageModel msgModel) {
		try {
			MessageChat event = new MessageChat();
			event.senderId = mUserId;
			if ("7".equals(msgModel.getType())) {
				event.receiverId = msgModel.getSessionId();
				event.chatType = MessageChat.ChatType.Single;
			} else {
				event.receiverId = msgModel.getSessionId();
				event.chatType = MessageChat.ChatType.Group;
			}

			event.type = MessageChat.MessageType.Revocation;
			event.msgId = msgModel.getMessageId();
			// The original timestamp serves as the serial number, so the revocation refers to the
			// same send.
			event.serialNumber = msgModel.getTimeStamp() + "";
			sendMessageNoReSend(event, msgModel);

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure building or sending the revocation is shown to the user as a short
			// toast.
			Toast.makeText(mContext, "撤销消息出错", Toast.LENGTH_SHORT).show();
		}
	}


}
