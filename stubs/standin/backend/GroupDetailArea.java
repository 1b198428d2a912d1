package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;


/**
 * Stand-in backend: the group detail screen's own calls. A member's settings for a group (silent,
 * top, member nicknames, kept in contacts) and the labels bound to it; the join rule and share links
 * (a link is "http://host/group/shareId", checked by checkshare); the group's dynamics (its files,
 * report demands and sign demands, newest first); the detail, edit and delete of report and sign
 * demands, with what their editors attach (kept by Attachments), and the members' signs; a report demand's reported and unreported members, reminders to
 * those who have not reported (pushed through the IM stand-in), a member's report and its comments;
 * the group change times the app posts are answered, not kept.
 * Groups, files and demands are FriendsGroupsArea's; the rest is kept here in memory.
 */
public class GroupDetailArea extends Area {

	/** 24 hours: how long a share link without verification lets people in. */
	private static final long SHARE_WITHOUT_VERIFY_MILLIS = 24L * 3600 * 1000;

	/** userId + "/" + groupId + "/" + group field name (contact, isChatTop, showNickname, silent) to its value */
	private final Map<String, Integer> settings = new HashMap<>();
	/** ownerId + "/" + module + "/" + targetId to the bound label names */
	private final Map<String, List<String>> labels = new HashMap<>();
	private final Map<String, Integer> invitationFlags = new HashMap<>();
	/** shareId to {groupId, isWithoutVerify, created} */
	private final Map<String, JSONObject> shares = new LinkedHashMap<>();
	/** sign demand uuid to the members' signs */
	private final Map<String, List<JSONObject>> signs = new HashMap<>();
	/** report or sign demand uuid to what its editor's 添加附件 sent */
	private final Map<String, Attachments> attachments = new HashMap<>();
	/** report uuid to its comments, oldest first (a deleted one stays, marked isDel 1) */
	private final Map<String, List<JSONObject>> comments = new HashMap<>();

	@Override
	public String[] paths() {
		return new String[] { "/rest/group/set-slient.json", "/rest/group/setup-group-top.json",
				"/rest/group/delete-group-top.json", "/rest/group/show-nickname.json", "/rest/group/add-to-my-contact.json",
				"/rest/group/update-group-invitationflag.json", "/rest/label/bind.json", "/rest/label/get-bind-label.json",
				"/rest/group/share/grouplink.json", "/rest/group/share/checkshare.json",
				"/rest/group/share/checkgroupshare.json", "/rest/group/dynamic-list.json",
				"/rest/group/file/get-group-file-by-id.json", "/rest/group/report/get-report-request-detail.json",
				"/rest/group/report/get-my-report-detail.json", "/rest/group/report/delete-report-request.json", "/rest/group/report/update-report-request.json",
				"/rest/group/sign/get.json", "/rest/group/sign/sign.json", "/rest/group/sign/list-sign.json",
				"/rest/group/sign/list-no-sign.json", "/rest/group/sign/remind.json", "/rest/group/sign/delete.json",
				"/rest/group/sign/update.json", "/rest/group/log-operate-dt.json",
				"/rest/group/report/report-user-list.json", "/rest/group/report/un-report-user-list.json",
				"/rest/group/report/remind-user-report.json", "/rest/group/report/remind-all-user-report.json",
				"/rest/group/report/get-report-detail.json", "/rest/group/report/get-report-comment-list.json",
				"/rest/group/report/add-report-comment.json", "/rest/group/report/delete-report-comment.json" };
	}

	/** A member's setting for a group under its group field name ("contact", ...), or unset if never posted. */
	int setting(String userId, String groupId, String field, int unset) {
		Integer value = settings.get(userId + "/" + groupId + "/" + field);
		return value == null ? unset : value;
	}

