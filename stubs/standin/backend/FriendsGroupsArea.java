package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.im.ImServer;

/**
 * Stand-in backend: friends (requests, accept, delete, search, phone contacts,
 * register invites, each user's own remark names for others and pinned private chats, served in the user
 * objects that user is handed), groups (create, members, join requests, admins, removal, transfer, visibility,
 * quit/dissolve, face-to-face command groups), a group's files (kept and served for download at their url; uploaded, from a
 * chat file or from a server file by its mediaId) and its report and sign demands. All state is in memory and every answer is
 * computed from what was posted before. A friend request, its acceptance, a join application, a join, a removal and a
 * dissolution send their notices through the IM stand-in (Area.remind). The IM stand-in is not told about groups here; a test that
 * relays a group chat declares the group to it (ImServer.addGroup) with the created group's id.
 */
public class FriendsGroupsArea extends Area {

	/** A friend request from one user to another. */
	static class Request {
		final String uuid = UUID.randomUUID().toString();
		String from, to, message, remark;
		long time;
		/** 0 waiting, 1 accepted */
		int flag;
	}

	/** A group; members and admins keep their order of joining. */
	public static class Group {
		public String id, name, creatorId, desc = "", rangeType = "", rangeIds = "", avatar = "";
		public final Set<String> members = new LinkedHashSet<>();
		final Set<String> admins = new LinkedHashSet<>();
		long created, updated;
		int publicFlag;
		boolean deleted;
	}

	private final Map<String, Set<String>> friends = new HashMap<>();
	private final Map<String, Long> userStamps = new HashMap<>();
	/** Each user's remark names for others (set-comment-name): user id to the other's id to the remark. */
	private final Map<String, Map<String, String>> remarks = new HashMap<>();
	/** Each user's pinned private chats (setup-user-top): user id to the partner's id to the pin time. */
	private final Map<String, Map<String, Long>> pins = new HashMap<>();
	private final List<Request> requests = new ArrayList<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> invites = new HashMap<>();
	private final Map<String, Set<String>> commandUsers = new HashMap<>();
	private final Map<String, Group> commandGroups = new HashMap<>();
	final Map<String, List<JSONObject>> reportDemands = new HashMap<>();
	final Map<String, List<JSONObject>> signDemands = new HashMap<>();
	final Map<String, List<JSONObject>> reports = new HashMap<>();
	final Map<String, List<JSONObject>> files = new HashMap<>();
	/** Uploaded group files' bytes by mediaId, served under {@link #DOWNLOAD}. */
	private final Map<String, byte[]> fileBytes = new HashMap<>();
	private static final String DOWNLOAD = "/rest/group/file/download/";
	/** Group pictures' bytes by name, served under {@link #AVATAR}. */
	private final Map<String, byte[]> avatars = new HashMap<>();
	private static final String AVATAR = "/rest/group/avatar/";
	/** join requests: {groupId, userId, msg, requestDateTime, acceptFlag} */
	private final List<JSONObject> joinRequests = new ArrayList<>();
	private int nextGroupId = 1;
	private long clock;

	@Override
	public String[] paths() {
		return new String[] { "/rest/user/list-by-ids-and-lastupdate.json", "/rest/user/get-related-users-and-groups.json",
				"/rest/user/add-contact.json", "/rest/user/get-contact-request.json",
				"/rest/user/accept-friend-request.json", "/rest/user/delete-contactflag.json",
				"/rest/user/delete-contact.json", "/rest/user/get-by-phone-or-email.json", "/rest/query/paged.json",
				"/rest/user/get-contact.json", "/rest/user/invite.json", "/rest/security/get-register-invite-list.json",
				"/rest/security/delete-register-invite.json", "/rest/group/create.json",
				"/rest/group/list-by-ids-and-lastupdate.json", "/rest/group/get-group-mems.json",
				"/rest/group/add-members.json", "/rest/group/add-members-without-verify.json",
				"/rest/group/group-transfer.json", "/rest/group/update-group-publicflag.json",
				"/rest/group/group-quit.json", "/rest/group/delete-group.json", "/rest/group/update-name.json",
				"/rest/group/update-descript.json", "/rest/group/command.json", "/rest/group/join-command-group.json",
				"/rest/group/quit-command-view.json", "/rest/group/report/list.json",
				"/rest/group/report/add-report-request.json", "/rest/group/report/add-report.json",
				"/rest/group/sign/list.json", "/rest/group/sign/add.json", "/rest/group/file/upload.json",
				"/rest/group/file/add-im-file.json", "/rest/group/file/add-media-file.json", "/rest/group/file/get-group-file.json",
				"/rest/group/file/delete-group-file.json", "/rest/group/apply-for-add-group.json",
				"/rest/group/list-notify-for-group.json", "/rest/group/accept-apply-for-add-group.json",
				"/rest/group/delete-group-request.json", "/rest/group/list-by-ids.json",
				"/rest/group/set-group-general-admin.json", "/rest/group/cancel-group-general-admin.json",
				"/rest/group/withdraw.json", "/rest/group/get-hot-group.json",
				"/rest/group/get-user-all-official-group.json", "/rest/group/list-org-official-group.json",
				"/rest/group/update-avatar.json", "/api/sync/im.json", DOWNLOAD + "*", AVATAR + "*", "/rest/user/set-comment-name.json",
				"/rest/user/setup-user-top.json", "/rest/user/delete-user-top.json" };
	}

	/** Whether b is among a's friends (for other areas). */
	synchronized boolean isFriend(String a, String b) {
		return friendsOf(a).contains(b);
	}

	/** A group by id (for other areas and the IM stand-in's group members), or null. */
	public synchronized Group group(String id) {
		return groups.get(id);
	}

	/** A group's name, or null, read without this area's lock (for an area that holds its own while it asks). */
	String groupName(String id) {
		Group g = groups.get(id);
		return g == null ? null : g.name;
	}

