package standin.backend;

import com.braredex.chat.socket.Protocol.GatewayCommand;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.im.ImServer;

/**
 * Stand-in backend: the private chat history (/histroy/private.json), read from the IM stand-in's
 * chats in the fields IMChatModel and ChatMsgModel read: the latest count chats between the caller
 * and privateId before chatId, oldest first, each sent, and read once its recipient has read it;
 * a file's name and a voice's length in file_attr. A group's history (/histroy/group.json,
 * CommonGroupChatFragment) is answered alike from the chats sent to groupId, for its members.
 * The sessions of a first login (/histroychat/get-all-history.json, HttpDataHelper
 * httpGetIMHistSessionMessages) are the caller's single and group chats kept by the IM stand-in, one
 * session a partner (named by the caller's remark, with the caller's pin) or group in the fields HistSessionModel
 * reads: its latest chat, and how many chats from others the caller has not read (a group's: those after the
 * later of the latest the caller has read there and the caller's own latest chat there); its systemMessages
 * (HisSysMessageModel) are the caller's notice sessions from the notices the IM stand-in has sent the caller: of the
 * 群发消息 notices (type 6) and of the 编辑任务 ones (type 5, a deleted task's 22), the latest, with how many are unread.
 */
public class ChatHistoryArea extends Area {

	@Override
	public String[] paths() {
		return new String[] { "/histroy/private.json", "/histroychat/get-all-history.json", "/histroy/group.json" };
	}

