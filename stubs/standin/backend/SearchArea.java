package standin.backend;

import com.braredex.chat.socket.Protocol.GatewayCommand;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.im.ImServer;

/**
 * Stand-in backend: the searches that span areas, read from the state the other areas keep. The
 * global search (/rest/query/new-all.json, QueryActivity): the caller's colleagues and departments
 * (CompanyCrmArea), friends and groups (FriendsGroupsArea) and chat sessions (the IM stand-in's
 * chats, as ChatHistoryArea reads them) matching the word, the first few of each with hasMore, and
 * all the chat sessions page by page (/rest/chat/query-chat-record-more.json). A group's search
 * (/rest/group/search/all.json): its announcements and shares (SquareArea) and tasks (TasksArea)
 * by label and word, and all its labels (label-list.json); the search of everything
 * (/rest/query/new-all-more.json): square posts, tasks, group announcements and shares, and
 * accomplishments (none: nothing in the app makes one).
 */
public class SearchArea extends Area {

	/** How many of each kind a first answer shows before its "more". */
	private static final int FIRST = 3;

	@Override
	public String[] paths() {
		return new String[] { "/rest/query/new-all.json", "/rest/chat/query-chat-record-more.json",
				"/rest/group/search/all.json", "/rest/group/search/label-list.json", "/rest/query/new-all-more.json" };
	}