	/** The groups userId is a member of, less the dissolved (for other areas). */
	synchronized List<Group> groupsOf(String userId) {
		List<Group> out = new ArrayList<>();
		for (Group g : groups.values()) {
			if (!g.deleted && g.members.contains(userId)) {
				out.add(g);
			}
		}
		return out;
	}

	@Override
	public synchronized JSONObject handle(Call c) throws Exception {
		if (c.path.startsWith(DOWNLOAD)) {
			byte[] data = fileBytes.get(c.path.substring(DOWNLOAD.length()));
			if (data == null) {
				throw new Refused("must-400008", "文件不存在");
			}
			c.raw(data, "application/octet-stream");
			return null;
		}
		if (c.path.startsWith(AVATAR)) { // the app asks for sizes by a suffix after "@"
			byte[] data = avatars.get(c.path.substring(AVATAR.length()).split("@")[0]);
			if (data == null) {
				throw new Refused("must-000404", "图片不存在");
			}
			c.raw(data, "image/png");
			return null;
		}
		AccountsArea.User me = caller(c);
		JSONObject out = new JSONObject();
		switch (c.path) {
		case "/rest/user/list-by-ids-and-lastupdate.json": {
			JSONArray list = new JSONArray(), gone = new JSONArray();
			for (Map.Entry<String, Long> e : idsAndStamps(c.param("idsAndlastUpdate")).entrySet()) {
				AccountsArea.User u = accounts().userById(e.getKey());
				if (u == null) {
					gone.put(e.getKey());
				} else if (stampOf(u.id) > e.getValue()) {
					list.put(userJson(u, me.id));
				}
			}
			out.put("userList", list);
			out.put("noExistentUserList", gone);
			return out;
		}
		case "/rest/user/get-related-users-and-groups.json": {
			Set<String> ids = new LinkedHashSet<>(friendsOf(me.id));
			JSONArray groupList = new JSONArray();
			for (Group g : groups.values()) {
				if (!g.deleted && g.members.contains(me.id)) {
					ids.addAll(g.members);
					groupList.put(groupJson(g, me.id));
				}
			}
			ids.remove(me.id);
			JSONArray userList = new JSONArray();
			for (String id : ids) {
				AccountsArea.User u = accounts().userById(id);
				if (u != null) {
					userList.put(userJson(u, me.id));
				}
			}
			out.put("userList", userList);
			out.put("groupList", groupList);
			return out;
		}
		case "/rest/user/set-comment-name.json": { // an empty name takes the remark away
			AccountsArea.User target = user(c.param("targetId"));
			String remark = c.param("commentName", "").trim();
			if (remark.length() > 20) {
				throw new Refused("must-300003", "备注名不能超过20个字");
			}
			Map<String, String> mine = remarks.computeIfAbsent(me.id, k -> new HashMap<>());
			if (remark.isEmpty()) {
				mine.remove(target.id);
			} else {
				mine.put(target.id, remark);
			}
			touch(target.id);
			return out.put("firstLetter", letterOf(remark.isEmpty() ? target.json.optString("name") : remark));
		}
		case "/rest/user/setup-user-top.json":
		case "/rest/user/delete-user-top.json": {
			AccountsArea.User partner = user(c.param("chatUserId"));
			long time = now();
			if (c.path.contains("setup")) {
				pins.computeIfAbsent(me.id, k -> new HashMap<>()).put(partner.id, time);
			} else if (pins.containsKey(me.id)) {
				pins.get(me.id).remove(partner.id);
			}
			touch(partner.id);
			return out.put("timestamp", time);
		}
		case "/rest/user/add-contact.json": {
			AccountsArea.User target = user(c.param("targetId"));
			if (target.id.equals(me.id)) {
				throw new Refused("must-300001", "不能添加自己为好友");
			}
			if (friendsOf(me.id).contains(target.id)) {
				throw new Refused("must-300002", "对方已经是你的好友");
			}
			Request r = new Request();
			r.from = me.id;
			r.to = target.id;
			r.message = c.param("message", "");
			r.remark = c.param("remark", "");
			r.time = now();
			requests.add(r);
			// the asked user's 验证消息 row (type 10: the asker as the asked user sees them)
			remind(Arrays.asList(target.id), null, new JSONObject().put("type", "10").put("member", userJson(me, target.id))
					.put("senderId", me.id).put("message", r.message).put("timeStamp", r.time)
					.put("isRadarScan", c.intParam("isRadarScan", 0)));
			return out;
		}
		case "/rest/user/get-contact-request.json": {
			JSONArray list = new JSONArray();
			for (Request r : requests) {
				if (r.to.equals(me.id) || r.from.equals(me.id)) {
					boolean sent = r.from.equals(me.id);
					JSONObject o = userJson(accounts().userById(sent ? r.to : r.from), me.id);
					o.put("acceptFlag", r.flag);
					// the app shows "accept" for isSender 0 (the other side asked) and waits otherwise
					o.put("isSender", sent ? 1 : 0);
					o.put("message", r.message);
					o.put("timeStamp", r.time);
					o.put("contactUuid", r.uuid);
					list.put(o);
				}
			}
			out.put("list", list);
			return out;
		}
		case "/rest/user/accept-friend-request.json": {
			String from = c.param("targetUserId");
			Request found = null;
			for (Request r : requests) {
				if (r.from.equals(from) && r.to.equals(me.id) && r.flag == 0) {
					found = r;
				}
			}
			if (found == null) {
				throw new Refused("must-300003", "没有这个好友请求");
			}
			found.flag = 1;
			makeFriends(me.id, from);
			// the asker's private chat with the new friend gets its line (type 12)
			remind(Arrays.asList(from), null, new JSONObject().put("type", "12").put("member", userJson(me, from)).put("timeStamp", now()));
			return out;
		}
		case "/rest/user/delete-contactflag.json": {
			String uuid = c.param("contactUuid");
			for (Iterator<Request> it = requests.iterator(); it.hasNext();) {
				Request r = it.next();
				if (r.uuid.equals(uuid) && (r.from.equals(me.id) || r.to.equals(me.id))) {
					it.remove();
					return out;
				}
			}
			throw new Refused("must-300003", "没有这个好友请求");
		}
		case "/rest/user/delete-contact.json": {
			String other = c.param("targetId", c.param("id"));
			friendsOf(me.id).remove(other);
			friendsOf(other).remove(me.id);
			touch(me.id, other);
			return out;
		}
		case "/rest/user/get-by-phone-or-email.json": {
			String term = c.param("term", "");
			JSONArray list = new JSONArray();
			for (Iterator<AccountsArea.User> it = accounts().users(); it.hasNext();) {
				AccountsArea.User u = it.next();
				if (term.equals(u.account) || term.equals(u.json.optString("phoneNumber"))
						|| term.equals(u.json.optString("email"))) {
					list.put(userJson(u, me.id));
				}
			}
			out.put("userList", list);
			out.put("more", false);
			return out;
		}
		case "/rest/query/paged.json": {
			String key = c.param("keyword", "");
			int page = c.intParam("page", 1), size = c.intParam("pageSize", 10);
			List<JSONObject> found = new ArrayList<>();
			for (Iterator<AccountsArea.User> it = accounts().users(); it.hasNext();) {
				AccountsArea.User u = it.next();
				if (!u.id.equals(me.id) && !key.isEmpty()
						&& (u.json.optString("name").contains(key) || u.account.contains(key))) {
					JSONObject o = new JSONObject();
					o.put("id", u.id);
					o.put("name", u.json.optString("name"));
					o.put("avatarUrl", u.json.optString("avatar"));
					o.put("displayNameFirstLetter", letterOf(u.json.optString("name")));
					o.put("requestFriendFlag", friendsOf(me.id).contains(u.id) ? 1 : 0);
					found.add(o);
				}
			}
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
				list.put(found.get(i));
			}
			out.put("list", list);
			out.put("hasMore", page * size < found.size());
			return out;
		}
		case "/rest/user/get-contact.json": {
			// each posted phone: 1 friend already, 0 registered (may be added), 2 invited, 3 may be invited
			JSONArray list = new JSONArray();
			for (String phone : split(c.param("phones"))) {
				JSONObject o = new JSONObject();
				o.put("phone", phone);
				AccountsArea.User u = userByAccount(phone);
				int type = u == null ? (invited(me.id, phone) ? 2 : 3) : friendsOf(me.id).contains(u.id) ? 1 : 0;
				o.put("type", type);
				if (u != null) {
					o.put("registName", u.json.optString("name"));
					o.put("avatar", u.json.optString("avatar"));
				}
				list.put(o);
			}
			out.put("contactList", list);
			return out;
		}
		case "/rest/user/invite.json": {
			String eop = c.param("eop", "");
			AccountsArea.User u = userByAccount(eop);
			if (u != null) {
				JSONObject o = userJson(u, me.id);
				o.put("type", friendsOf(me.id).contains(u.id) ? 1 : 0);
				out.put("user", o);
				return out;
			}
			if (!invited(me.id, eop)) {
				JSONObject o = new JSONObject();
				o.put("id", UUID.randomUUID().toString());
				o.put("name", c.param("name", eop));
				o.put("account", eop);
				invitesOf(me.id).add(o);
			}
			return out;
		}
		case "/rest/security/get-register-invite-list.json":
			out.put("registerInviteList", new JSONArray(invitesOf(me.id)));
			return out;
		case "/rest/security/delete-register-invite.json": {
			String id = c.param("registerId");
			for (Iterator<JSONObject> it = invitesOf(me.id).iterator(); it.hasNext();) {
				if (it.next().optString("id").equals(id)) {
					it.remove();
					return out;
				}
			}
			throw new Refused("must-300004", "没有这个邀请");
		}
		case "/rest/group/create.json": {
			Group g = newGroup(me.id, c.param("groupName", ""));
			for (String id : split(c.param("receiverIds"))) {
				user(id);
				g.members.add(id);
			}
			if (g.members.size() < 2) {
				groups.remove(g.id);
				throw new Refused("must-400001", "群成员太少");
			}
			nameIfEmpty(g);
			out.put("group", groupJson(g, me.id));
			return out;
		}
		case "/rest/group/list-by-ids-and-lastupdate.json": {
			JSONArray list = new JSONArray(), gone = new JSONArray();
			for (Map.Entry<String, Long> e : idsAndStamps(c.param("idsAndlastUpdate")).entrySet()) {
				Group g = groups.get(e.getKey());
				if (g == null) {
					gone.put(e.getKey());
				} else if (g.updated > e.getValue()) {
					list.put(groupJson(g, me.id));
				}
			}
			out.put("groupList", list);
			out.put("noExistentGroupList", gone);
			return out;
		}
		case "/rest/group/get-group-mems.json": {
			Group g = group(c);
			JSONArray list = new JSONArray();
			if (g.updated > Long.parseLong(c.param("lasttimestamp", "0"))) {
				for (String id : g.members) {
					AccountsArea.User u = accounts().userById(id);
					if (u != null) {
						list.put(userJson(u, me.id));
					}
				}
			}
			out.put("memberList", list);
			out.put("timestamp", g.updated);
			return out;
		}
		case "/rest/group/add-members.json":
		case "/rest/group/add-members-without-verify.json": {
			Group g = group(c);
			if (!c.path.contains("without-verify") && !g.members.contains(me.id)) {
				throw new Refused("must-400002", "你不是该群成员");
			}
			List<String> added = new ArrayList<>();
			for (String id : split(c.param("memberIds"))) {
				user(id);
				if (g.members.add(id)) {
					added.add(id);
				}
			}
			g.updated = now();
			joined(g, me.id, true, added);
			out.put("group", groupJson(g, me.id));
			return out;
		}
		case "/rest/group/group-transfer.json": {
			Group g = group(c);
			String target = c.param("targetUserId");
			if (!me.id.equals(g.creatorId)) {
				throw new Refused("must-400003", "只有群主可以转让群");
			}
			if (!g.members.contains(target)) {
				throw new Refused("must-400002", "对方不是该群成员");
			}
			g.creatorId = target;
			g.admins.remove(target);
			g.updated = now();
			changed(g, me, "将群主转让给" + nameOf(target));
			return out;
		}
		case "/rest/group/update-group-publicflag.json": {
			Group g = managed(c, me);
			g.publicFlag = c.intParam("publicFlag", 0);
			g.rangeType = c.param("rangeType", "");
			g.rangeIds = c.param("rangeIds", "");
			g.updated = now();
			changed(g, me, g.publicFlag == 1 ? "将群设为公开" : "将群设为不公开");
			return out;
		}
		case "/rest/group/group-quit.json": {
			Group g = group(c);
			if (!g.members.remove(me.id)) {
				throw new Refused("must-400002", "你不是该群成员");
			}
			g.admins.remove(me.id);
			if (me.id.equals(g.creatorId) && !g.members.isEmpty()) {
				g.creatorId = g.members.iterator().next();
			}
			g.updated = now();
			return out;
		}
		case "/rest/group/delete-group.json": {
			Group g = group(c);
			if (!me.id.equals(g.creatorId)) {
				throw new Refused("must-400003", "只有群主可以解散群");
			}
			g.deleted = true;
			g.updated = now();
			// the members but the owner, whose app drops the group on this answer, are told (type 18) to drop it too
			remind(g.members, me.id, new JSONObject().put("type", "18").put("groupId", g.id).put("optId", me.id));
			return out;
		}
		case "/rest/group/update-name.json": {
			Group g = managed(c, me);
			// an empty new name (the app's checkName lets it through) keeps the name, and the members hear of no rename
			String oldName = g.name;
			g.name = c.param("newName", g.name);
			g.updated = now();
			if (!g.name.equals(oldName)) {
				changed(g, me, "将群名称改为“" + g.name + "”");
			}
			return out;
		}
		case "/rest/group/update-descript.json": {
			Group g = managed(c, me);
			g.desc = c.param("descript", "");
			g.updated = now();
			changed(g, me, "修改了群介绍");
			return out;
		}
		case "/rest/group/command.json": {
			String command = c.param("command", "");
			Set<String> users = commandUsers.computeIfAbsent(command, k -> new LinkedHashSet<>());
			users.add(me.id);
			JSONArray list = new JSONArray();
			for (String id : users) {
				AccountsArea.User u = accounts().userById(id);
				JSONObject o = new JSONObject();
				o.put("id", id);
				o.put("name", u == null ? id : u.json.optString("name"));
				list.put(o);
			}
			out.put("userList", list);
			return out;
		}
		case "/rest/group/join-command-group.json": {
			String command = c.param("command", "");
			Set<String> users = commandUsers.get(command);
			if (users == null || !users.contains(me.id)) {
				throw new Refused("must-400004", "请先输入口令");
			}
			Group g = commandGroups.get(command);
			if (g == null) {
				g = newGroup(me.id, "");
				commandGroups.put(command, g);
			}
			boolean added = g.members.add(me.id);
			nameIfEmpty(g);
			g.updated = now();
			joined(g, me.id, false, added ? Arrays.asList(me.id) : new ArrayList<>());
			out.put("group", groupJson(g, me.id));
			return out;
		}
		case "/rest/group/quit-command-view.json": {
			Set<String> users = commandUsers.get(c.param("command", ""));
			if (users != null) {
				users.remove(me.id);
			}
			return out;
		}
		case "/rest/group/report/add-report-request.json":
		case "/rest/group/sign/add.json": {
			Group g = group(c);
			if (!g.members.contains(me.id)) {
				throw new Refused("must-400002", "你不是该群成员");
			}
			String digest = c.param("digest", "");
			if (digest.trim().isEmpty()) {
				throw new Refused("must-400005", "请填写标题");
			}
			JSONObject d = new JSONObject();
			d.put("uuid", UUID.randomUUID().toString());
			d.put("groupId", g.id);
			d.put("userId", me.id);
			d.put("createUserId", me.id);
			d.put("name", me.json.optString("name"));
			d.put("createUserName", me.json.optString("name"));
			d.put("digest", digest);
			d.put("content", c.param("content", ""));
			d.put("createTime", now());
			d.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d.optLong("createTime")));
			d.put("endTime", parseTime(c.param("endTime", "")));
			if (c.path.contains("/sign/")) {
				signPoint(d, c);
			}
			(c.path.contains("/sign/") ? signDemands : reportDemands).computeIfAbsent(g.id, k -> new ArrayList<>()).add(0, d);
			boolean sign = c.path.contains("/sign/");
			added(g.id, me.id, sign ? "GROUP_SIGN" : "GROUP_REPORT", card(sign ? 11 : 10, "CREATE", d.optString("uuid"), digest,
					d.optString("content"), sign ? "发布了签到" : "发布了汇报要求"));
			out.put("uuid", d.optString("uuid"));
			out.put("content", d);
			return out;
		}
		case "/rest/group/report/list.json": {
			List<JSONObject> all = filter(reportDemands.get(group(c).id), c.param("keyWord"));
			int offset = c.intParam("offset", 0), size = 10;
			JSONArray content = new JSONArray();
			for (int i = offset; i < all.size() && i < offset + size; i++) {
				content.put(all.get(i));
			}
			JSONObject page = new JSONObject();
			page.put("content", content);
			page.put("hasMore", offset + size < all.size());
			out.put("page", page);
			return out;
		}
		case "/rest/group/sign/list.json": {
			List<JSONObject> all = filter(signDemands.get(group(c).id), c.param("digest"));
			int page = c.intParam("currentPage", 1), size = 10;
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
				list.put(all.get(i));
			}
			JSONObject content = new JSONObject();
			content.put("resultList", list);
			content.put("hasMore", page * size < all.size());
			out.put("content", content);
			return out;
		}
		case "/rest/group/file/upload.json":
		case "/rest/group/file/add-media-file.json":
		case "/rest/group/file/add-im-file.json": {
			List<String> groupIds = split(c.param("groupIds"));
			List<String[]> added = new ArrayList<>();
			if (c.path.endsWith("upload.json")) {
				for (Map.Entry<String, byte[]> e : c.files.entrySet()) {
					String name = c.fileNames.get(e.getKey()), mediaId = UUID.randomUUID().toString();
					fileBytes.put(mediaId, e.getValue());
					added.add(new String[] { mediaId, name == null ? e.getKey() : name,
							String.valueOf(e.getValue().length), "http://" + backend.getAddress() + DOWNLOAD + mediaId });
				}
			} else if (c.path.endsWith("add-media-file.json")) {
				// server files (a group file, an upload) by mediaId: their bytes and name, kept again for each group
				for (String id : split(c.param("mediaIds"))) {
					byte[] data = fileBytes.get(id);
					String name = null;
					for (List<JSONObject> l : files.values()) {
						for (JSONObject f : l) {
							name = name == null && f.optString("mediaId").equals(id) ? f.optString("fileName") : name;
						}
					}
					CompanyCrmArea.Media upload = backend.area(CompanyCrmArea.class).media.get(id);
					if (data == null && upload != null) {
						data = upload.data;
						name = upload.fileName;
					}
					if (data != null) {
						String mediaId = UUID.randomUUID().toString();
						fileBytes.put(mediaId, data);
						added.add(new String[] { mediaId, name == null ? "" : name, String.valueOf(data.length),
								"http://" + backend.getAddress() + DOWNLOAD + mediaId });
					}
				}
			} else {
				// a chat file: its bytes from the IM stand-in, kept and served as an uploaded one
				byte[] data = ImServer.current().file(c.param("fileId", ""));
				String mediaId = UUID.randomUUID().toString();
				if (data != null) {
					fileBytes.put(mediaId, data);
					added.add(new String[] { mediaId, c.param("fileName", ""), String.valueOf(data.length),
							"http://" + backend.getAddress() + DOWNLOAD + mediaId });
				}
			}
			if (groupIds.isEmpty() || added.isEmpty()) {
				throw new Refused("must-400007", "没有要上传的文件");
			}
			for (String gid : groupIds) {
				Group g = groups.get(gid);
				if (g == null || !g.members.contains(me.id)) {
					throw new Refused("must-400002", "你不是该群成员");
				}
				for (String[] a : added) {
					JSONObject f = new JSONObject();
					f.put("id", UUID.randomUUID().toString());
					f.put("mediaId", a[0]);
					f.put("fileName", a[1]);
					f.put("size", String.valueOf(Math.round(Long.parseLong(a[2]) / 10.24) / 100.0)); // bytes in kilobytes, as the app reads it
					f.put("url", a[3]);
					f.put("mediaEdgeUrl", ""); // no thumbnail
					f.put("uploadTime", now());
					f.put("uploadUserId", me.id);
					f.put("uploadUserName", me.json.optString("name"));
					f.put("uploadUserNameFirstLetter", letterOf(me.json.optString("name")));
					files.computeIfAbsent(gid, k -> new ArrayList<>()).add(0, f);
					added(gid, me.id, "GROUP_FILE", card(8, "UPLOAD_FILE", f.optString("id"), a[1], f.optString("size") + "K", "上传了文件"));
				}
			}
			return out;
		}
		case "/rest/group/file/get-group-file.json": {
			List<JSONObject> all = files.containsKey(group(c).id) ? files.get(group(c).id) : new ArrayList<JSONObject>();
			int limit = c.intParam("limit", 20);
			JSONArray content = new JSONArray();
			for (int i = 0; i < all.size() && i < limit; i++) {
				content.put(all.get(i));
			}
			JSONObject page = new JSONObject();
			page.put("content", content);
			page.put("hasMore", all.size() > limit);
			out.put("page", page);
			return out;
		}
		case "/rest/group/file/delete-group-file.json": {
			Group g = group(c);
			List<JSONObject> l = files.get(g.id);
			String mediaId = c.param("mediaId", "");
			for (Iterator<JSONObject> it = l == null ? new ArrayList<JSONObject>().iterator() : l.iterator(); it.hasNext();) {
				JSONObject f = it.next();
				if (f.optString("mediaId").equals(mediaId)) {
					if (!me.id.equals(f.optString("uploadUserId")) && !me.id.equals(g.creatorId)) {
						throw new Refused("must-400003", "只能删除自己上传的文件");
					}
					it.remove();
					return out;
				}
			}
			throw new Refused("must-400008", "文件不存在");
		}
		case "/rest/group/apply-for-add-group.json": {
			Group g = group(c);
			if (g.members.contains(me.id)) {
				throw new Refused("must-400009", "你已经是该群成员");
			}
			JSONObject r = new JSONObject();
			r.put("groupId", g.id);
			r.put("userId", me.id);
			r.put("msg", c.param("message", ""));
			r.put("requestDateTime", now());
			r.put("acceptFlag", 0);
			r.put("resultType", 0);
			r.put("groupName", g.name);
			joinRequests.add(r);
			// the owner's 验证消息 row, opening 群通知 (type 16)
			remind(Arrays.asList(g.creatorId), null, new JSONObject().put("type", "16").put("group", groupJson(g, g.creatorId))
					.put("message", me.json.optString("name") + "申请加入" + g.name).put("optId", me.id).put("timeStamp", now()));
			return out;
		}
		case "/rest/group/list-notify-for-group.json": {
			// requests to groups the caller manages, and the caller's own requests
			JSONArray list = new JSONArray();
			for (JSONObject r : joinRequests) {
				Group g = groups.get(r.optString("groupId"));
				if (g != null && (me.id.equals(r.optString("userId")) || me.id.equals(g.creatorId) || g.admins.contains(me.id))) {
					list.put(r);
				}
			}
			out.put("requestList", list);
			return out;
		}
		case "/rest/group/accept-apply-for-add-group.json": {
			Group g = managed(c, me);
			String applicant = c.param("applicantId", "");
			for (JSONObject r : joinRequests) {
				if (r.optString("groupId").equals(g.id) && r.optString("userId").equals(applicant) && r.optInt("acceptFlag") == 0) {
					r.put("acceptFlag", 1);
					boolean added = g.members.add(applicant);
					g.updated = now();
					joined(g, me.id, false, added ? Arrays.asList(applicant) : new ArrayList<>());
					return out;
				}
			}
			throw new Refused("must-400010", "没有这个入群申请");
		}
		case "/rest/group/delete-group-request.json": {
			String groupId = c.param("receiveId", ""), userId = c.param("requestId", "");
			for (Iterator<JSONObject> it = joinRequests.iterator(); it.hasNext();) {
				JSONObject r = it.next();
				if (r.optString("groupId").equals(groupId) && r.optString("userId").equals(userId)) {
					it.remove();
					return out;
				}
			}
			throw new Refused("must-400010", "没有这个入群申请");
		}
		case "/rest/group/list-by-ids.json": {
			JSONArray groupList = new JSONArray();
			Set<String> memberIds = new LinkedHashSet<>();
			for (String id : split(c.param("ids"))) {
				Group g = groups.get(id);
				if (g != null) {
					groupList.put(groupJson(g, me.id));
					memberIds.add(g.creatorId);
				}
			}
			JSONArray memberList = new JSONArray();
			for (String id : memberIds) {
				AccountsArea.User u = accounts().userById(id);
				if (u != null) {
					memberList.put(userJson(u, me.id));
				}
			}
			out.put("groupList", groupList);
			out.put("memberList", memberList);
			return out;
		}
		case "/rest/group/set-group-general-admin.json":
		case "/rest/group/cancel-group-general-admin.json": {
			Group g = group(c);
			if (!me.id.equals(g.creatorId)) {
				throw new Refused("must-400003", "只有群主可以设置管理员");
			}
			for (String id : split(c.param("memberIds"))) {
				if (!g.members.contains(id)) {
					throw new Refused("must-400002", "对方不是该群成员");
				}
				if (c.path.contains("/set-")) {
					g.admins.add(id);
				} else {
					g.admins.remove(id);
				}
			}
			g.updated = now();
			changed(g, me, c.path.contains("/set-") ? "将" + namesOf(c.param("memberIds")) + "设为管理员"
					: "取消了" + namesOf(c.param("memberIds")) + "的管理员");
			out.put("group", groupJson(g, me.id));
			return out;
		}
		case "/rest/group/withdraw.json": {
			// removes members from the group (creator, or an admin for ordinary members)
			Group g = managed(c, me);
			for (String id : split(c.param("userIds"))) {
				if (id.equals(g.creatorId) || (g.admins.contains(id) && !me.id.equals(g.creatorId))) {
					throw new Refused("must-400003", "不能移除该成员");
				}
				g.members.remove(id);
				g.admins.remove(id);
			}
			g.updated = now();
			changed(g, me, "将" + namesOf(c.param("userIds")) + "移出了群");
			// the removed members' notice (type 3), on which the app takes the group and its chats off their lists
			remind(split(c.param("userIds")), null, new JSONObject().put("type", "3").put("groupId", g.id));
			out.put("group", groupJson(g, me.id));
			return out;
		}
		case "/rest/group/get-hot-group.json": {
			// public groups the caller may see (a company's range: its members), newest first, paged by creation time
			Set<String> myCompanies = new LinkedHashSet<>();
			JSONArray companies = backend.area(CompanyCrmArea.class).companiesOf(me);
			for (int i = 0; i < companies.length(); i++) {
				myCompanies.add(companies.getJSONObject(i).optString("companyUuid"));
			}
			long before = (long) Double.parseDouble(c.param("offset", "0"));
			List<Group> found = new ArrayList<>();
			for (Group g : groups.values()) {
				boolean inRange = split(g.rangeIds).isEmpty() || split(g.rangeIds).stream().anyMatch(myCompanies::contains);
				if (!g.deleted && g.publicFlag == 1 && inRange && (before <= 0 || g.created < before)) {
					found.add(g);
				}
			}
			found.sort((x, y) -> Long.compare(y.created, x.created));
			int limit = c.intParam("limit", 10);
			JSONArray content = new JSONArray();
			for (int i = 0; i < found.size() && i < limit; i++) {
				content.put(groupJson(found.get(i), me.id));
			}
			out.put("page", new JSONObject().put("content", content).put("hasMore", found.size() > limit));
			return out;
		}
		case "/rest/group/get-user-all-official-group.json":
			// the caller's OFFICIAL groups: nothing in the app makes one (every group here is a user's GENERAL
			// group), so there are none to list
			out.put("page", new JSONObject().put("content", new JSONArray()).put("hasMore", false));
			return out;
		case "/rest/group/list-org-official-group.json":
			// a company unit's official groups: none, as above
			out.put("list", new JSONArray());
			return out;
		case "/rest/group/update-avatar.json": {
			Group g = managed(c, me);
			byte[] data = c.files.get("file");
			if (data == null || data.length == 0) {
				throw new Refused("must-400007", "没有上传图片");
			}
			String name = "group-" + g.id + "-" + UUID.randomUUID().toString().substring(0, 8);
			avatars.put(name, data);
			g.avatar = "http://" + backend.getAddress() + AVATAR + name;
			g.updated = now();
			changed(g, me, "更换了群头像");
			out.put("message", g.avatar);
			return out;
		}
		case "/api/sync/im.json": {
			// asked when the IM server refuses the caller's group message: "0" when the caller is no longer
			// in the group (removed, or the group dissolved), so the app drops it; "1" when still a member
			Group g = groups.get(c.param("id", ""));
			out.put("result", g != null && !g.deleted && g.members.contains(me.id) ? "1" : "0");
			return out;
		}
		default: { // add-report: the caller's report to one report demand
			String requestId = c.param("reportRequestId", "");
			boolean known = false;
			for (List<JSONObject> l : reportDemands.values()) {
				for (JSONObject d : l) {
					known |= d.optString("uuid").equals(requestId);
				}
			}
			if (!known) {
				throw new Refused("must-400006", "上报要求不存在");
			}
			JSONObject r = new JSONObject();
			r.put("uuid", UUID.randomUUID().toString());
			r.put("userId", me.id);
			r.put("content", c.param("content", ""));
			r.put("createTime", now());
			reports.computeIfAbsent(requestId, k -> new ArrayList<>()).add(r);
			out.put("uuid", r.optString("uuid"));
			return out;
		}
		}
	}

	// ---- helpers ----

	private AccountsArea accounts() {
		return backend.area(AccountsArea.class);
	}

	private AccountsArea.User user(String id) throws Refused {
		AccountsArea.User u = accounts().userById(id);
		if (u == null) {
			throw new Refused("must-100003", "用户不存在");
		}
		return u;
	}

	private AccountsArea.User userByAccount(String account) {
		for (Iterator<AccountsArea.User> it = accounts().users(); it.hasNext();) {
			AccountsArea.User u = it.next();
			if (u.account.equals(account)) {
				return u;
			}
		}
		return null;
	}

	private Group group(Call c) throws Refused {
		Group g = groups.get(c.param("groupId", ""));
		if (g == null || g.deleted) {
			throw new Refused("must-400000", "群不存在");
		}
		return g;
	}

	/** The group, if the caller is its creator or an admin. */
	private Group managed(Call c, AccountsArea.User me) throws Refused {
		Group g = group(c);
		if (!me.id.equals(g.creatorId) && !g.admins.contains(me.id)) {
			throw new Refused("must-400003", "没有管理这个群的权限");
		}
		return g;
	}

	/**
	 * Tells the group's members but the manager of a change the manager made (type 1): the group as each sees it, and the
	 * change's line ("<manager's name><what>") for the group chat.
	 */
	private void changed(Group g, AccountsArea.User me, String what) throws Exception {
		for (String id : g.members) {
			if (!id.equals(me.id)) {
				remind(Arrays.asList(id), null, new JSONObject().put("type", "1").put("group", groupJson(g, id)).put("optId", me.id)
						.put("message", me.json.optString("name") + what).put("timeStamp", System.currentTimeMillis() / 1000));
			}
		}
	}

	/** The names of the users ids ("a,b"), as "A、B". */
	private String namesOf(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : split(ids)) {
			sb.append(sb.length() == 0 ? "" : "、").append(nameOf(id));
		}
		return sb.toString();
	}

	private String nameOf(String id) {
		AccountsArea.User u = accounts().userById(id);
		return u == null ? id : u.json.optString("name");
	}

	/**
	 * Tells a group's members but userId of what userId added to it (for other areas too): type 19 with its category
	 * (GROUP_FILE, GROUP_TASK, ...), which marks the group detail's cell, and type 21 with its card, the card line in the
	 * group chat ("<name><remark>").
	 */
	synchronized void added(String groupId, String userId, String category, JSONObject card) throws Exception {
		Group g = groups.get(groupId);
		if (g != null) {
			remind(g.members, userId, new JSONObject().put("type", "19").put("groupId", g.id).put("category", category).put("optId", userId));
			remind(g.members, userId, new JSONObject(card.toString()).put("type", "21").put("groupId", g.id).put("userId", userId)
					.put("userName", nameOf(userId)).put("optId", userId));
		}
	}

	/** A card for added: its cardType (2 task, 3 announcement or share, 8 file, 10 report demand, 11 sign demand), action, id, title and content. */
	static JSONObject card(int cardType, String action, String id, String title, String content, String remark) throws Exception {
		return new JSONObject().put("cardType", cardType).put("action", action).put("id", id).put("title", title)
				.put("content", content).put("imgUrl", "").put("remark", remark);
	}

	private Group newGroup(String creator, String name) {
		Group g = new Group();
		g.id = "g" + nextGroupId++;
		g.name = name;
		g.creatorId = creator;
		g.members.add(creator);
		g.created = g.updated = now();
		groups.put(g.id, g);
		return g;
	}

	/** An unnamed group is named after its first members, as "A、B、C". */
	private void nameIfEmpty(Group g) {
		if (g.name != null && !g.name.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String id : g.members) {
			AccountsArea.User u = accounts().userById(id);
			if (u != null && sb.length() < 20) {
				sb.append(sb.length() == 0 ? "" : "、").append(u.json.optString("name"));
			}
		}
		g.name = sb.toString();
	}

	/**
	 * Tells the members of g that users joined it (type 49: the line in the group chat), by operator's doing, as
	 * "A邀请B、C加入了群聊" when operator added others, else "B加入了群聊"; none joined, nothing.
	 */
	private void joined(Group g, String operator, boolean invited, List<String> users) throws Exception {
		if (users.isEmpty()) {
			return;
		}
		String text = namesOf(String.join(",", users)) + "加入了群聊";
		if (invited && !users.equals(Arrays.asList(operator))) {
			text = nameOf(operator) + "邀请" + text;
		}
		remind(g.members, null, new JSONObject().put("type", "49").put("groupId", g.id).put("optId", operator)
				.put("message", text).put("timeStamp", now()));
	}

	private Set<String> friendsOf(String id) {
		return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	private void makeFriends(String a, String b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
		touch(a, b);
	}

	/** Marks users as changed, so list-by-ids-and-lastupdate hands them out again. */
	private void touch(String... ids) {
		long t = now();
		for (String id : ids) {
			userStamps.put(id, t);
		}
	}

	private long stampOf(String id) {
		Long t = userStamps.get(id);
		if (t == null) {
			t = now();
			userStamps.put(id, t);
		}
		return t;
	}

	/** A strictly increasing clock, so two changes in one millisecond still compare. */
	private long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	private List<JSONObject> invitesOf(String id) {
		return invites.computeIfAbsent(id, k -> new ArrayList<>());
	}

	private boolean invited(String inviter, String account) {
		for (JSONObject o : invitesOf(inviter)) {
			if (o.optString("account").equals(account)) {
				return true;
			}
		}
		return false;
	}

	/** The remark name viewerId gave userId, or null (for other areas). */
	synchronized String remark(String viewerId, String userId) {
		Map<String, String> mine = remarks.get(viewerId);
		return mine == null ? null : mine.get(userId);
	}

	/** When viewerId pinned the private chat with userId, or 0 if it is not pinned (for other areas). */
	synchronized long pinned(String viewerId, String userId) {
		Map<String, Long> mine = pins.get(viewerId);
		return mine == null || !mine.containsKey(userId) ? 0 : mine.get(userId);
	}

	/**
	 * The "user" object of an account, as the caller sees it (friend flag, the caller's remark name for it and its
	 * index letter, the caller's pin of their private chat, stamp).
	 */
	private JSONObject userJson(AccountsArea.User u, String callerId) throws Exception {
		JSONObject o = new JSONObject(u.json.toString());
		o.put("friend", friendsOf(callerId).contains(u.id) ? 1 : 0);
		o.put("accountType", "ORDINARY");
		String remark = remark(callerId, u.id);
		o.put("commentName", remark == null ? "" : remark);
		o.put("displayNameFirstLetter", letterOf(remark == null ? o.optString("name") : remark));
		long pinned = pinned(callerId, u.id);
		o.put("isChatTop", pinned > 0 ? 1 : 0).put("chatTopDate", pinned);
		o.put("lastUpdateDate", stampOf(u.id));
		return o;
	}

	/** A group as viewer sees it: with viewer's own settings for it (contact, chat top, nicknames, silent). */
	private JSONObject groupJson(Group g, String viewer) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", g.id);
		o.put("name", g.name);
		o.put("avatar", g.avatar);
		o.put("creatorId", g.creatorId);
		o.put("members", String.join(",", g.members));
		o.put("adminMembers", String.join(",", g.admins));
		o.put("memberNumber", g.members.size());
		o.put("descript", g.desc);
		o.put("createdTimeStamp", g.created);
		o.put("lastOperateDatetime", g.updated);
		o.put("lastUpdateDate", g.updated);
		o.put("displayNameFirstLetter", letterOf(g.name));
		GroupDetailArea settings = backend.area(GroupDetailArea.class);
		// kept in the viewer's contacts (the 群组 list) unless taken out; never a group the viewer is not in
		o.put("contact", g.members.contains(viewer) ? settings.setting(viewer, g.id, "contact", 1) : 0);
		o.put("isChatTop", settings.setting(viewer, g.id, "isChatTop", 0));
		o.put("showNickname", settings.setting(viewer, g.id, "showNickname", 0));
		o.put("silent", settings.setting(viewer, g.id, "silent", 0));
		o.put("isDeleted", g.deleted ? 1 : 0);
		o.put("dissolutionFlag", g.deleted ? 1 : 0);
		o.put("publicFlag", g.publicFlag);
		o.put("rangeType", g.rangeType);
		o.put("type", "GENERAL"); // groups made by users; the app's ORG and OFFICIAL groups come from elsewhere
		return o;
	}

	static String letterOf(String name) {
		char ch = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		return ch >= 'A' && ch <= 'Z' ? String.valueOf(ch) : "#";
	}

	/** "id1=stamp1,id2=stamp2" as posted by the app; a missing stamp counts as 0. */
	private static Map<String, Long> idsAndStamps(String s) {
		Map<String, Long> m = new LinkedHashMap<>();
		for (String pair : split(s)) {
			String[] kv = pair.split("=", 2);
			long t = 0;
			try {
				t = kv.length > 1 ? Long.parseLong(kv[1].trim()) : 0;
			} catch (NumberFormatException e) {
				// an unreadable stamp asks for the whole record
			}
			m.put(kv[0].trim(), t);
		}
		return m;
	}

	private static List<String> split(String s) {
		List<String> l = new ArrayList<>();
		if (s != null) {
			for (String p : Arrays.asList(s.split(","))) {
				if (!p.trim().isEmpty()) {
					l.add(p.trim());
				}
			}
		}
		return l;
	}

	private static List<JSONObject> filter(List<JSONObject> l, String key) {
		List<JSONObject> out = new ArrayList<>();
		if (l != null) {
			for (JSONObject d : l) {
				if (key == null || key.isEmpty() || d.optString("digest").contains(key)) {
					out.add(d);
				}
			}
		}
		return out;
	}

	/** A sign demand's sign point (signX latitude, signY longitude, address and its title) and effective range in metres, as posted; what is not posted stays. */
	static void signPoint(JSONObject d, Call c) throws Exception {
		d.put("signX", Double.parseDouble(c.param("signX", String.valueOf(d.optDouble("signX", 0)))));
		d.put("signY", Double.parseDouble(c.param("signY", String.valueOf(d.optDouble("signY", 0)))));
		d.put("signAddress", c.param("signAddress", d.optString("signAddress")));
		d.put("signAddressTitle", c.param("signAddressTitle", d.optString("signAddressTitle")));
		d.put("effectiveRange", c.intParam("effectiveRange", d.optInt("effectiveRange")));
	}

	static long parseTime(String s) {
		for (String p : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(p, Locale.CHINA).parse(s).getTime();
			} catch (Exception e) {
				// next pattern
			}
		}
		return 0;
	}
}
