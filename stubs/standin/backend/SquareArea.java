package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend: company square posts (articles, news, activities, surveys) and
 * the same posts as group announcements and group shares, with their lists, detail, pictures and attachments,
 * comments, replies, praises (a new post and a comment or praise of a user's post are told through the IM stand-in), survey answers (with their voters) and activity sign-ups (up to the activity's limit) and users' reminders before an activity's sign-up opens (listed with the reminders of TasksArea); medals
 * (bravo: the company's medal catalogue, awards, trends and rankings); the find page's menus (shown or
 * closed per user) and topics; and a company's web apps, listed for its members with an openId for each, and
 * the uploads of their pages (media/upload, extappmedia/upload for the member's web app), kept by CompanyCrmArea. All state is in memory; every answer is computed from what was
 * posted before. A company's medal catalogue and its web apps (EXTAPP menus)
 * are server settings with no path in the app: tests and the start declare them with
 * {@link #addMedal} and {@link #addExtApp}.
 */
public class SquareArea extends Area {

	/** One post. area is "square", "announcement" or "share". */
	static class Item {
		String id, area, themeType, category, title, text, senderId, groupId, menuId, labels = "";
		String receiverType = "", receiverIds = "";
		long created;
		/** What its 添加附件 sent: the pictures (in the order posted), files, voices, videos, links, related tasks, places. */
		final Attachments attached = new Attachments();
		final Set<String> praisers = new LinkedHashSet<>();
		final List<JSONObject> comments = new ArrayList<>();
		final Set<String> viewers = new LinkedHashSet<>();
		/** Survey: question type (single/multi), option names, and voter to chosen option numbers. */
		int surveyId;
		String questionName, questionType;
		/** Survey deadline (ms), 0 for none. */
		long finishTime;
		boolean allowLookResult = true;
		final List<String> options = new ArrayList<>();
		final Map<String, Set<Integer>> answers = new LinkedHashMap<>();
		/** Activity: most participants (0 for no limit), the sign-up window (ms) and who signed up, in order. */
		int upperLimit;
		long enrollStart, enrollEnd;
		final Set<String> participants = new LinkedHashSet<>();
		/** Activity: each user's reminder before its sign-up opens (ms). */
		final Map<String, Long> reminders = new LinkedHashMap<>();
	}

	/** One medal of a company's catalogue; each member may award it quota times a year. */
	static class Medal {
		String uuid, companyId, name, demo, imageUrl;
		int quota;
	}

	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<Integer, Item> surveys = new LinkedHashMap<>();
	private final Map<String, Medal> medals = new LinkedHashMap<>();
	private final List<JSONObject> awards = new ArrayList<>();
	private final List<JSONObject> extApps = new ArrayList<>();
	/** Each user's closed find menus. */
	private final Map<String, Set<String>> closedMenus = new LinkedHashMap<>();
	/** Comments and praises of each user's square posts, by others, since the user closed the count ("userId/menuId"). */
	private final Map<String, Integer> unseen = new LinkedHashMap<>();
	/** Those comments and praises, oldest first, each with its post's writer ("writer") and menu ("menuId"). */
	private final List<JSONObject> ilog = new ArrayList<>();
	/** openId of each user and web app ("userId/appId"). */
	private final Map<String, String> openIds = new LinkedHashMap<>();
	/** The find page's system menus: url and name. */
	private static final String[][] SYSTEM_MENUS = { { "INDIVIDUAL", "工作圈" }, { "NEWS", "企业新闻" },
			{ "TECHNOLOGY", "讨论区" }, { "MEDAL", "点赞奖" } };
	private int nextId = 1;
	/** Last creation time handed out; each post gets a later one. */
	private long clock;

	@Override
	public String[] paths() {
		return new String[] { "/rest/square/*", "/rest/group/announcement/*", "/rest/group/share/*",
				"/rest/survey/create.json", "/rest/survey/save/answer.json", "/rest/query/more-company-square.json",
				"/rest/medal/*", "/rest/topic/get-topic.json", "/rest/topic/save-user-topic.json",
				"/api/open-id/get.json", "/rest/remind/setup-activity-remind.json", "/rest/media/upload.json",
				"/extappmedia/upload.json", "/rest/user/detail/menu.json", "/rest/group/search/announcement-more.json", "/rest/group/search/share-more.json",
				"/rest/query/more-group-announcement.json", "/rest/query/more-group-share.json",
				"/rest/query/more-individual-square.json", "/rest/group/search/label-announcement-list.json",
				"/rest/group/search/label-share-list.json" };
	}

	/** Declares a medal of a company's catalogue (a server setting); returns its uuid. */
	public synchronized String addMedal(String companyId, String name, int quota) {
		Medal m = new Medal();
		m.uuid = "medal-" + (nextId++);
		m.companyId = companyId;
		m.name = name;
		m.demo = name;
		m.imageUrl = "";
		m.quota = quota;
		medals.put(m.uuid, m);
		return m.uuid;
	}

	/** Declares a company's web app, shown as an EXTAPP find menu opening url. */
	public synchronized void addExtApp(String companyId, String name, String url, String appId) throws Exception {
		JSONObject menu = new JSONObject();
		menu.put("menuId", "app-" + (nextId++));
		menu.put("type", "EXTAPP");
		menu.put("name", name);
		menu.put("url", url);
		menu.put("appId", appId);
		menu.put("companyId", companyId);
		menu.put("permitUserControl", 1);
		extApps.add(menu);
	}

	@Override
	public JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		JSONObject out = respond(c, me);
		// a detail's 收藏 state is read from the favourites once this area is unlocked, as they lock themselves first
		// and this area then
		if (c.path.endsWith("/item-detail.json")) {
			backend.area(FavouriteArea.class).markSaved(out.getJSONObject("detail"), c.param("id"), me.id);
		}
		return out;
	}

	private synchronized JSONObject respond(Call c, AccountsArea.User me) throws Exception {
		String p = c.path;
		if (p.startsWith("/rest/medal/")) {
			return medal(c, me, p.substring("/rest/medal/".length()));
		}
		if (p.equals("/rest/user/detail/menu.json")) {
			return profileMenu(c.param("ownerId", me.id));
		}
		switch (p) {
		case "/rest/square/get-new-square-menu.json":
			return menus(me);
		case "/rest/square/close-menu.json":
		case "/rest/square/open-menu.json": {
			String menuId = c.param("menuId", "");
			if (!menus(me).toString().contains("\"menuId\":" + JSONObject.quote(menuId))) {
				throw new Refused("must-540007", "应用不存在");
			}
			Set<String> closed = closedMenus.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
			if (p.endsWith("close-menu.json")) {
				closed.add(menuId);
			} else {
				closed.remove(menuId);
			}
			return new JSONObject();
		}
		case "/api/open-id/get.json": {
			String appId = c.param("appId", "");
			if (appId.isEmpty() || !extAppsOf(me).toString().contains("\"appId\":" + JSONObject.quote(appId))) {
				throw new Refused("must-540007", "应用不存在");
			}
			return new JSONObject().put("openId", openIds.computeIfAbsent(me.id + "/" + appId, k -> "oid" + (nextId++)));
		}
		case "/rest/remind/setup-activity-remind.json": {
			Item it = item(c.param("businessKey"));
			long at = time(c.param("remindTime"));
			if (!"ACTIVITY".equals(it.themeType) || at <= 0) {
				throw new Refused("must-540008", "提醒设置失败");
			}
			it.reminders.put(me.id, at);
			return new JSONObject().put("result", reminder(it, me.id));
		}
		case "/rest/media/upload.json":
		case "/extappmedia/upload.json": {
			// a web app page's pictures, records and files: kept by CompanyCrmArea, answered by their addresses
			String appId = c.param("appId", "");
			if (p.startsWith("/extappmedia/")
					&& (appId.isEmpty() || !extAppsOf(me).toString().contains("\"appId\":" + JSONObject.quote(appId)))) {
				throw new Refused("must-540007", "应用不存在");
			}
			CompanyCrmArea store = backend.area(CompanyCrmArea.class);
			JSONArray urls = new JSONArray(), files = new JSONArray();
			for (Map.Entry<String, byte[]> f : c.files.entrySet()) {
				String name = c.fileNames.getOrDefault(f.getKey(), f.getKey());
				name = name.substring(name.lastIndexOf('/') + 1);
				String mediaId = store.keepMedia(me.id, name, f.getValue());
				urls.put(store.mediaUrl(mediaId));
				files.put(new JSONObject().put("id", mediaId).put("url", store.mediaUrl(mediaId)).put("name", name)
						.put("size", f.getValue().length));
			}
			if (urls.length() == 0) {
				throw new Refused("must-540009", "没有要上传的文件");
			}
			return p.startsWith("/extappmedia/") ? new JSONObject().put("result", files)
					: new JSONObject().put("mediaRURLList", urls);
		}
		case "/rest/topic/get-topic.json":
			return topics();
		case "/rest/topic/save-user-topic.json":
			return new JSONObject();
		case "/rest/survey/create.json":
			return created(posted(createSurvey(c, me, "square")));
		case "/rest/square/close-iremind.json":
			unseen.remove(me.id + "/" + c.param("menuId", ""));
			return new JSONObject();
		case "/rest/square/sync-menu-status.json":
			return new JSONObject();
		case "/rest/square/fetch-ilog.json":
		case "/rest/square/get-my-ilog.json": {
			// the caller's log (of the menu, unless all), newest first, limit before offset (an operationTime)
			long before = c.param("offset", "0").equals("0") ? Long.MAX_VALUE : Long.parseLong(c.param("offset"));
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject o : ilog) {
				if (o.getString("writer").equals(me.id) && o.getLong("operationTime") < before
						&& (p.endsWith("get-my-ilog.json") || o.getString("menuId").equals(c.param("menuId", "")))) {
					mine.add(0, o);
				}
			}
			int limit = c.intParam("limit", 20);
			return new JSONObject().put("page", new JSONObject().put("hasMore", mine.size() > limit)
					.put("content", new JSONArray(mine.subList(0, Math.min(limit, mine.size())))));
		}
		case "/rest/survey/save/answer.json":
			return answer(c, me);
		case "/rest/query/more-company-square.json":
			return new JSONObject().put("list", page(list("square", c.param("keyword"), null), false));
		case "/rest/group/search/announcement-more.json":
		case "/rest/group/search/share-more.json":
			return new JSONObject().put("list", found(p.contains("announcement") ? "announcement" : "share", me,
					c.param("groupId", ""), c.param("labelName"), c.param("keyWord"), c.param("offset"), c.intParam("Limit", 20)));
		case "/rest/query/more-group-announcement.json":
			return new JSONObject().put("groupAnnouncementPage",
					found("announcement", me, null, null, c.param("keyword"), c.param("offset"), c.intParam("Limit", 20)));
		case "/rest/query/more-group-share.json":
			return new JSONObject().put("groupSharePage",
					found("share", me, null, null, c.param("keyword"), c.param("offset"), c.intParam("Limit", 20)));
		case "/rest/query/more-individual-square.json":
			return new JSONObject().put("individualSquarePage",
					found("INDIVIDUAL", me, null, null, c.param("keyword"), c.param("offset"), c.intParam("Limit", 20)));
		case "/rest/group/search/label-announcement-list.json":
		case "/rest/group/search/label-share-list.json":
			return new JSONObject().put("list", new JSONArray(labels(p.contains("announcement") ? "announcement" : "share",
					me, c.param("groupId", ""))));
		default:
			break;
		}
		String area = p.startsWith("/rest/group/announcement/") ? "announcement"
				: p.startsWith("/rest/group/share/") ? "share" : "square";
		String op = p.substring(p.lastIndexOf('/') + 1);
		switch (op) {
		case "add-item.json":
		case "add-item-technology.json":
			return created(posted(createItem(c, me, area, op.contains("technology"))));
		case "add-survey.json":
			return created(posted(createSurvey(c, me, area)));
		case "list.json":
			return new JSONObject().put("page", page(list(area, null, c.param("groupId")), false));
		case "get-by-labelId.json": {
			// a label is known by its name: the area's posts carrying it, newest first
			List<JSONObject> tagged = new ArrayList<>();
			for (Item it : items.values()) {
				if (it.area.equals(area) && ("," + it.labels.replace(" ", "") + ",").contains("," + c.param("labelId") + ",")) {
					tagged.add(0, new JSONObject().put("squareId", it.id).put("title", it.title).put("abstrt", it.text)
							.put("themeType", it.themeType).put("category", it.category).put("createTime", it.created));
				}
			}
			return new JSONObject().put("detail", new JSONObject().put("lastPage", true).put("content", new JSONArray(tagged)));
		}
		case "list-news-offset.json":
		case "list-technology-offset.json":
		case "topic-square-list-offset.json":
			return new JSONObject().put("lastUpdateTime", String.valueOf(clock))
					.put("page", page(menuList(c, op.startsWith("list-technology")), false));
		case "item-detail.json":
			return new JSONObject().put("detail", detail(item(c.param("id")), me));
		case "get-comments-by-offset.json":
			return comments(item(c.param("squareId")), c.param("orderby", "0"));
		case "comment.json": {
			Item it = item(c.param("squareId"));
			JSONObject made = comment(it, me, c.param("content"));
			toWriter(it, me, made.getJSONObject("comment"));
			return made;
		}
		case "reply.json":
			return reply(item(c.param("squareId")), me, c);
		case "participate.json":
			return new JSONObject().put("status", participate(item(c.param("id")), me));
		case "bowout.json":
			return new JSONObject().put("status", bowOut(item(c.param("id")), me));
		case "add-praise.json":
			if (item(c.param("id")).praisers.add(me.id)) {
				toWriter(item(c.param("id")), me, null);
			}
			return new JSONObject();
		case "cancel-praise.json":
			item(c.param("id")).praisers.remove(me.id);
			return new JSONObject();
		case "delete.json":
			Item gone = item(c.param("id"));
			if (!me.id.equals(gone.senderId)) {
				throw new Refused("must-540003", "只能操作自己发布的内容");
			}
			items.remove(gone.id);
			return new JSONObject();
		case "edit-item.json":
			Item edited = item(c.param("id"));
			if (!me.id.equals(edited.senderId)) {
				throw new Refused("must-540003", "只能操作自己发布的内容");
			}
			edited.title = c.param("title", edited.title);
			edited.text = c.param("text", "");
			return new JSONObject();
		default:
			throw new Refused("must-000404", "没有这个接口 " + p);
		}
	}

	/** The find menu a square post is listed under: the menu it was posted from, else its category's. */
	private static String menuOf(Item it) {
		return it.menuId.isEmpty() ? it.category.toLowerCase() : it.menuId;
	}

	/** A new square post: type 17 (its menu and the writer's avatar) to every other user, as every user's lists show it. */
	private Item posted(Item it) throws Exception {
		if ("square".equals(it.area)) {
			List<String> users = new ArrayList<>();
			for (java.util.Iterator<AccountsArea.User> u = backend.area(AccountsArea.class).users(); u.hasNext();) {
				users.add(u.next().id);
			}
			remind(users, it.senderId, new JSONObject().put("type", "17").put("menuId", menuOf(it))
					.put("avatarUrl", user(it.senderId).optString("avatar")));
		}
		return it;
	}

	/**
	 * A comment (or, when null, a praise) by another of a square post: kept in the writer's log, and type 15 to the
	 * writer, with the writer's count in the post's menu.
	 */
	private void toWriter(Item it, AccountsArea.User actor, JSONObject comment) throws Exception {
		if ("square".equals(it.area) && !actor.id.equals(it.senderId)) {
			clock = Math.max(System.currentTimeMillis(), clock + 1);
			ilog.add(new JSONObject().put("writer", it.senderId).put("menuId", menuOf(it))
					.put("operatorName", actor.json.optString("name")).put("operatorAvatar", actor.json.optString("avatar"))
					.put("operationTime", clock).put("operationType", comment == null ? "PRAISE" : "COMMENT")
					.put("commentId", comment == null ? "" : comment.getString("id"))
					.put("content", comment == null ? "" : comment.getString("content")).put("squareId", it.id)
					.put("squareEdgeGraph", cover(it)).put("squareAbstrt", it.text.isEmpty() ? it.title : it.text)
					.put("themeType", it.themeType).put("category", it.category));
			int total = unseen.merge(it.senderId + "/" + menuOf(it), 1, Integer::sum);
			remind(java.util.Collections.singleton(it.senderId), null,
					new JSONObject().put("type", "15").put("menuId", menuOf(it)).put("total", total));
		}
	}

	/** A post's title, abstract, theme type and category (for a favourite of it); null when it is gone. */
	public synchronized JSONObject summary(String id) throws Exception {
		Item it = id == null ? null : items.get(id);
		return it == null ? null : new JSONObject().put("title", it.title).put("abstrt", it.text)
				.put("themeType", it.themeType).put("category", it.category);
	}

	/** The user's reminders of activities, as the reminder lists read them (remindType ACTIVITY). */
	public synchronized List<JSONObject> activityReminders(String userId) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (Item it : items.values()) {
			if (it.reminders.containsKey(userId)) {
				list.add(reminder(it, userId));
			}
		}
		return list;
	}

	private JSONObject reminder(Item it, String userId) throws Exception {
		return new JSONObject().put("uuid", it.id).put("businessKey", it.id).put("remindType", "ACTIVITY")
				.put("remindTime", it.reminders.get(userId)).put("title", it.title).put("taskTitle", it.title)
				.put("leaderName", user(it.senderId).optString("name")).put("businessTime", it.enrollStart);
	}

	private Item item(String id) throws Refused {
		Item it = id == null ? null : items.get(id);
		if (it == null) {
			throw new Refused("must-540002", "内容已删除");
		}
		return it;
	}

	private Item newItem(Call c, AccountsArea.User me, String area) throws Refused {
		Item it = new Item();
		it.id = String.valueOf(nextId++);
		it.area = area;
		it.senderId = me.id;
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		it.created = clock;
		it.groupId = c.param("groupId");
		it.menuId = c.param("menuId", "");
		if (!"square".equals(area) && it.groupId == null) {
			it.groupId = c.param("receiverIds");
		}
		return it;
	}

	private Item createItem(Call c, AccountsArea.User me, String area, boolean technology) throws Exception {
		String title = c.param("title", "").trim();
		if (title.isEmpty()) {
			throw new Refused("must-540001", "标题不能为空");
		}
		Item it = newItem(c, me, area);
		it.themeType = c.param("type", "ARTICLE");
		if ("announcement".equals(area) && "ARTICLE".equals(it.themeType)) {
			it.themeType = "ANNOUNMNT"; // a group's notice, as the app's own chat card for it names it
		}
		// a group's notice or share is of GROUP_ANNOUNCEMENT or GROUP_SHARE, as the app's own chat cards for them name it:
		// their details (FindConstant.switchCategory) take the group's addresses from it
		it.category = technology ? "TECHNOLOGY"
				: "announcement".equals(area) ? "GROUP_ANNOUNCEMENT" : "share".equals(area) ? "GROUP_SHARE" : "INDIVIDUAL";
		it.title = title;
		it.text = c.param("text", "");
		it.labels = c.param("labelNames", "");
		it.receiverType = c.param("receiverType", "");
		it.receiverIds = c.param("receiverIds", "");
		it.upperLimit = c.intParam("upperLimit", 0);
		it.enrollStart = time(c.param("dtEnrollStart"));
		it.enrollEnd = time(c.param("dtEnrollEnd"));
		attach(c, it);
		items.put(it.id, it);
		return it;
	}

	/** A posted "yyyy-MM-dd HH:mm" as ms; 0 when none. */
	private static long time(String text) {
		try {
			return text == null ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * An activity's state for me, in the app's codes: 14 signed up, 10 sign-up not yet open, 12 closed,
	 * 13 full, 11 open.
	 */
	private static String status(Item it, AccountsArea.User me) {
		long now = System.currentTimeMillis();
		if (it.participants.contains(me.id)) {
			return "14";
		} else if (it.enrollStart > 0 && now < it.enrollStart) {
			return "10";
		} else if (it.enrollEnd > 0 && now > it.enrollEnd) {
			return "12";
		} else if (it.upperLimit > 0 && it.participants.size() >= it.upperLimit) {
			return "13";
		}
		return "11";
	}

	/** Signs me up while the sign-up is open and not full; the state after it. */
	private static String participate(Item it, AccountsArea.User me) {
		if ("11".equals(status(it, me))) {
			it.participants.add(me.id);
		}
		return status(it, me);
	}

	/** Takes my sign-up back; the state after it. */
	private static String bowOut(Item it, AccountsArea.User me) {
		it.participants.remove(me.id);
		return status(it, me);
	}

	private Item createSurvey(Call c, AccountsArea.User me, String area) throws Exception {
		Item it = newItem(c, me, area);
		it.themeType = "SURVEY";
		it.category = c.param("survey.category", "INDIVIDUAL");
		it.title = c.param("survey.name", "").trim();
		it.text = c.param("survey.description", "");
		it.labels = c.param("survey.labelNames", "");
		it.receiverType = c.param("survey.receiverType", "");
		it.receiverIds = c.param("survey.receiverIds", "");
		it.menuId = c.param("survey.menuId", it.menuId);
		it.questionName = c.param("quesList[0].name", it.title);
		it.questionType = c.param("quesList[0].type", "RADIO");
		it.allowLookResult = Boolean.parseBoolean(c.param("survey.allowLookResult", "false"));
		it.finishTime = time(c.param("survey.finishTime"));
		for (int j = 0; c.param("quesList[0].optionList[" + j + "].name") != null; j++) {
			it.options.add(c.param("quesList[0].optionList[" + j + "].name"));
		}
		if (it.title.isEmpty() || it.options.size() < 2) {
			throw new Refused("must-540001", "投票需要标题和至少两个选项");
		}
		it.surveyId = nextId++;
		// a vote sends its links, related tasks and places as survey.<name>
		for (String name : new String[] { "outerLinkId", "interiorLinkId", "relationTaskIds", "coordinateStr" }) {
			c.params.put(name, c.param("survey." + name));
		}
		attach(c, it);
		items.put(it.id, it);
		surveys.put(it.surveyId, it);
		return it;
	}

	/**
	 * Keeps what the post's 添加附件 sent: the picture parts (picture0, picture1, ...) as its pictures, the other parts
	 * (file0, file1, ...) as files, voices or videos, and its links, square articles, related tasks and places.
	 */
	private void attach(Call c, Item it) throws Exception {
		it.attached.keepParts(backend, c, it.senderId, part -> part.startsWith("picture"));
		it.attached.link(backend, c);
	}

	/** The addresses of the post's pictures, in the order posted. */
	private static List<String> pictures(Item it) {
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < it.attached.pictures.length(); i++) {
			urls.add(it.attached.pictures.optString(i));
		}
		return urls;
	}

	private static String cover(Item it) {
		return it.attached.pictures.optString(0);
	}

	private JSONObject created(Item it) throws Exception {
		for (String g : groupsOf(it)) {
			boolean notice = "announcement".equals(it.area);
			backend.area(FriendsGroupsArea.class).added(g, it.senderId, notice ? "GROUP_ANNOUNCEMENT" : "GROUP_SHARE",
					FriendsGroupsArea.card(3, "CREATE", it.id, it.title, it.text, notice ? "发布了公告" : "发布了分享")
							.put("squareCategory", it.category).put("squareThemeType", it.themeType).put("companyId", ""));
		}
		JSONObject content = new JSONObject().put("squareId", it.id).put("topicIds", "").put("edgeGraphUrl", cover(it));
		return new JSONObject().put("content", content).put("id", it.id);
	}

	private List<Item> list(String area, String keyword, String groupId) {
		List<Item> out = new ArrayList<>();
		for (Item it : items.values()) {
			if (it.area.equals(area) && (groupId == null || groupId.equals(it.groupId))
					&& (keyword == null || it.title.contains(keyword) || it.text.contains(keyword))) {
				out.add(0, it);
			}
		}
		return out;
	}

	/** A group's announcements and shares: those posted to it. */
	synchronized List<Item> groupItems(String groupId) {
		List<Item> out = new ArrayList<>();
		for (Item it : items.values()) {
			if (groupsOf(it).contains(groupId)) {
				out.add(it);
			}
		}
		return out;
	}

	/** The groups an announcement or share was posted to (its groupId, a comma-separated list); none for a square post. */
	private static List<String> groupsOf(Item it) {
		return "square".equals(it.area) || it.groupId == null ? new ArrayList<>()
				: Arrays.asList(it.groupId.replace(" ", "").split(","));
	}

	/**
	 * The search's posts, newest first, in pages of limit before offset (the last page's last
	 * lastUpdateDatetime): a group's announcements or shares (area), of groupId or, when null, of all
	 * the caller's groups; the square's posts ("square"), or those of the INDIVIDUAL category (工作圈). Those carrying
	 * label (when given) whose title or text holds keyword (when given).
	 */
	synchronized JSONObject found(String area, AccountsArea.User me, String groupId, String label, String keyword,
			String offset, int limit) throws Exception {
		boolean square = area.equals("square") || area.equals("INDIVIDUAL");
		long before = offset == null || offset.isEmpty() ? Long.MAX_VALUE : Long.parseLong(offset);
		List<Item> out = new ArrayList<>();
		for (Item it : list(square ? "square" : area, keyword == null || keyword.isEmpty() ? null : keyword,
				groupId)) {
			if (it.created < before && (square ? area.equals("square") || area.equals(it.category) : memberOf(me, it.groupId))
					&& (label == null || label.isEmpty() || labelsOf(it).contains(label))) {
				out.add(it);
			}
		}
		return page(out.subList(0, Math.min(out.size(), limit)), out.size() > limit);
	}

	/** The labels of a group's announcements or shares (area), each once, for a member of the group. */
	synchronized List<String> labels(String area, AccountsArea.User me, String groupId) {
		Set<String> out = new LinkedHashSet<>();
		for (Item it : list(area, null, groupId)) {
			if (memberOf(me, it.groupId)) {
				out.addAll(labelsOf(it));
			}
		}
		return new ArrayList<>(out);
	}

	private boolean memberOf(AccountsArea.User me, String groupId) {
		FriendsGroupsArea.Group g = backend.area(FriendsGroupsArea.class).group(groupId);
		return g != null && !g.deleted && g.members.contains(me.id);
	}

	private static List<String> labelsOf(Item it) {
		List<String> out = new ArrayList<>();
		for (String name : it.labels.split(",")) {
			if (!name.trim().isEmpty()) {
				out.add(name.trim());
			}
		}
		return out;
	}

	/** Square posts of a find menu: technology posts for the technology list, the others otherwise. */
	private List<Item> menuList(Call c, boolean technology) {
		String menuId = c.param("menuId", "");
		List<Item> out = new ArrayList<>();
		for (Item it : list("square", null, null)) {
			if ("TECHNOLOGY".equals(it.category) == technology && (menuId.isEmpty() || it.menuId.isEmpty()
					|| menuId.equals(it.menuId))) {
				out.add(it);
			}
		}
		return out;
	}

	private JSONObject page(List<Item> list, boolean hasMore) throws Exception {
		JSONArray content = new JSONArray();
		for (Item it : list) {
			content.put(summary(it));
		}
		return new JSONObject().put("hasMore", hasMore).put("content", content);
	}

	private JSONObject user(String id) {
		AccountsArea.User u = backend.area(AccountsArea.class).userById(id);
		return u == null ? new JSONObject() : u.json;
	}

	/** A post as a square article link (SquareDetailModle), or null. */
	JSONObject article(String id) throws Exception {
		Item it = items.get(id);
		return it == null ? null : summary(it);
	}

	private JSONObject summary(Item it) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", it.id);
		o.put("title", it.title);
		o.put("abstrt", it.text);
		o.put("themeType", it.themeType);
		o.put("category", it.category);
		o.put("senderId", it.senderId);
		o.put("fromWho", user(it.senderId).optString("name"));
		o.put("uName", user(it.senderId).optString("name"));
		o.put("createDatetime", it.created);
		o.put("lastUpdateDatetime", String.valueOf(it.created));
		o.put("praiseCnt", String.valueOf(it.praisers.size()));
		o.put("comentCnt", String.valueOf(it.comments.size()));
		o.put("groupId", it.groupId);
		o.put("edgeGraphUrl", cover(it));
		if (it.surveyId != 0) {
			o.put("dsId", String.valueOf(it.surveyId));
		}
		return o;
	}

	private JSONObject detail(Item it, AccountsArea.User me) throws Exception {
		it.viewers.add(me.id);
		JSONObject sender = user(it.senderId);
		JSONObject d = new JSONObject();
		d.put("title", it.title);
		d.put("senderId", it.senderId);
		d.put("fromUsername", sender.optString("name"));
		d.put("category", it.category);
		d.put("themeType", it.themeType);
		d.put("createTime", it.created);
		d.put("currentTime", System.currentTimeMillis());
		d.put("body", new JSONObject().put("title", it.title).put("content", it.text)
				.put("assocMediaUrls", it.attached.pictures.length() == 0 ? null : String.join(",", pictures(it)))
				.put("othersMediaList", it.attached.files).put("voiceMediaList", it.attached.voices)
				.put("videoMediaList", it.attached.videos));
		d.put("outerLink", it.attached.outerLinks).put("interiorLink", it.attached.interiorLinks)
				.put("relationTaskList", it.attached.tasks).put("gcList", it.attached.places);
		d.put("praiseCnt", it.praisers.size());
		d.put("praised", it.praisers.contains(me.id) ? "1" : "0");
		d.put("comentCnt", it.comments.size());
		d.put("viewManCnt", it.viewers.size());
		d.put("viewCnt", it.viewers.size());
		d.put("receiverType", it.receiverType);
		d.put("receiverIds", it.receiverIds);
		d.put("groupId", it.groupId);
		d.put("allowShare", true);
		d.put("allowLookResult", it.allowLookResult);
		d.put("allowLookDetail", true);
		if ("ACTIVITY".equals(it.themeType)) {
			d.put("participants", people(it.participants)).put("parCnt", it.participants.size()).put("upperLimit", it.upperLimit)
					.put("dtEnrollStart", it.enrollStart).put("dtEnrollEnd", it.enrollEnd).put("status", status(it, me))
					.put("participated", it.participants.contains(me.id) ? "1" : "0")
					.put("remindTime", it.reminders.getOrDefault(me.id, 0L));
		}
		JSONArray praisers = new JSONArray();
		for (String id : it.praisers) {
			JSONObject u = user(id);
			praisers.put(new JSONObject().put("userId", id).put("username", u.optString("name")));
		}
		d.put("praisers", praisers);
		JSONArray labels = new JSONArray();
		for (String name : it.labels.split(",")) {
			if (!name.trim().isEmpty()) {
				labels.put(new JSONObject().put("id", name.trim()).put("name", name.trim()));
			}
		}
		d.put("labelList", labels);
		if (it.surveyId != 0) {
			d.put("surveyId", it.surveyId);
			d.put("isMoreChoice", it.questionType);
			Set<Integer> mine = it.answers.get(me.id);
			d.put("alreadyAnswer", mine != null);
			d.put("dtEnd", it.finishTime);
			d.put("alreadyFinish", finished(it));
			d.put("selectedOption", mine == null ? "" : join(mine));
			d.put("questionReport", report(it));
			d.put("participants", people(it.answers.keySet())).put("parCnt", it.answers.size());
		}
		return d;
	}

	/** The users of ids, in order, as a detail's participants (an activity's sign-ups, a vote's voters). */
	private JSONArray people(Set<String> ids) throws Exception {
		JSONArray people = new JSONArray();
		for (String id : ids) {
			JSONObject u = user(id);
			people.put(new JSONObject().put("userId", id).put("username", u.optString("name"))
					.put("userAvatarUrl", u.optString("avatar")).put("isDeleted", 0));
		}
		return people;
	}

	private static boolean finished(Item it) {
		return it.finishTime > 0 && System.currentTimeMillis() > it.finishTime;
	}

	private static String join(Set<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer i : ids) {
			sb.append(sb.length() == 0 ? "" : ",").append(i);
		}
		return sb.toString();
	}

	/** The survey's one question with each option's vote count; option ids are 1..n. */
	private JSONArray report(Item it) throws Exception {
		int[] counts = new int[it.options.size()];
		for (Set<Integer> chosen : it.answers.values()) {
			for (int o : chosen) {
				counts[o - 1]++;
			}
		}
		int voters = it.answers.size();
		JSONArray options = new JSONArray();
		for (int i = 0; i < counts.length; i++) {
			options.put(new JSONObject().put("optionId", i + 1).put("optionName", it.options.get(i))
					.put("optionSingleTotal", counts[i]).put("questionId", it.surveyId)
					.put("selectedRatio", voters == 0 ? 0f : Math.round(counts[i] * 1000f / voters) / 10f));
		}
		JSONObject q = new JSONObject().put("type", it.questionType).put("voteTotal", voters).put("optionList", options);
		return new JSONArray().put(q);
	}

	private JSONObject answer(Call c, AccountsArea.User me) throws Exception {
		Item it = surveys.get(c.intParam("surveyId", -1));
		if (it == null) {
			throw new Refused("must-540002", "投票不存在");
		}
		if (finished(it)) {
			throw new Refused("must-540008", "投票已结束");
		}
		if (it.answers.containsKey(me.id)) {
			throw new Refused("must-540004", "已投票");
		}
		String chosen = c.param(String.valueOf(it.surveyId), "");
		Set<Integer> picks = new LinkedHashSet<>();
		for (String s : chosen.split(",")) {
			try {
				int o = Integer.parseInt(s.trim());
				if (o >= 1 && o <= it.options.size()) {
					picks.add(o);
				}
			} catch (NumberFormatException e) {
				// not an option id
			}
		}
		if (picks.isEmpty() || (picks.size() > 1 && "RADIO".equals(it.questionType))) {
			throw new Refused("must-540005", "请选择有效的选项");
		}
		it.answers.put(me.id, picks);
		return new JSONObject().put("questionReport", report(it));
	}

	/** All comments, oldest first ("0") or newest first ("1"). */
	private JSONObject comments(Item it, String orderby) throws Exception {
		List<JSONObject> ordered = new ArrayList<>(it.comments);
		if ("1".equals(orderby)) {
			java.util.Collections.reverse(ordered);
		}
		JSONArray content = new JSONArray(ordered);
		return new JSONObject().put("page", new JSONObject().put("hasMore", false).put("content", content))
				.put("cmntCnt", it.comments.size()).put("praiseCnt", it.praisers.size());
	}

	private JSONObject comment(Item it, AccountsArea.User me, String content) throws Exception {
		if (content == null || content.trim().isEmpty()) {
			throw new Refused("must-540006", "评论内容不能为空");
		}
		JSONObject cm = new JSONObject();
		cm.put("id", "c" + (nextId++));
		cm.put("userId", me.id);
		cm.put("username", me.json.optString("name"));
		cm.put("userAvatarUrl", me.json.optString("avatar"));
		cm.put("content", content);
		cm.put("dtstamp", String.valueOf(System.currentTimeMillis()));
		cm.put("storeyName", (it.comments.size() + 1) + "楼");
		cm.put("replies", new JSONArray());
		it.comments.add(cm);
		return new JSONObject().put("id", cm.getString("id")).put("comment", cm);
	}

	private JSONObject reply(Item it, AccountsArea.User me, Call c) throws Exception {
		String content = c.param("content", "").trim();
		if (content.isEmpty()) {
			throw new Refused("must-540006", "回复内容不能为空");
		}
		for (JSONObject cm : it.comments) {
			if (cm.getString("id").equals(c.param("cmntId"))) {
				JSONObject r = new JSONObject();
				r.put("id", "r" + (nextId++));
				r.put("cmntId", cm.getString("id"));
				r.put("content", content);
				r.put("senderId", me.id);
				r.put("senderName", me.json.optString("name"));
				r.put("receiverId", c.param("rId", ""));
				r.put("target", c.param("target", ""));
				r.put("dtstamp", String.valueOf(System.currentTimeMillis()));
				cm.getJSONArray("replies").put(r);
				return new JSONObject().put("id", r.getString("id"));
			}
		}
		throw new Refused("must-560101", "该评论已删除");
	}

	// ---- find menus and topics ----

	/** The system menus (of the user's company, when the user has one) and the web apps of the user's companies, each shown unless the user closed it. */
	private JSONObject menus(AccountsArea.User me) throws Exception {
		JSONArray system = new JSONArray();
		for (String[] m : SYSTEM_MENUS) {
			system.put(new JSONObject().put("menuId", m[0].toLowerCase()).put("type", "SYSTEM").put("url", m[0])
					.put("name", m[1]).put("companyId", me.json.optString("companyId")).put("permitUserControl", 1));
		}
		JSONArray groups = new JSONArray().put(system);
		JSONArray apps = extAppsOf(me);
		if (apps.length() > 0) {
			groups.put(apps);
		}
		Set<String> closed = closedMenus.getOrDefault(me.id, new LinkedHashSet<>());
		for (int i = 0; i < groups.length(); i++) {
			for (int j = 0; j < groups.getJSONArray(i).length(); j++) {
				JSONObject menu = groups.getJSONArray(i).getJSONObject(j);
				menu.put("isShow", closed.contains(menu.getString("menuId")) ? 0 : 1);
			}
		}
		return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("menuList", groups)));
	}

	/** The web apps of the companies me belongs to (copies). */
	private JSONArray extAppsOf(AccountsArea.User me) throws Exception {
		Set<String> mine = new LinkedHashSet<>();
		JSONArray companies = backend.area(CompanyCrmArea.class).companiesOf(me);
		for (int i = 0; i < companies.length(); i++) {
			mine.add(companies.getJSONObject(i).getString("companyUuid"));
		}
		JSONArray out = new JSONArray();
		for (JSONObject app : extApps) {
			if (mine.contains(app.getString("companyId"))) {
				out.put(new JSONObject(app.toString()));
			}
		}
		return out;
	}

	private JSONObject topics() throws Exception {
		JSONArray mine = new JSONArray().put(new JSONObject().put("id", -1).put("name", "最新"));
		return new JSONObject().put("topicList", mine).put("myself", new JSONArray()).put("other", new JSONArray())
				.put("overdue", new JSONArray());
	}

	/**
	 * A user's profile rows (MineDetailActivity): the labels of 我的标签, the pictures of the user's square posts
	 * (newest first) with the user's cover, the medals received (summed over the companies under "-1", as no company
	 * keeps a logo here) and the accomplishments (none: nothing in the app makes one). Each content is JSON text.
	 */
	private JSONObject profileMenu(String ownerId) throws Exception {
		AccountsArea.User owner = backend.area(AccountsArea.class).userById(ownerId);
		if (owner == null) {
			throw new Refused("must-100003", "用户不存在");
		}
		JSONArray labels = new JSONArray();
		TasksArea tasks = backend.area(TasksArea.class);
		for (String name : tasks == null ? new ArrayList<String>() : tasks.labelsOf(owner)) {
			labels.put(new JSONObject().put("name", name));
		}
		List<String> media = new ArrayList<>();
		for (Item it : items.values()) {
			if (it.area.equals("square") && ownerId.equals(it.senderId)) {
				media.addAll(0, pictures(it));
			}
		}
		int received = 0;
		for (JSONObject a : awards) {
			received += a.optString("toUserId").equals(ownerId) ? 1 : 0;
		}
		JSONArray medalCounts = new JSONArray().put(new JSONObject().put("companyUuid", "-1").put("companyLogo", "")
				.put("count", received));
		JSONArray menu = new JSONArray()
				.put(row("LABEL", "标签", labels.toString()))
				.put(row("ALBUM", "相册", new JSONObject().put("coverUrl", owner.json.optString("coverUrl"))
						.put("mediaUrls", new JSONArray(media)).toString()))
				.put(row("MEDAL", "勋章", medalCounts.toString()))
				.put(row("ACCOMPLISHMENT", "成就影集", new JSONArray().toString()));
		return new JSONObject().put("menuList", menu);
	}

	private static JSONObject row(String url, String name, String content) throws Exception {
		return new JSONObject().put("url", url).put("name", name).put("content", content);
	}

	// ---- medals ----

	private int awarded(String from, String medalUuid, String year) {
		int n = 0;
		for (JSONObject a : awards) {
			if (a.optString("fromUserId").equals(from) && a.optString("medalUuid").equals(medalUuid)
					&& a.optString("year").equals(year)) {
				n++;
			}
		}
		return n;
	}

	private List<JSONObject> trends(String company, String year, String userId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : awards) {
			if (a.optString("companyUuid").equals(company) && a.optString("year").equals(year)
					&& (userId == null || userId.equals(a.optString("toUserId")) || userId.equals(a.optString("fromUserId")))) {
				out.add(0, a);
			}
		}
		return out;
	}

	private JSONObject trendPage(List<JSONObject> list, Call c) throws Exception {
		int size = Math.max(1, c.intParam("pageSize", 20));
		int page = Math.max(1, c.intParam("page", 1));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			result.put(list.get(i));
		}
		int total = (list.size() + size - 1) / size;
		return new JSONObject().put("page", new JSONObject().put("currentPage", page).put("totalPage", total)
				.put("totalCount", list.size()).put("resultList", result));
	}

	private JSONObject medal(Call c, AccountsArea.User me, String op) throws Exception {
		String company = c.param("companyUuid", "");
		String year = c.param("year", "");
		String userId = c.param("userId", me.id);
		JSONArray result = new JSONArray();
		switch (op) {
		case "list-awardable-medals.json":
		case "list-company-medals.json":
		case "count-awardable-medals.json":
		case "my-medals.json": {
			int count = 0;
			for (Medal m : medals.values()) {
				if (!m.companyId.equals(company)) {
					continue;
				}
				int remain = m.quota - awarded(me.id, m.uuid, year);
				count += remain;
				int received = 0;
				for (JSONObject a : trends(company, year, userId)) {
					if (a.optString("toUserId").equals(userId) && a.optString("medalUuid").equals(m.uuid)) {
						received++;
					}
				}
				if (op.startsWith("list-awardable") && remain <= 0) {
					continue;
				}
				result.put(new JSONObject().put("medalUuid", m.uuid).put("medalName", m.name).put("medalDemo", m.demo)
						.put("imageUrl", m.imageUrl).put("medalImageUrl", m.imageUrl).put("remain", remain)
						.put("awardSum", received));
			}
			return new JSONObject().put("result", result).put("count", count);
		}
		case "award.json": {
			Medal m = medals.get(c.param("medalUuid", ""));
			String to = c.param("toUserId");
			if (m == null || !m.companyId.equals(company)) {
				throw new Refused("must-570001", "勋章不存在");
			}
			if (to == null || backend.area(AccountsArea.class).userById(to) == null || to.equals(me.id)) {
				throw new Refused("must-570002", "请选择其他同事");
			}
			if (awarded(me.id, m.uuid, year) >= m.quota) {
				throw new Refused("must-570003", "该勋章今年已颁完");
			}
			JSONObject a = new JSONObject();
			a.put("companyUuid", company).put("year", year).put("medalUuid", m.uuid).put("medalName", m.name)
					.put("medalImageUrl", m.imageUrl).put("fromUserId", me.id).put("fromUserName", me.json.optString("name"))
					.put("toUserId", to).put("toUserName", user(to).optString("name")).put("message", c.param("message", ""))
					.put("date", System.currentTimeMillis()).put("fromUser", me.json).put("toUser", user(to));
			awards.add(a);
			return new JSONObject();
		}
		case "global-trends.json":
			return trendPage(trends(company, year, null), c);
		case "user-trends.json":
			return trendPage(trends(company, year, userId), c);
		case "ranking.json": {
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (JSONObject a : trends(company, year, null)) {
				if (a.optString("medalUuid").equals(c.param("medalUuid"))) {
					counts.merge(a.optString("toUserId"), 1, Integer::sum);
				}
			}
			List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
			sorted.sort((x, y) -> y.getValue() - x.getValue());
			int myRank = 0;
			for (int i = 0; i < sorted.size(); i++) {
				String id = sorted.get(i).getKey();
				if (id.equals(me.id)) {
					myRank = i + 1;
				}
				JSONObject u = user(id);
				result.put(new JSONObject().put("userId", id).put("name", u.optString("name"))
						.put("avatarUrl", u.optString("avatar")).put("count", sorted.get(i).getValue()).put("rank", i + 1));
			}
			return new JSONObject().put("result", result).put("myRank", myRank);
		}
		default:
			throw new Refused("must-000404", "没有这个接口 " + c.path);
		}
	}
}