	@Override
	public JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		ImServer im = ImServer.current();
		if (c.path.equals("/histroychat/get-all-history.json")) {
			return new JSONObject().put("result", new JSONObject().put("dialogArray", sessions(im, me)))
					.put("systemMessages", noticeSessions(im, me));
		}
		boolean group = c.path.equals("/histroy/group.json");
		String partner = c.param(group ? "groupId" : "privateId");
		String before = c.param("chatId", "");
		List<GatewayCommand.Msg> chats = group ? groupChats(im, partner, me) : im.chatsBetween(me.id, partner);
		if (!before.isEmpty()) {
			chats.removeIf(m -> m.getMsgId().compareTo(before) >= 0);
		}
		chats = chats.subList(Math.max(0, chats.size() - c.intParam("count", 20)), chats.size());
		JSONArray records = new JSONArray();
		for (GatewayCommand.Msg m : chats) {
			records.put(new JSONObject().put("chat_id", m.getMsgId()).put("sender", m.getSender())
					.put("text", m.getContent()).put("msg_type", m.getMsgType()).put("timestamp", m.getTimestamp())
					.put("msg_len", m.getMsgLen()).put("msg_wide", m.getMsgWide()).put("remark", m.getRemark())
					.put("abort_flag", m.getAbortFlag()).put("sendSuccess", 1).put("sendState", im.isRead(m.getMsgId()) ? 1 : 0)
					.put("file_attr", new JSONObject().put("file_name", m.getFileAttr().getFileName())
							.put("image_type", m.getFileAttr().getImageType()).put("sizeInfo", m.getMsgSize())));
		}
		JSONArray dialogs = new JSONArray().put(new JSONObject().put("parter", partner).put("record_type", group ? "8" : "7")
				.put("recordArray", records));
		return new JSONObject().put("result", new JSONObject().put("dialogArray", dialogs));
	}

	/** The chats sent to a group, for a member of it; a group chat has a single chat's fields 1 to 17, so it reads as one. */
	List<GatewayCommand.Msg> groupChats(ImServer im, String groupId, AccountsArea.User me) throws Exception {
		List<GatewayCommand.Msg> chats = new ArrayList<>();
		FriendsGroupsArea.Group g = backend.area(FriendsGroupsArea.class).group(groupId);
		if (g != null && g.members.contains(me.id)) {
			for (GatewayCommand.GroupMsg m : im.groupChats(groupId)) {
				chats.add(GatewayCommand.Msg.parseFrom(m.toByteString()));
			}
		}
		return chats;
	}

	/**
	 * One private session a partner me has chatted with (named by me's remark for the partner, with me's pin of it), and
	 * one a group of me's with chats (with me's silent and top settings for it): its latest chat, and the chats from
	 * others me has not read.
	 */
	private JSONArray sessions(ImServer im, AccountsArea.User me) throws Exception {
		AccountsArea accounts = backend.area(AccountsArea.class);
		FriendsGroupsArea contacts = backend.area(FriendsGroupsArea.class);
		JSONArray sessions = new JSONArray();
		for (Iterator<AccountsArea.User> it = accounts.users(); it.hasNext();) {
			AccountsArea.User partner = it.next();
			List<GatewayCommand.Msg> chats = im.chatsBetween(me.id, partner.id);
			if (chats.isEmpty()) {
				continue;
			}
			int unread = 0;
			for (GatewayCommand.Msg m : chats) {
				unread += m.getRecver().equals(me.id) && !im.isRead(m.getMsgId()) ? 1 : 0;
			}
			GatewayCommand.Msg last = chats.get(chats.size() - 1);
			JSONObject record = record(accounts, last, unread);
			String remark = contacts.remark(me.id, partner.id);
			long pinned = contacts.pinned(me.id, partner.id);
			sessions.put(new JSONObject().put("parter", partner.id)
					.put("parter_name", remark == null ? partner.json.optString("name") : remark)
					.put("parter_avatar", partner.json.optString("avatar")).put("record_type", "7")
					.put("isTop", pinned > 0 ? 1 : 0).put("topDate", pinned)
					.put("timeStamp", last.getTimestamp()).put("recordArray", new JSONArray().put(record)));
		}
		GroupDetailArea settings = backend.area(GroupDetailArea.class);
		for (FriendsGroupsArea.Group g : backend.area(FriendsGroupsArea.class).groupsOf(me.id)) {
			List<GatewayCommand.Msg> chats = groupChats(im, g.id, me);
			if (chats.isEmpty()) {
				continue;
			}
			int unread = 0;
			String readUpTo = im.groupReadUpTo(me.id, g.id);
			for (GatewayCommand.Msg m : chats) { // oldest first: me has read what came before me's own chat
				unread = m.getSender().equals(me.id) ? 0 : unread + (m.getMsgId().compareTo(readUpTo) > 0 ? 1 : 0);
			}
			GatewayCommand.Msg last = chats.get(chats.size() - 1);
			JSONObject record = record(accounts, last, unread);
			sessions.put(new JSONObject().put("parter", g.id).put("parter_name", g.name).put("record_type", "8")
					.put("slient", settings.setting(me.id, g.id, "silent", 0)).put("isTop", settings.setting(me.id, g.id, "isChatTop", 0))
					.put("timeStamp", last.getTimestamp()).put("recordArray", new JSONArray().put(record)));
		}
		return sessions;
	}

	/**
	 * One notice session a kind of the caller's notices (HisSysMessageModel.checkType: businessType SYSTEM, the type 6
	 * notices, makes the 群发消息 session, TASK, the type 5 and 22 ones, the 编辑任务 session): the latest notice's fields
	 * (a task notice's "message") with its id, and how many are unread (unreadCount; read 1 when none is): those after
	 * the latest the caller's read receipts of the kind name, not counting, as the app does not, a task notice of the
	 * caller's own doing or a deleted task's. No homePage: the app keeps such an entry as a session only.
	 */
	private static JSONArray noticeSessions(ImServer im, AccountsArea.User me) throws Exception {
		JSONArray sessions = new JSONArray();
		String[][] kinds = { { "SYSTEM", "6" }, { "TASK", "5", "22" } };
		for (String[] kind : kinds) {
			List<String> types = java.util.Arrays.asList(kind).subList(1, kind.length);
			String readUpTo = im.noticesReadUpTo(me.id, kind[0]);
			ImServer.Notice last = null;
			int unread = 0;
			for (ImServer.Notice n : im.notices(me.id)) {
				if (types.contains(n.type)) {
					JSONObject task = new JSONObject(n.json).optJSONObject("message");
					boolean counted = "6".equals(n.type) || "5".equals(n.type) && task != null && !me.id.equals(task.optString("senderId"));
					unread += counted && n.msgId.compareTo(readUpTo) > 0 ? 1 : 0;
					last = n;
				}
			}
			if (last != null) {
				JSONObject json = new JSONObject(last.json);
				JSONObject fields = json.optJSONObject("message") == null ? json : json.getJSONObject("message");
				JSONObject session = new JSONObject(fields.toString()).put("chat_id", last.msgId).put("businessType", kind[0])
						.put("unreadCount", unread).put("read", unread > 0 ? 0 : 1).put("timeStamp", fields.optLong("timeStamp", last.time))
						.put("content", fields == json ? json.optString("content") : fields.optString("taskDynamic"));
				session.remove("type");
				sessions.put(session);
			}
		}
		return sessions;
	}

	/** A session's record: its latest chat, with the count of chats the caller has not read. */
	private static JSONObject record(AccountsArea accounts, GatewayCommand.Msg last, int unread) throws Exception {
		return new JSONObject().put("chat_id", last.getMsgId()).put("senderId", last.getSender())
				.put("senderName", accounts.userById(last.getSender()).json.optString("name"))
				.put("content", last.getContent()).put("contentType", last.getMsgType())
				.put("abortFlag", last.getAbortFlag()).put("count", unread).put("timeStamp", last.getTimestamp());
	}
}