	@Override
	public JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		FriendsGroupsArea groups = backend.area(FriendsGroupsArea.class);
		// the group's tasks, announcements and shares for its dynamics are asked before the groups are locked, as
		// their areas lock themselves first and the groups then
		List<JSONObject> kept = c.path.equals("/rest/group/dynamic-list.json") ? keptFor(me, c.param("groupId", "")) : null;
		synchronized (groups) {
			return handle(c, me, groups, kept);
		}
	}

	/** A group's tasks (cardType 2) and its announcements and shares (cardType 3) as its dynamics list them. */
	private List<JSONObject> keptFor(AccountsArea.User me, String groupId) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (TasksArea.Task t : backend.area(TasksArea.class).groupTasks(me, groupId)) {
			out.add(dynamic(2, t.id, t.desc, t.created));
		}
		for (SquareArea.Item it : backend.area(SquareArea.class).groupItems(groupId)) {
			out.add(dynamic(3, it.id, it.title, it.created).put("squareThemeType", it.themeType)
					.put("squareCategory", it.category).put("companyId", ""));
		}
		return out;
	}

	private JSONObject handle(Call c, AccountsArea.User me, FriendsGroupsArea fga, List<JSONObject> kept) throws Exception {
		JSONObject out = new JSONObject();
		String op = c.path.substring(c.path.lastIndexOf('/') + 1);
		switch (c.path) {
		case "/rest/group/set-slient.json":
		case "/rest/group/show-nickname.json":
		case "/rest/group/setup-group-top.json":
		case "/rest/group/delete-group-top.json":
		case "/rest/group/add-to-my-contact.json": {
			FriendsGroupsArea.Group g = member(fga, c.param("groupId"), me);
			int value = c.path.contains("top") ? (op.startsWith("setup") ? 1 : 0)
					: c.path.contains("contact") ? c.intParam("inMyContact", 0) : "yes".equals(c.param("set")) ? 1 : 0;
			String field = c.path.contains("top") ? "isChatTop" : c.path.contains("contact") ? "contact"
					: op.startsWith("show") ? "showNickname" : "silent";
			settings.put(me.id + "/" + g.id + "/" + field, value);
			out.put("timestamp", System.currentTimeMillis());
			return out;
		}
		case "/rest/group/log-operate-dt.json":
			return out;
		case "/rest/group/update-group-invitationflag.json": {
			FriendsGroupsArea.Group g = managed(fga, c.param("groupId"), me);
			invitationFlags.put(g.id, c.intParam("invitationFlag", 0));
			return out;
		}
		case "/rest/label/bind.json": {
			List<String> names = new ArrayList<>();
			for (String n : c.param("labelNames", "").split(",")) {
				if (!n.trim().isEmpty()) {
					names.add(n.trim());
				}
			}
			labels.put(me.id + "/" + c.param("module") + "/" + c.param("targetId"), names);
			return out;
		}
		case "/rest/label/get-bind-label.json": {
			JSONArray list = new JSONArray();
			List<String> names = labels.get(me.id + "/" + c.param("module") + "/" + c.param("targetId"));
			for (String n : names == null ? new ArrayList<String>() : names) {
				list.put(new JSONObject().put("id", n).put("name", n));
			}
			out.put("labelList", list);
			return out;
		}
		case "/rest/group/share/grouplink.json": {
			FriendsGroupsArea.Group g = member(fga, c.param("groupId"), me);
			String shareId = UUID.randomUUID().toString().replace("-", "");
			shares.put(shareId, new JSONObject().put("groupId", g.id).put("isWithoutVerify", c.intParam("isWithoutVerify", 0))
					.put("created", System.currentTimeMillis()));
			out.put("groupUrl", "http://" + backend.getAddress() + "/group/" + shareId);
			return out;
		}
		case "/rest/group/share/checkshare.json": {
			JSONObject share = shares.get(c.param("shareId", ""));
			if (share == null) {
				throw new Refused("must-400011", "分享链接已失效");
			}
			group(fga, share.optString("groupId"));
			boolean fresh = System.currentTimeMillis() - share.optLong("created") < SHARE_WITHOUT_VERIFY_MILLIS;
			out.put("isWithoutVerify", fresh ? share.optInt("isWithoutVerify") : 0);
			return out;
		}
		case "/rest/group/share/checkgroupshare.json": {
			FriendsGroupsArea.Group g = group(fga, c.param("groupId"));
			Integer flag = invitationFlags.get(g.id);
			out.put("isWithoutVerify", flag == null ? 0 : flag);
			return out;
		}
		case "/rest/group/dynamic-list.json": {
			FriendsGroupsArea.Group g = member(fga, c.param("groupId"), me);
			List<JSONObject> all = new ArrayList<>(kept);
			for (JSONObject f : listOf(fga.files, g.id)) {
				all.add(dynamic(8, f.optString("id"), f.optString("fileName"), f.optLong("uploadTime")));
			}
			for (JSONObject d : listOf(fga.reportDemands, g.id)) {
				all.add(dynamic(10, d.optString("uuid"), d.optString("digest"), d.optLong("createTime")));
			}
			for (JSONObject d : listOf(fga.signDemands, g.id)) {
				all.add(dynamic(11, d.optString("uuid"), d.optString("digest"), d.optLong("createTime")));
			}
			all.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
			int offset = c.intParam("offset", 0), limit = c.intParam("limit", 20);
			JSONArray content = new JSONArray();
			for (int i = offset; i < all.size() && i < offset + limit; i++) {
				content.put(all.get(i));
			}
			out.put("content", new JSONObject().put("content", content).put("hasMore", offset + limit < all.size()));
			return out;
		}
		case "/rest/group/file/get-group-file-by-id.json": {
			for (List<JSONObject> l : fga.files.values()) {
				for (JSONObject f : l) {
					if (f.optString("id").equals(c.param("groupFileId"))) {
						out.put("groupFile", f.toString());
						return out;
					}
				}
			}
			throw new Refused("must-400008", "文件不存在");
		}
		case "/rest/group/report/get-report-request-detail.json": {
			JSONObject d = demand(fga.reportDemands, c.param("reportRequestId"));
			FriendsGroupsArea.Group g = member(fga, d.optString("groupId"), me);
			JSONObject content = attached(d);
			int reported = listOf(fga.reports, d.optString("uuid")).size();
			content.put("reportRequestId", d.optString("uuid"));
			content.put("groupName", g.name);
			content.put("validNumber", String.valueOf(reported));
			content.put("invalidNumber", String.valueOf(Math.max(0, g.members.size() - reported)));
			content.put("isDel", "0");
			out.put("content", content);
			return out;
		}
		case "/rest/group/report/get-my-report-detail.json": {
			// the caller's own report to the demand; no content while they have not reported
			JSONObject d = demand(fga.reportDemands, c.param("reportRequestId"));
			member(fga, d.optString("groupId"), me);
			for (JSONObject r : listOf(fga.reports, d.optString("uuid"))) {
				if (r.optString("userId").equals(me.id)) {
					out.put("content", new JSONObject().put("uuid", r.optString("uuid")).put("name", me.json.optString("name"))
							.put("avatarUrl", me.json.optString("avatar")).put("content", r.optString("content"))
							.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(r.optLong("createTime")))
							.put("commentCount", String.valueOf(commentCount(r.optString("uuid")))));
				}
			}
			return out;
		}
		case "/rest/group/report/report-user-list.json": {
			// the members' reports, newest first, paged by the createTime of the last row shown
			JSONObject d = demand(fga.reportDemands, c.param("reportRequestId"));
			member(fga, d.optString("groupId"), me);
			long before = (long) Double.parseDouble(c.param("offset", "0"));
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject r : listOf(fga.reports, d.optString("uuid"))) {
				AccountsArea.User u = backend.area(AccountsArea.class).userById(r.optString("userId"));
				if (u != null && (before <= 0 || r.optLong("createTime") < before)) {
					all.add(new JSONObject().put("userId", u.id).put("name", u.json.optString("name"))
							.put("avatar", u.json.optString("avatar")).put("reportId", r.optString("uuid"))
							.put("reportTime", minute(r.optLong("createTime"))).put("createTime", r.optLong("createTime")));
				}
			}
			all.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
			out.put("page", page(all, 10));
			return out;
		}
		case "/rest/group/report/un-report-user-list.json": {
			// the group's members with no report, in the group's order, paged by the userId of the last row shown
			JSONObject d = demand(fga.reportDemands, c.param("reportRequestId"));
			FriendsGroupsArea.Group g = member(fga, d.optString("groupId"), me);
			List<String> waiting = unreported(fga, d, g);
			String after = c.param("offset", "");
			List<JSONObject> all = new ArrayList<>();
			for (String id : waiting.subList(after.isEmpty() ? 0 : waiting.indexOf(after) + 1, waiting.size())) {
				AccountsArea.User u = backend.area(AccountsArea.class).userById(id);
				all.add(new JSONObject().put("userId", id).put("name", u.json.optString("name"))
						.put("avatar", u.json.optString("avatar")));
			}
			out.put("page", page(all, 10));
			return out;
		}
		case "/rest/group/report/remind-user-report.json":
		case "/rest/group/report/remind-all-user-report.json": {
			// the demand's creator reminds one member, or all, who have not reported: each gets the group's
			// report notice (a type 19 GROUP_REPORT system message), kept for one signed out until the next sign-in
			JSONObject d = demand(fga.reportDemands, c.param("reportRequestId"));
			FriendsGroupsArea.Group g = member(fga, d.optString("groupId"), me);
			if (!me.id.equals(d.optString("createUserId"))) {
				throw new Refused("must-400003", "只能提醒自己发起的汇报");
			}
			List<String> waiting = unreported(fga, d, g);
			List<String> targets = new ArrayList<>();
			if (op.startsWith("remind-all")) {
				targets.addAll(waiting);
				targets.remove(me.id);
			} else {
				String target = c.param("toUserId", "");
				if (!waiting.contains(target)) {
					throw new Refused("must-400013", g.members.contains(target) ? "对方已经汇报" : "对方不是该群成员");
				}
				targets.add(target);
			}
			remind(targets, null, new JSONObject().put("type", "19").put("groupId", g.id).put("category", "GROUP_REPORT")
					.put("optId", me.id).put("reportRequestId", d.optString("uuid")));
			return out;
		}
		case "/rest/group/report/get-report-detail.json": {
			JSONObject r = report(fga, c.param("reportId"), me);
			AccountsArea.User u = backend.area(AccountsArea.class).userById(r.optString("userId"));
			out.put("content", new JSONObject().put("uuid", r.optString("uuid")).put("name", u.json.optString("name"))
					.put("avatarUrl", u.json.optString("avatar")).put("content", r.optString("content"))
					.put("time", minute(r.optLong("createTime")))
					.put("commentCount", String.valueOf(commentCount(r.optString("uuid")))));
			return out;
		}
		case "/rest/group/report/get-report-comment-list.json": {
			// newest first, paged by the dtstamp of the last comment shown
			JSONObject r = report(fga, c.param("reportId"), me);
			long before = (long) Double.parseDouble(c.param("offset", "0"));
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject m : listOf(comments, r.optString("uuid"))) {
				if (before <= 0 || m.optLong("dtstamp") < before) {
					all.add(0, m);
				}
			}
			out.put("commentlist", page(all, c.intParam("limit", 10)));
			return out;
		}
		case "/rest/group/report/add-report-comment.json": {
			JSONObject r = report(fga, c.param("reportId"), me);
			String text = c.param("content", "").trim();
			if (text.isEmpty()) {
				throw new Refused("must-400005", "评论内容不能为空");
			}
			long now = System.currentTimeMillis();
			List<JSONObject> l = comments.computeIfAbsent(r.optString("uuid"), k -> new ArrayList<>());
			if (!l.isEmpty()) {
				now = Math.max(now, l.get(l.size() - 1).optLong("dtstamp") + 1); // the dtstamp is the paging cursor
			}
			JSONObject m = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("reportId", r.optString("uuid"))
					.put("userId", me.id).put("name", me.json.optString("name")).put("avatarUrl", me.json.optString("avatar"))
					.put("content", text).put("time", minute(now)).put("dtstamp", now).put("isDel", 0);
			l.add(m);
			out.put("comment", new JSONObject().put("id", m.optString("uuid")).put("userId", me.id)
					.put("username", me.json.optString("name")).put("userAvatarUrl", me.json.optString("avatar"))
					.put("content", text).put("dtstamp", String.valueOf(now)));
			return out;
		}
		case "/rest/group/report/delete-report-comment.json": {
			String id = c.param("commentId", "");
			for (List<JSONObject> l : comments.values()) {
				for (JSONObject m : l) {
					if (m.optString("uuid").equals(id) && m.optInt("isDel") == 0) {
						if (!me.id.equals(m.optString("userId"))) {
							throw new Refused("must-400003", "只能删除自己的评论");
						}
						m.put("isDel", 1);
						return out;
					}
				}
			}
			throw new Refused("must-400014", "评论不存在");
		}
		case "/rest/group/report/delete-report-request.json":
		case "/rest/group/sign/delete.json": {
			boolean report = c.path.contains("/report/");
			JSONObject d = demand(report ? fga.reportDemands : fga.signDemands, c.param(report ? "reportRequestId" : "signRequestId"));
			if (!me.id.equals(d.optString("createUserId"))) {
				throw new Refused("must-400003", "只能删除自己发起的要求");
			}
			listOf(report ? fga.reportDemands : fga.signDemands, d.optString("groupId")).remove(d);
			return out;
		}
		case "/rest/group/report/update-report-request.json":
		case "/rest/group/sign/update.json": {
			boolean report = c.path.contains("/report/");
			JSONObject d = demand(report ? fga.reportDemands : fga.signDemands,
					c.param(report ? "reportRequestId" : "signRequestId", c.param("uuid")));
			if (!me.id.equals(d.optString("createUserId"))) {
				throw new Refused("must-400003", "只能修改自己发起的要求");
			}
			if (c.param("digest", "").trim().isEmpty()) {
				throw new Refused("must-400005", "请填写标题");
			}
			d.put("digest", c.param("digest"));
			d.put("content", c.param("content", d.optString("content")));
			d.put("endTime", FriendsGroupsArea.parseTime(c.param("endTime", "")));
			// 添加附件: what the editor took off (old picture urls, old media ids), then what it added (pictures as
			// pic<i>, files, voices and videos by their title) and the links it holds
			Attachments a = attachments.computeIfAbsent(d.optString("uuid"), k -> new Attachments());
			a.drop(c.param("deleteImageUrls"));
			a.drop(c.param("deleteMediaIds"));
			a.keepParts(backend, c, me.id, part -> part.matches("pic\\d+"));
			a.link(backend, c);
			if (!report) {
				FriendsGroupsArea.signPoint(d, c);
			}
			out.put("content", attached(d).put("isEnded", d.optLong("endTime") > 0 && d.optLong("endTime") < System.currentTimeMillis()));
			return out;
		}
		case "/rest/group/sign/get.json": {
			JSONObject d = demand(fga.signDemands, c.param("signRequestId"));
			FriendsGroupsArea.Group g = member(fga, d.optString("groupId"), me);
			JSONObject content = attached(d);
			int signed = listOf(signs, d.optString("uuid")).size();
			content.put("groupName", g.name);
			content.put("validNumber", signed);
			content.put("invalidNumber", Math.max(0, g.members.size() - signed));
			content.put("isEnded", d.optLong("endTime") > 0 && d.optLong("endTime") < System.currentTimeMillis());
			out.put("content", content);
			return out;
		}
		case "/rest/group/sign/sign.json": {
			JSONObject d = demand(fga.signDemands, c.param("signRequestId"));
			member(fga, d.optString("groupId"), me);
			if (d.optLong("endTime") > 0 && d.optLong("endTime") < System.currentTimeMillis()) {
				throw new Refused("must-400012", "签到已结束");
			}
			// signing again replaces the member's earlier sign
			listOf(signs, d.optString("uuid")).removeIf(earlier -> earlier.optString("userId").equals(me.id));
			JSONObject s = new JSONObject();
			s.put("uuid", UUID.randomUUID().toString());
			s.put("objId", d.optString("uuid"));
			s.put("groupId", d.optString("groupId"));
			s.put("userId", me.id);
			s.put("createUserId", me.id);
			s.put("userName", me.json.optString("name"));
			s.put("createUserName", me.json.optString("name"));
			s.put("avatarUrl", me.json.optString("avatar"));
			s.put("clientId", c.param("clientId", ""));
			s.put("actualSignX", Double.parseDouble(c.param("actualSignX", "0")));
			s.put("actualSignY", Double.parseDouble(c.param("actualSignY", "0")));
			s.put("actualSignAddress", c.param("actualSignAddress", ""));
			s.put("netWorkType", c.param("netWorkType", ""));
			// metres from the demand's sign point, within its effective range or not
			float[] metres = new float[1];
			android.location.Location.distanceBetween(d.optDouble("signX"), d.optDouble("signY"), s.optDouble("actualSignX"),
					s.optDouble("actualSignY"), metres);
			s.put("signDistance", Math.round(metres[0]));
			s.put("effectiveFlag", metres[0] <= d.optInt("effectiveRange") ? 1 : 0);
			s.put("createTime", System.currentTimeMillis());
			s.put("updateTime", s.optLong("createTime")); // the time of the latest sign, as the signed rows show it
			signs.computeIfAbsent(d.optString("uuid"), k -> new ArrayList<>()).add(s);
			out.put("content", s);
			return out;
		}
		case "/rest/group/sign/list-sign.json":
		case "/rest/group/sign/list-no-sign.json": {
			JSONObject d = demand(fga.signDemands, c.param("signRequestId"));
			FriendsGroupsArea.Group g = member(fga, d.optString("groupId"), me);
			List<JSONObject> all = new ArrayList<>(listOf(signs, d.optString("uuid")));
			if (op.startsWith("list-no-sign")) {
				List<String> signedIds = new ArrayList<>();
				for (JSONObject s : all) {
					signedIds.add(s.optString("userId"));
				}
				all.clear();
				for (String id : g.members) {
					AccountsArea.User u = backend.area(AccountsArea.class).userById(id);
					if (u != null && !signedIds.contains(id)) {
						all.add(new JSONObject().put("userId", id).put("userName", u.json.optString("name"))
								.put("avatarUrl", u.json.optString("avatar")).put("groupId", g.id));
					}
				}
			}
			int page = c.intParam("currentPage", 1), size = c.intParam("pageSize", 20);
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
				list.put(all.get(i));
			}
			out.put("content", new JSONObject().put("resultList", list).put("totalCount", all.size())
					.put("totalPage", (all.size() + size - 1) / size));
			return out;
		}
		default: { // sign/remind: only members who have not signed can be reminded
			JSONObject d = demand(fga.signDemands, c.param("signRequestId"));
			member(fga, d.optString("groupId"), me);
			String target = c.param("remindUserId", "");
			for (JSONObject s : listOf(signs, d.optString("uuid"))) {
				if (s.optString("userId").equals(target)) {
					throw new Refused("must-400013", "对方已经签到");
				}
			}
			return out;
		}
		}
	}

	/** A copy of the demand with what its editor attached, under the names its detail and editor read. */
	private JSONObject attached(JSONObject demand) throws Exception {
		Attachments a = attachments.get(demand.optString("uuid"));
		JSONObject copy = new JSONObject(demand.toString());
		return a == null ? copy : a.putInto(copy, "imageUrls");
	}

	/** A member's report by its uuid, if the caller is in the demand's group. */
	private static JSONObject report(FriendsGroupsArea fga, String uuid, AccountsArea.User me) throws Refused {
		for (Map.Entry<String, List<JSONObject>> e : fga.reports.entrySet()) {
			for (JSONObject r : e.getValue()) {
				if (r.optString("uuid").equals(uuid)) {
					member(fga, demand(fga.reportDemands, e.getKey()).optString("groupId"), me);
					return r;
				}
			}
		}
		throw new Refused("must-400006", "该汇报已被删除");
	}

	/** The group's members (still registered) with no report to the demand, in the group's order. */
	private List<String> unreported(FriendsGroupsArea fga, JSONObject demand, FriendsGroupsArea.Group g) {
		List<String> reported = new ArrayList<>();
		for (JSONObject r : listOf(fga.reports, demand.optString("uuid"))) {
			reported.add(r.optString("userId"));
		}
		List<String> out = new ArrayList<>();
		for (String id : g.members) {
			if (!reported.contains(id) && backend.area(AccountsArea.class).userById(id) != null) {
				out.add(id);
			}
		}
		return out;
	}

	private int commentCount(String reportId) {
		int n = 0;
		for (JSONObject m : listOf(comments, reportId)) {
			n += m.optInt("isDel") == 0 ? 1 : 0;
		}
		return n;
	}

	/** {content: the first size rows, hasMore}. */
	private static JSONObject page(List<JSONObject> rows, int size) throws Exception {
		JSONArray content = new JSONArray();
		for (int i = 0; i < rows.size() && i < size; i++) {
			content.put(rows.get(i));
		}
		return new JSONObject().put("content", content).put("hasMore", rows.size() > size);
	}

	private static String minute(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time);
	}

	private static JSONObject dynamic(int cardType, String targetId, String title, long createTime) throws Exception {
		return new JSONObject().put("cardType", cardType).put("targetId", targetId).put("title", title)
				.put("createTime", createTime);
	}

	private static List<JSONObject> listOf(Map<String, List<JSONObject>> map, String key) {
		List<JSONObject> l = map.get(key);
		return l == null ? new ArrayList<JSONObject>() : l;
	}

	/** A report or sign demand by its uuid. */
	private static JSONObject demand(Map<String, List<JSONObject>> map, String uuid) throws Refused {
		for (List<JSONObject> l : map.values()) {
			for (Iterator<JSONObject> it = l.iterator(); it.hasNext();) {
				JSONObject d = it.next();
				if (d.optString("uuid").equals(uuid)) {
					return d;
				}
			}
		}
		throw new Refused("must-400006", "该要求已被删除");
	}

	private static FriendsGroupsArea.Group group(FriendsGroupsArea fga, String id) throws Refused {
		FriendsGroupsArea.Group g = id == null ? null : fga.group(id);
		if (g == null || g.deleted) {
			throw new Refused("must-400000", "群不存在");
		}
		return g;
	}

	private static FriendsGroupsArea.Group member(FriendsGroupsArea fga, String id, AccountsArea.User me) throws Refused {
		FriendsGroupsArea.Group g = group(fga, id);
		if (!g.members.contains(me.id)) {
			throw new Refused("must-400002", "你不是该群成员");
		}
		return g;
	}

	private static FriendsGroupsArea.Group managed(FriendsGroupsArea fga, String id, AccountsArea.User me) throws Refused {
		FriendsGroupsArea.Group g = group(fga, id);
		if (!me.id.equals(g.creatorId) && !g.admins.contains(me.id)) {
			throw new Refused("must-400003", "没有管理这个群的权限");
		}
		return g;
	}
}