	@Override
	public JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		SquareArea square = backend.area(SquareArea.class);
		TasksArea tasks = backend.area(TasksArea.class);
		JSONObject out = new JSONObject();
		switch (c.path) {
		case "/rest/query/new-all.json": {
			String word = c.param("keywords", "").trim();
			if (word.isEmpty()) {
				return out;
			}
			CompanyCrmArea companies = backend.area(CompanyCrmArea.class);
			return out.put("colleaguePage", first(companies.colleagues(me, word, "", ""), "colleagueTotalWeight", out))
					.put("orgPage", first(companies.departments(me, word), "orgTotalWeight", out))
					.put("userPage", first(friends(me, word), "userTotalWeight", out))
					.put("groupPage", first(groups(me, word), "groupTotalWeight", out))
					.put("chatRecordPage", first(chatSessions(me, word), "chatRecordWight", out));
		}
		case "/rest/chat/query-chat-record-more.json": {
			List<JSONObject> found = chatSessions(me, c.param("keywords", "").trim());
			int size = Math.max(1, c.intParam("pageSize", 20));
			int from = Math.min(found.size(), (Math.max(1, c.intParam("page", 1)) - 1) * size);
			int to = Math.min(found.size(), from + size);
			return out.put("hasMore", to < found.size()).put("result", new JSONArray(found.subList(from, to)));
		}
		case "/rest/group/search/all.json": {
			String groupId = c.param("groupId", ""), label = c.param("labelName"), word = c.param("keyWord");
			return out.put("announcementList", square.found("announcement", me, groupId, label, word, null, FIRST))
					.put("shareList", square.found("share", me, groupId, label, word, null, FIRST))
					.put("taskList", first(tasks.found(me, groupId, label, word), null, out));
		}
		case "/rest/group/search/label-list.json": {
			String groupId = c.param("groupId", "");
			Set<String> labels = new LinkedHashSet<>(square.labels("announcement", me, groupId));
			labels.addAll(square.labels("share", me, groupId));
			labels.addAll(tasks.groupLabels(me, groupId));
			return out.put("list", new JSONArray(labels));
		}
		case "/rest/query/new-all-more.json": {
			String word = c.param("keyword", "").trim();
			if (word.isEmpty()) {
				return out;
			}
			out.put("companySquarePage", weighed(square.found("square", me, null, null, word, null, FIRST), "companySquareWeight", out));
			out.put("individualSquarePage", weighed(square.found("INDIVIDUAL", me, null, null, word, null, FIRST), "individualSquareWeight", out));
			out.put("groupAnnouncementPage", weighed(square.found("announcement", me, null, null, word, null, FIRST), "groupAnnouncementWeight", out));
			out.put("groupSharePage", weighed(square.found("share", me, null, null, word, null, FIRST), "groupShareWeight", out));
			out.put("taskPage", first(tasks.found(me, null, null, word), "taskWeight", out));
			return out.put("accomplishmentPage", first(new ArrayList<>(), "accomplishmentWeight", out));
		}
		default:
			throw new Refused("must-000404", "没有这个接口 " + c.path);
		}
	}

	/** The first few of found as a page {content, hasMore}; its weight (how many were found) put in out under weight. */
	private static JSONObject first(List<JSONObject> found, String weight, JSONObject out) throws Exception {
		if (weight != null) {
			out.put(weight, found.size());
		}
		return new JSONObject().put("hasMore", found.size() > FIRST)
				.put("content", new JSONArray(found.subList(0, Math.min(FIRST, found.size()))));
	}

	/** A page as it is, its weight (how many rows it shows) put in out under weight. */
	private static JSONObject weighed(JSONObject page, String weight, JSONObject out) throws Exception {
		out.put(weight, page.getJSONArray("content").length());
		return page;
	}

	/** The caller's friends whose name or account holds word, in the fields QueryModel.User reads. */
	private List<JSONObject> friends(AccountsArea.User me, String word) throws Exception {
		FriendsGroupsArea friends = backend.area(FriendsGroupsArea.class);
		List<JSONObject> found = new ArrayList<>();
		for (Iterator<AccountsArea.User> it = backend.area(AccountsArea.class).users(); it.hasNext();) {
			AccountsArea.User u = it.next();
			String name = u.json.optString("name");
			if (friends.isFriend(me.id, u.id) && (name.contains(word) || u.account.contains(word))) {
				found.add(new JSONObject().put("id", u.id).put("name", name).put("avatarUrl", u.json.optString("avatar"))
						.put("displayNameFirstLetter", FriendsGroupsArea.letterOf(name)).put("requestFriendFlag", 1));
			}
		}
		return found;
	}

	/** The caller's groups whose name holds word, in the fields QueryModel.Group reads. */
	private List<JSONObject> groups(AccountsArea.User me, String word) throws Exception {
		AccountsArea accounts = backend.area(AccountsArea.class);
		List<JSONObject> found = new ArrayList<>();
		for (FriendsGroupsArea.Group g : backend.area(FriendsGroupsArea.class).groupsOf(me.id)) {
			if (g.name != null && g.name.contains(word)) {
				AccountsArea.User creator = accounts.userById(g.creatorId);
				found.add(new JSONObject().put("id", g.id).put("name", g.name).put("groupType", "GENERAL")
						.put("createDate", g.created).put("creatorName", creator == null ? "" : creator.json.optString("name"))
						.put("members", new JSONArray(g.members)).put("orgPath", ""));
			}
		}
		return found;
	}

	/**
	 * The caller's chat sessions (a partner's private chats, a group's chats) with text chats holding
	 * word, latest first, in the fields QueryModel.Msg reads: how many chats match, and the latest of them.
	 */
	private List<JSONObject> chatSessions(AccountsArea.User me, String word) throws Exception {
		ImServer im = ImServer.current();
		List<JSONObject> found = new ArrayList<>();
		if (im == null || word.isEmpty()) {
			return found;
		}
		AccountsArea accounts = backend.area(AccountsArea.class);
		for (Iterator<AccountsArea.User> it = accounts.users(); it.hasNext();) {
			AccountsArea.User partner = it.next();
			if (!partner.id.equals(me.id)) {
				session(found, accounts, im.chatsBetween(me.id, partner.id), word, partner.id, partner.json.optString("name"),
						"1", partner.json.optString("avatar"));
			}
		}
		ChatHistoryArea history = backend.area(ChatHistoryArea.class);
		for (FriendsGroupsArea.Group g : backend.area(FriendsGroupsArea.class).groupsOf(me.id)) {
			session(found, accounts, history.groupChats(im, g.id, me), word, g.id, g.name, "2", "");
		}
		found.sort((a, b) -> Long.compare(b.optJSONObject("lastMsg").optLong("timeStamp"),
				a.optJSONObject("lastMsg").optLong("timeStamp")));
		return found;
	}

	private static void session(List<JSONObject> found, AccountsArea accounts, List<GatewayCommand.Msg> chats, String word,
			String id, String name, String type, String avatar) throws Exception {
		int count = 0;
		GatewayCommand.Msg last = null;
		for (GatewayCommand.Msg m : chats) {
			if (m.getMsgType() == 1 && m.getContent().contains(word)) {
				count++;
				last = m;
			}
		}
		if (last != null) {
			AccountsArea.User sender = accounts.userById(last.getSender());
			JSONObject msg = new JSONObject().put("messageId", last.getMsgId()).put("content", last.getContent())
					.put("contentType", last.getMsgType()).put("senderId", last.getSender())
					.put("senderName", sender == null ? "" : sender.json.optString("name")).put("sessionId", id)
					.put("timeStamp", last.getTimestamp()).put("sendTime", last.getTimestamp());
			found.add(new JSONObject().put("sessionId", id).put("sessionName", name).put("sessionType", type)
					.put("avatar", avatar).put("msgCount", count).put("lastMsg", msg));
		}
	}
}
