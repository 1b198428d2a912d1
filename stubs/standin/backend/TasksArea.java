package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in backend: tasks (create, offline upload, detail, edit with what its 添加附件 sends and its check items, complete, appraise,
 * restart, freeze, delete, quit, urgent state, end date, change log and its lines, the caller's task
 * messages, comments with their replies, reminders, the list, the filter and its choices, calendar, search and label
 * queries), task labels (a label's detail, taking it off tasks), the caller's reminders, and work summaries (send, my list, the receiver's
 * list, detail, comments, group summaries with their settings, calendar and members not reported).
 * Each log line is pushed to the task's people, and a reply's notice to its receiver, as the IM server's type 5
 * notices (through the IM stand-in, under the line's id, as the task message history lists them); a deletion as type 22.
 * In memory; every answer is computed from what was posted before.
 */
public class TasksArea extends Area {

	/** One task; the JSON the app parses is built from these fields by json(). */
	static class Task {
		String id, desc, creatorId, status = "READY", clientTaskId, remindTime, evaluatorId, committerId;
		long created, start, end, updated, committed;
		boolean urgent;
		final Set<String> members = new LinkedHashSet<>();
		final Set<String> groups = new LinkedHashSet<>();
		final List<String> labels = new ArrayList<>();
		final List<JSONObject> log = new ArrayList<>();
		/** the notices of replies to comments, each for its receiverId alone */
		final List<JSONObject> notices = new ArrayList<>();
		/** comments as the comment screens read them, each with its replies */
		final List<JSONObject> comments = new ArrayList<>();
		JSONObject evaluate;
		/** what the editor's 添加附件 sent, and the check items (验收清单) as TaskCheckModel reads them */
		final Attachments attachments = new Attachments();
		final List<JSONObject> items = new ArrayList<>();
	}

	private final Map<String, Task> tasks = new LinkedHashMap<>();
	private final Map<String, String> labelIds = new LinkedHashMap<>();
	private final List<JSONObject> summaries = new ArrayList<>();
	private final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
	/** Group summaries: "groupId|type" turned on; "userId|groupId|type" followed; "userId|groupId|type" reminded. */
	private final Set<String> summaryOn = new LinkedHashSet<>();
	private final Set<String> concerns = new LinkedHashSet<>();
	private final Set<String> reportReminds = new LinkedHashSet<>();
	private int nextId = 1, nextLog = 1;

	@Override
	public String[] paths() {
		return new String[] { "/rest/task/create.json", "/rest/task/upload-offline-tasks.json",
				"/rest/task/find-one-task-newversion.json", "/rest/task/edit.json",
				"/rest/task/update-done-percent.json", "/rest/task/comment-on-finally.json",
				"/rest/task/restart.json", "/rest/task/freeze.json", "/rest/task/delete-task.json",
				"/rest/task/quit-task.json", "/rest/task/get-log.json", "/rest/task/new-find-tasks.json",
				"/rest/task/find-by-end-date.json", "/rest/task/search-task.json",
				"/rest/task/get-by-labelId.json", "/rest/label/list.json", "/rest/group/search/label-task-list.json", "/rest/user/my-all-remindinfo.json",
				"/rest/task/setup-task-remind.json", "/rest/task/comment.json", "/rest/task/task-list.json",
				"/rest/task/task-screen-item.json", "/rest/label/get-my-label.json",
				"/rest/label/detail.json", "/rest/label/save-detail.json", "/rest/label/delete.json",
				"/rest/work-summary/add.json", "/rest/work-summary/my-list.json",
				"/rest/work-summary/direct-report-list.json", "/rest/work-summary/group-already-report.json",
				"/rest/work-summary/item-detail.json", "/rest/work-summary/comment.json",
				"/rest/work-summary/comment-list.json", "/rest/work-summary/subordinate-list.json",
				"/rest/task/update-urgent.json", "/rest/task/update-end-date-new.json",
				"/rest/work-summary/my-group-summary-list.json", "/rest/work-summary/my-own-group-summary-list.json",
				"/rest/work-summary/enable-summary.json", "/rest/work-summary/close-summary.json",
				"/rest/work-summary/add-summary-concern.json", "/rest/work-summary/cancel-summary-concern.json",
				"/rest/remind/setup-report-remind.json", "/rest/work-summary/group-report-calendar-info.json",
				"/rest/work-summary/group-not-report.json", "/rest/work-summary/subordinate-report-list.json",
				"/rest/work-summary/delete-comment.json", "/histroy/all-task-message-new.json", "/rest/task/get-detaillog.json",
				"/rest/task/get-comment-by-id.json", "/rest/task/reply.json", "/rest/task/delete-reply.json" };
	}

	@Override
	public synchronized JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		JSONObject out = new JSONObject();
		switch (c.path) {
		case "/rest/task/create.json": {
			String desc = c.param("description", "").trim();
			if (desc.isEmpty()) {
				throw new Refused("must-500001", "任务内容不能为空");
			}
			Task t = newTask(me, desc, null);
			t.end = time(c.param("endDateNew"), "yyyy-MM-dd HH:mm:ss");
			// a task with an end starts when it is made unless a start is posted; one with neither stays undated
			t.start = c.param("startDateNew") != null ? time(c.param("startDateNew"), "yyyy-MM-dd HH:mm:ss") : t.end > 0 ? t.created : 0;
			setMembers(t, me, c.param("memberIdSet"));
			setIds(t.groups, c.param("groupIds"));
			for (String g : t.groups) {
				backend.area(FriendsGroupsArea.class).added(g, me.id, "GROUP_TASK", FriendsGroupsArea.card(2, "CREATE", t.id, desc, "", "创建了任务"));
			}
			setLabels(t, c.param("labelNames"));
			log(t, me, "创建了任务");
			out.put("task", json(t, me));
			return out;
		}
		case "/rest/task/upload-offline-tasks.json": {
			JSONArray list = new JSONArray(c.param("tasks", "[]"));
			JSONArray done = new JSONArray();
			JSONObject states = new JSONObject();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Task t = newTask(me, o.optString("description", ""), o.optString("clientTaskId", null));
				t.start = time(o.optString("startDate"), "yyyy-MM-dd");
				t.end = time(o.optString("endDate"), "yyyy-MM-dd");
				if (t.end > 0) {
					t.end += 24L * 3600 * 1000 - 60000; // end of that day
				}
				String leader = o.optString("leaderId", "");
				setMembers(t, me, leader + "," + o.optString("memberIds", ""));
				setIds(t.groups, o.optString("groupIds", ""));
				t.remindTime = remind(o.optString("remindTime"));
				log(t, me, "创建了任务");
				done.put(json(t, me));
				states.put(t.clientTaskId, new JSONObject().put("uploadState", "1"));
			}
			out.put("taskList", done);
			out.put("uploadStateMap", states);
			return out;
		}
		case "/rest/task/find-one-task-newversion.json":
			out.put("task", json(visible(c, me), me));
			return out;
		case "/rest/task/edit.json": {
			Task t = editable(c, me);
			String desc = c.param("description", "").trim();
			if (desc.isEmpty()) {
				throw new Refused("must-500001", "任务内容不能为空");
			}
			t.desc = desc;
			if (c.param("startDateNew") != null) {
				t.start = time(c.param("startDateNew"), "yyyy-MM-dd HH:mm:ss");
			}
			if (c.param("endDateNew") != null) {
				t.end = time(c.param("endDateNew"), "yyyy-MM-dd HH:mm:ss");
				if ("1".equals(c.param("isAllDay")) && t.end > 0) {
					t.end = time(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(t.end)), "yyyy-MM-dd")
							+ 24L * 3600 * 1000 - 60000; // an all-day task ends with its day
				}
			}
			if (c.param("memberIdSet") != null) {
				t.members.clear();
				setMembers(t, me, c.param("memberIdSet"));
			}
			if (c.param("groupIds") != null) {
				t.groups.clear();
				setIds(t.groups, c.param("groupIds"));
			}
			if (c.param("labelNames") != null) {
				t.labels.clear();
				setLabels(t, c.param("labelNames"));
			}
			if (c.param("remindTime") != null) {
				t.remindTime = remind(c.param("remindTime"));
			}
			if (c.param("urgent") != null) {
				t.urgent = "true".equals(c.param("urgent"));
			}
			if (c.param("evaluatorId") != null) {
				t.evaluatorId = c.param("evaluatorId").isEmpty() ? null : c.param("evaluatorId");
			}
			// pictureIds names the old pictures and files still listed; new pictures come as parts named by their path,
			// files, voices and videos by their title; coordinateStr holds every place still listed, so one taken off
			// (deleteTaskCoordinateId) is not among them
			if (c.param("pictureIds") != null) {
				t.attachments.retain(c.param("pictureIds"));
			}
			t.attachments.keepParts(backend, c, me.id, part -> part.contains("/"));
			t.attachments.link(backend, c);
			if (c.param("taskItemList") != null) {
				setItems(t, new JSONArray(c.param("taskItemList")));
			}
			log(t, me, "编辑了任务");
			out.put("task", json(t, me));
			return out;
		}
		case "/rest/task/update-urgent.json": {
			// 重要/普通 from a task row: the task's urgent state, kept for all who see it
			Task t = editable(c, me);
			t.urgent = "true".equals(c.param("urgent"));
			log(t, me, t.urgent ? "将任务设为重要" : "将任务设为普通");
			out.put("task", json(t, me));
			return out;
		}
		case "/rest/task/update-end-date-new.json": {
			// the detail's date picker posts the day at 00:00 ("" clears it and the start, undated as made with neither); the task ends with that day,
			// and one with no start then starts when it was made, as made with an end
			Task t = visible(c, me);
			if (!me.id.equals(t.creatorId) && !t.members.contains(me.id)) {
				throw new Refused("must-500004", "没有权限");
			}
			long day = time(c.param("endDate"), "yyyy-MM-dd");
			t.end = day > 0 ? day + 24L * 3600 * 1000 - 60000 : 0;
			t.start = day <= 0 ? 0 : t.start > 0 ? t.start : t.created;
			log(t, me, day > 0 ? "将截止日期改为" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(day))
					: "取消了截止日期");
			out.put("task", json(t, me));
			return out;
		}
		case "/rest/task/update-done-percent.json": {
			Task t = visible(c, me);
			if ("DONE".equals(t.status) || "NOT_APPRAISED".equals(t.status)) {
				throw new Refused("must-500003", "任务已完成");
			}
			// With an evaluator other than the one completing it, the task waits for the appraisal.
			t.status = t.evaluatorId != null && !t.evaluatorId.equals(me.id) ? "NOT_APPRAISED" : "DONE";
			committed(t, me);
			log(t, me, "完成了任务");
			out.put("task", json(t, me));
			return out;
		}
		case "/rest/task/comment-on-finally.json": {
			Task t = visible(c, me);
			if (!"NOT_APPRAISED".equals(t.status) && !"DONE".equals(t.status)) {
				committed(t, me); // finished and appraised at once
			}
			t.status = "DONE";
			t.evaluatorId = t.evaluatorId == null ? me.id : t.evaluatorId;
			t.evaluate = new JSONObject().put("evaluatedScore", c.param("score", "0"))
					.put("evaluatedText", c.param("comment", "")).put("evaluatedTimeStamp", System.currentTimeMillis());
			log(t, me, "评价了任务");
			out.put("task", json(t, me));
			return out;
		}
		case "/rest/task/restart.json":
		case "/rest/task/freeze.json": {
			Task t = editable(c, me);
			boolean restart = c.path.contains("restart");
			t.status = restart ? "READY" : "BLOCKED";
			t.evaluate = restart ? null : t.evaluate;
			log(t, me, restart ? "重启了任务" : "冻结了任务");
			out.put("task", json(t, me));
			return out;
		}
		case "/rest/task/delete-task.json": {
			Task t = editable(c, me);
			t.status = "DELETED";
			JSONObject line = line(me, "删除了任务");
			remind(people(t), null, notice("22", t, line), line.getString("id"));
			return out;
		}
		case "/rest/task/quit-task.json": {
			Task t = visible(c, me);
			t.members.remove(me.id);
			log(t, me, "退出了任务");
			return out;
		}
		case "/rest/task/get-log.json": {
			Task t = visible(c, me);
			JSONArray list = new JSONArray();
			for (int i = t.log.size() - 1; i >= 0; i--) {
				list.put(t.log.get(i));
			}
			out.put("logList", list);
			return out;
		}
		case "/rest/task/new-find-tasks.json": {
			String word = c.param("searchWord", "");
			JSONArray content = new JSONArray();
			for (Task t : mine(me)) {
				if (t.desc.contains(word)) {
					content.put(json(t, me));
				}
			}
			out.put("page", new JSONObject().put("content", content).put("hasMore", false));
			out.put("labelList", labelsJson());
			out.put("taskCount", new JSONObject().put("allCount", content.length()));
			out.put("topGroupList", new JSONArray());
			out.put("topLabelList", new JSONArray());
			return out;
		}
		case "/rest/task/find-by-end-date.json": {
			long from = time(c.param("start"), "yyyy/MM/dd");
			long to = time(c.param("end"), "yyyy/MM/dd") + 24L * 3600 * 1000;
			boolean noSet = "true".equals(c.param("noSet"));
			JSONArray content = new JSONArray();
			for (Task t : mine(me)) {
				boolean inRange = t.end >= from && t.end < to || t.start > 0 && t.start < to && t.end >= from;
				if (inRange || noSet && t.end == 0) {
					content.put(json(t, me));
				}
			}
			out.put("page", new JSONObject().put("content", content).put("hasMore", false));
			return out;
		}
		case "/rest/group/search/label-task-list.json":
			return out.put("list", new JSONArray(groupLabels(me, c.param("groupId", ""))));
		case "/rest/task/search-task.json": {
			String word = c.param("keyword", "");
			String groupId = c.param("groupId"), label = c.param("labelName");
			JSONArray content = new JSONArray();
			for (Task t : mine(me)) {
				if (t.desc.contains(word) && (groupId == null || t.groups.contains(groupId)) && (label == null || t.labels.contains(label))) {
					content.put(json(t, me));
				}
			}
			out.put("page", new JSONObject().put("content", content).put("hasMore", false));
			return out;
		}
		case "/rest/task/get-by-labelId.json": {
			String name = labelName(c.param("labelId"));
			JSONArray list = new JSONArray();
			for (Task t : mine(me)) {
				if (name != null && t.labels.contains(name)) {
					list.put(json(t, me));
				}
			}
			out.put("taskList", list);
			return out;
		}
		case "/rest/label/list.json":
			out.put("labelList", labelsJson());
			return out;
		case "/rest/task/setup-task-remind.json":
			visible(c, me).remindTime = remind(c.param("remindTime"));
			return out;
		case "/rest/task/comment.json": {
			Task t = visible(c.param("squareId", ""), me);
			String text = c.param("content", "").trim();
			if (text.isEmpty()) {
				throw new Refused("must-500005", "评论内容不能为空");
			}
			JSONObject cm = new JSONObject().put("id", t.id + "c" + (t.comments.size() + 1)).put("userId", me.id)
					.put("username", name(me.id)).put("userAvatarUrl", me.json.optString("avatar", "")).put("content", text)
					.put("dtstamp", String.valueOf(System.currentTimeMillis())).put("replies", new JSONArray());
			t.comments.add(cm);
			// a line of the task's dynamics; its comment id links the task messages to the comment's screen
			log(t, line(me, "评论了任务：" + text).put("commentId", cm.getString("id")));
			out.put("comment", cm);
			return out;
		}
		case "/rest/task/get-comment-by-id.json": {
			// the comment with its replies; the task's icon (its creator's avatar), sender and title beside it
			Task t = visible(c, me);
			out.put("content", comment(t, c.param("commentId")));
			out.put("icon", member(t.creatorId).optString("avatar", "")).put("sender", name(t.creatorId)).put("title", t.desc);
			return out;
		}
		case "/rest/task/reply.json": {
			Task t = visible(c, me);
			JSONObject cm = comment(t, c.param("cmntId"));
			String text = c.param("content", "").trim();
			if (text.isEmpty()) {
				throw new Refused("must-500005", "回复内容不能为空");
			}
			// it answers the comment's writer, or the writer of the reply it targets
			String to = cm.getString("userId");
			JSONArray replies = cm.getJSONArray("replies");
			for (int i = 0; i < replies.length(); i++) {
				if (replies.getJSONObject(i).getString("id").equals(c.param("target"))) {
					to = replies.getJSONObject(i).getString("senderId");
				}
			}
			JSONObject r = new JSONObject().put("id", "tr" + (nextId++)).put("cmntId", cm.getString("id")).put("content", text)
					.put("senderId", me.id).put("senderName", name(me.id)).put("senderAvatar", me.json.optString("avatar", ""))
					.put("receiverId", to).put("receiverName", name(to)).put("dtstamp", String.valueOf(System.currentTimeMillis()));
			if (c.param("target") != null) {
				r.put("target", c.param("target"));
			}
			replies.put(r);
			if (!to.equals(me.id)) {
				JSONObject line = line(me, "回复了评论：" + text).put("commentId", cm.getString("id")).put("replyId", r.getString("id"))
						.put("receiverId", to);
				t.notices.add(line);
				remind(Collections.singleton(to), null, notice("5", t, line), line.getString("id"));
			}
			out.put("id", r.getString("id"));
			return out;
		}
		case "/rest/task/delete-reply.json": {
			// only its writer deletes a reply
			Task t = visible(c, me);
			for (JSONObject cm : t.comments) {
				JSONArray replies = cm.getJSONArray("replies");
				for (int i = 0; i < replies.length(); i++) {
					if (replies.getJSONObject(i).getString("id").equals(c.param("replyId"))) {
						if (!me.id.equals(replies.getJSONObject(i).getString("senderId"))) {
							throw new Refused("must-500004", "没有权限");
						}
						replies.remove(i);
						return out;
					}
				}
			}
			throw new Refused("must-500007", "回复不存在");
		}
		case "/rest/task/task-list.json": {
			JSONArray content = new JSONArray();
			for (Task t : filtered(c, me)) {
				content.put(json(t, me));
			}
			out.put("page", new JSONObject().put("content", content).put("hasMore", false));
			return out;
		}
		case "/rest/task/task-screen-item.json": {
			Map<String, String> groups = new LinkedHashMap<>(), labels = new LinkedHashMap<>();
			Map<String, String> members = new LinkedHashMap<>(), creators = new LinkedHashMap<>();
			FriendsGroupsArea ga = backend.area(FriendsGroupsArea.class);
			// the choices of all the caller's tasks (of the group's, from a group), whatever the filter
			for (Task t : mine(me)) {
				if (c.param("groupId") != null && !t.groups.contains(c.param("groupId"))) {
					continue;
				}
				for (String g : t.groups) {
					FriendsGroupsArea.Group group = ga == null ? null : ga.group(g);
					groups.put(g, group == null ? g : group.name);
				}
				for (String l : t.labels) {
					labels.put(labelIds.get(l), l);
				}
				for (String m : t.members) {
					members.put(m, name(m));
				}
				creators.put(t.creatorId, name(t.creatorId));
			}
			out.put("topGroupList", idNames(groups)).put("topLabelList", idNames(labels));
			out.put("topMemberList", idNames(members)).put("topCreatorList", idNames(creators));
			return out;
		}
		case "/rest/label/get-my-label.json": {
			Map<String, Integer> amounts = new LinkedHashMap<>();
			for (Task t : mine(me)) {
				for (String l : t.labels) {
					amounts.put(l, amounts.containsKey(l) ? amounts.get(l) + 1 : 1);
				}
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> e : amounts.entrySet()) {
				list.put(new JSONObject().put("id", labelIds.get(e.getKey())).put("name", e.getKey()).put("amount", e.getValue()));
			}
			out.put("detail", new JSONArray().put(new JSONObject().put("groupName", "任务").put("labels", list)));
			return out;
		}
		case "/rest/label/detail.json": {
			// the caller's tasks carrying that label, as LabelDetailActivity reads them
			String name = labelName(c.param("labelId"));
			JSONArray detail = new JSONArray();
			for (Task t : mine(me)) {
				if (name != null && t.labels.contains(name)) {
					detail.put(new JSONObject().put("id", t.id).put("dataId", t.id).put("title", t.desc)
							.put("abstrt", name(t.creatorId)).put("uId", t.creatorId).put("uName", name(t.creatorId))
							.put("createTime", t.created));
				}
			}
			out.put("content", new JSONObject().put("labelId", c.param("labelId", "")).put("labelName", name == null ? "" : name)
					.put("module", "TASK").put("detail", detail));
			return out;
		}
		case "/rest/label/save-detail.json":
		case "/rest/label/delete.json": {
			// save-detail takes the label off the listed tasks, delete off every task of the caller
			String name = labelName(c.param("labelId"));
			Set<String> items = new LinkedHashSet<>(ids(c.param("deleteItemIds")));
			for (Task t : mine(me)) {
				if (name != null && (c.path.equals("/rest/label/delete.json") || items.contains(t.id)) && t.labels.remove(name)) {
					t.updated = System.currentTimeMillis();
				}
			}
			return out;
		}
		case "/rest/user/my-all-remindinfo.json": {
			JSONArray list = new JSONArray();
			for (Task t : mine(me)) {
				if (t.remindTime != null) {
					list.put(new JSONObject().put("uuid", t.id).put("businessKey", t.id).put("remindType", "TASK")
							.put("remindTime", Long.parseLong(t.remindTime)).put("title", t.desc)
							.put("taskTitle", t.desc).put("leaderName", name(t.creatorId))
							.put("businessTime", t.end));
				}
			}
			for (JSONObject r : backend.area(SquareArea.class).activityReminders(me.id)) {
				list.put(r);
			}
			out.put("remindInfoList", list);
			return out;
		}
		case "/rest/work-summary/add.json": {
			String content = c.param("content", "").trim();
			if (content.isEmpty()) {
				throw new Refused("must-600001", "总结内容不能为空");
			}
			JSONObject s = new JSONObject();
			long now = System.currentTimeMillis();
			s.put("uuid", "ws" + (nextId++));
			s.put("type", c.param("type", "DAY"));
			s.put("content", content);
			s.put("digest", content.length() > 50 ? content.substring(0, 50) : content);
			s.put("createTime", now);
			s.put("createUserid", me.id);
			s.put("userName", name(me.id));
			s.put("userAvatarUrl", me.json.optString("avatar", ""));
			s.put("receiverType", c.param("receiverType", ""));
			s.put("receiverIds", c.param("receiverIds", ""));
			s.put("clientId", c.param("clientId", ""));
			s.put("yearMonth", new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(new Date(now)));
			s.put("yearWeek", new SimpleDateFormat("yyyy年第w周", Locale.CHINA).format(new Date(now)));
			// 添加附件: pictures are sent under their path, files under their title
			Attachments attached = new Attachments();
			attached.keepParts(backend, c, me.id, part -> part.contains("/"));
			attached.link(backend, c);
			attached.putInto(s, "imageUrls").put("attachmentNumber", attached.count());
			summaries.add(s);
			out.put("content", s);
			return out;
		}
		case "/rest/work-summary/my-list.json": {
			JSONArray list = new JSONArray();
			for (int i = summaries.size() - 1; i >= 0; i--) {
				JSONObject s = summaries.get(i);
				if (me.id.equals(s.getString("createUserid")) && s.getString("type").equals(c.param("type", "DAY"))) {
					list.put(s);
				}
			}
			out.put("page", new JSONObject().put("content", list).put("hasMore", false));
			return out;
		}
		case "/rest/work-summary/subordinate-list.json":
		case "/rest/work-summary/direct-report-list.json":
		case "/rest/work-summary/group-already-report.json": {
			boolean group = c.path.contains("group");
			String format = "WEEK".equals(c.param("type")) ? "yyyyw" : "MONTH".equals(c.param("type")) ? "yyyyM" : "yyyyMMdd";
			JSONArray list = new JSONArray();
			for (int i = summaries.size() - 1; i >= 0; i--) {
				JSONObject s = summaries.get(i);
				String period = new SimpleDateFormat(format, Locale.getDefault()).format(new Date(s.getLong("createTime")));
				boolean toMe = group ? "GROUP".equals(s.getString("receiverType")) && ids(s.getString("receiverIds")).contains(c.param("groupId"))
						: "USER_LIST".equals(s.getString("receiverType")) && ids(s.getString("receiverIds")).contains(me.id);
				if (toMe && s.getString("type").equals(c.param("type", "DAY"))
						&& (c.param("timeString") == null || period.equals(c.param("timeString")))) {
					list.put(s);
				}
			}
			if (c.path.contains("subordinate")) {
				// the summaries sent to the caller in the period, and the groups whose summaries the caller follows
				out.put("reportToMeNumber", list.length());
				JSONArray followed = new JSONArray();
				for (FriendsGroupsArea.Group g : summaryGroups(me, c.param("type", "DAY"))) {
					if (concerns.contains(me.id + "|" + g.id + "|" + c.param("type", "DAY"))) {
						String period = c.param("timeString", new SimpleDateFormat(format, Locale.getDefault()).format(new Date()));
						followed.put(new JSONObject().put("uuid", g.id + "|" + c.param("type", "DAY") + "|" + period)
								.put("groupId", g.id).put("groupName", g.name));
					}
				}
				out.put("list", followed);
				return out;
			}
			out.put("page", new JSONObject().put("content", list).put("hasMore", false));
			return out;
		}
		case "/rest/work-summary/item-detail.json":
			out.put("content", summary(c.param("id")));
			return out;
		case "/rest/work-summary/comment.json": {
			JSONObject s = summary(c.param("wsId"));
			JSONObject cm = new JSONObject().put("id", "wc" + (nextId++)).put("userId", me.id)
					.put("username", name(me.id)).put("content", c.param("content", ""))
					.put("dtstamp", System.currentTimeMillis());
			list(comments, s.getString("uuid")).add(cm);
			out.put("comment", cm);
			return out;
		}
		case "/rest/work-summary/comment-list.json": {
			JSONArray list = new JSONArray();
			List<JSONObject> all = list(comments, summary(c.param("wsId")).getString("uuid"));
			for (int i = all.size() - 1; i >= 0; i--) {
				list.put(all.get(i));
			}
			out.put("page", new JSONObject().put("content", list).put("hasMore", false));
			return out;
		}
		case "/rest/work-summary/my-group-summary-list.json": {
			// the caller's groups with summaries of that type on, the name searched for; one page
			JSONArray list = new JSONArray();
			if (c.intParam("page", 1) <= 1) {
				for (FriendsGroupsArea.Group g : summaryGroups(me, c.param("type", "DAY"))) {
					if (g.name.contains(c.param("name", ""))) {
						list.put(summaryGroup(g, me, c.param("type", "DAY")));
					}
				}
			}
			out.put("result", new JSONObject().put("content", list).put("hasMore", false));
			return out;
		}
		case "/rest/work-summary/my-own-group-summary-list.json": {
			// the groups the caller manages, those with summaries of that type on first
			JSONArray on = new JSONArray(), off = new JSONArray();
			FriendsGroupsArea ga = backend.area(FriendsGroupsArea.class);
			for (FriendsGroupsArea.Group g : ga.groupsOf(me.id)) {
				if (manages(g, me)) {
					(summaryOn.contains(g.id + "|" + c.param("type", "DAY")) ? on : off).put(summaryGroup(g, me, c.param("type", "DAY")));
				}
			}
			out.put("EnableSummaryGroupList", on).put("UnableGroupSummaryList", off);
			return out;
		}
		case "/rest/work-summary/enable-summary.json":
		case "/rest/work-summary/close-summary.json": {
			FriendsGroupsArea.Group g = summaryGroup(c.param("groupId"), me);
			if (!manages(g, me)) {
				throw new Refused("must-600003", "没有权限");
			}
			String key = g.id + "|" + c.param("type", "DAY");
			if (c.path.contains("enable")) {
				summaryOn.add(key);
				concerns.add(me.id + "|" + key); // the one who turns them on reads them (the list shows it followed)
			} else {
				summaryOn.remove(key);
			}
			return out;
		}
		case "/rest/work-summary/add-summary-concern.json":
		case "/rest/work-summary/cancel-summary-concern.json": {
			String key = me.id + "|" + summaryGroup(c.param("groupId"), me).id + "|" + c.param("type", "DAY");
			if (c.path.contains("add")) {
				concerns.add(key);
			} else {
				concerns.remove(key);
			}
			return out;
		}
		case "/rest/remind/setup-report-remind.json": {
			String type = c.param("remindType", "DAILY").replace("DAILY", "DAY").replace("WEEKLY", "WEEK").replace("MONTHLY", "MONTH");
			String key = me.id + "|" + summaryGroup(c.param("businessKey"), me).id + "|" + type;
			if ("1".equals(c.param("isDel"))) {
				reportReminds.remove(key);
			} else {
				reportReminds.add(key);
			}
			return out;
		}
		case "/rest/work-summary/group-report-calendar-info.json": {
			// per period from beginTime to endTime (none later than now): how many members have sent no summary to the group
			String type = c.param("type", "DAY");
			FriendsGroupsArea.Group g = summaryGroup(c.param("groupId"), me);
			String format = periodFormat(type);
			SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
			String now = f.format(new Date());
			JSONArray list = new JSONArray();
			Date from = f.parse(c.param("beginTime", now)), to = f.parse(c.param("endTime", now));
			for (Date d = from; !d.after(to); d = new Date(d.getTime() + 24L * 3600 * 1000)) {
				String period = f.format(d);
				if (time(period, format) > time(now, format) || list.toString().contains("\"" + period + "\"")) {
					continue;
				}
				int missing = notReported(g, type, period).size();
				int size = g.members.size();
				list.put(new JSONObject().put("uuid", g.id + "|" + type + "|" + period)
						.put("DAY".equals(type) ? "yearMonthDay" : "WEEK".equals(type) ? "yearWeek" : "yearMonth", period)
						.put("invalidNumber", missing).put("ratio", (size == 0 ? 100 : (size - missing) * 100 / size) + "%"));
			}
			out.put("list", list);
			return out;
		}
		case "/rest/work-summary/group-not-report.json": {
			String[] id = c.param("groupReportId", "||").split("\\|", -1);
			FriendsGroupsArea.Group g = summaryGroup(id[0], me);
			List<String> missing = notReported(g, id.length > 1 ? id[1] : "DAY", id.length > 2 ? id[2] : "");
			int offset = c.intParam("offset", 0), limit = c.intParam("limit", 20);
			JSONArray list = new JSONArray();
			for (int i = offset; i < missing.size() && i < offset + limit; i++) {
				list.put(member(missing.get(i)));
			}
			out.put("list", new JSONObject().put("content", list).put("hasMore", offset + limit < missing.size()));
			return out;
		}
		case "/rest/work-summary/subordinate-report-list.json": {
			// one author's summaries of that type the caller received (to the caller or to one of the caller's groups)
			List<JSONObject> mine = new ArrayList<>();
			for (int i = summaries.size() - 1; i >= 0; i--) {
				JSONObject s = summaries.get(i);
				if (s.getString("createUserid").equals(c.param("subordinateId")) && s.getString("type").equals(c.param("type", "DAY"))
						&& received(s, me)) {
					mine.add(s);
				}
			}
			int offset = c.intParam("offset", 0), limit = c.intParam("limit", 20);
			JSONArray list = new JSONArray();
			for (int i = offset; i < mine.size() && i < offset + limit; i++) {
				list.put(mine.get(i));
			}
			out.put("page", new JSONObject().put("content", list).put("hasMore", offset + limit < mine.size()));
			return out;
		}
		case "/rest/work-summary/delete-comment.json": {
			for (List<JSONObject> list : comments.values()) {
				for (JSONObject cm : list) {
					if (cm.getString("id").equals(c.param("commentId"))) {
						if (!me.id.equals(cm.getString("userId"))) {
							throw new Refused("must-600004", "没有权限");
						}
						cm.put("isDeleted", 1).put("content", "该评论已删除");
						return out;
					}
				}
			}
			throw new Refused("must-600005", "评论不存在");
		}
		case "/histroy/all-task-message-new.json": {
			// the caller's task messages: the log lines others made on tasks the caller created or takes part in,
			// as the IM server's type 5 notices; the newest count of those before chatId
			List<JSONObject> lines = new ArrayList<>();
			Map<JSONObject, Task> taskOf = new LinkedHashMap<>();
			for (Task t : mine(me)) {
				List<JSONObject> all = new ArrayList<>(t.log);
				all.addAll(t.notices);
				for (JSONObject line : all) {
					boolean toMe = line.has("receiverId") ? me.id.equals(line.getString("receiverId"))
							: me.id.equals(t.creatorId) || t.members.contains(me.id);
					if (toMe && !me.id.equals(line.optString("userId"))
							&& (c.param("chatId") == null || line.getString("id").compareTo(c.param("chatId")) < 0)) {
						lines.add(line);
						taskOf.put(line, t);
					}
				}
			}
			lines.sort((a, b) -> b.optString("id").compareTo(a.optString("id")));
			JSONArray dialogs = new JSONArray();
			for (int i = 0; i < lines.size() && i < c.intParam("count", 20); i++) {
				JSONObject line = lines.get(i);
				String notice = notice("5", taskOf.get(line), line).toString();
				dialogs.put(new JSONObject().put("chat_id", line.getString("id")).put("readFlag", 1)
						.put("timeStamp", line.getLong("createdTimeStamp")).put("notify_text", java.net.URLEncoder.encode(notice, "UTF-8")));
			}
			out.put("result", new JSONObject().put("content", new JSONObject().put("dialogArray", dialogs)));
			return out;
		}
		case "/rest/task/get-detaillog.json": {
			// one line of the log of a task the caller can see
			for (Task t : mine(me)) {
				for (JSONObject line : t.log) {
					if (line.getString("id").equals(c.param("logId"))) {
						out.put("tasklog", line);
						return out;
					}
				}
			}
			throw new Refused("must-500006", "动态不存在");
		}
		default:
			throw new Refused("must-000404", "unknown path");
		}
	}

	/** The id of the task with this text, or null; lets a test open the task it created through a screen. */
	public synchronized String idOf(String desc) {
		for (Task t : tasks.values()) {
			if (t.desc.equals(desc)) {
				return t.id;
			}
		}
		return null;
	}

	// ---- helpers ----

	/** A task as a related item (CommonAddModel: id, title, createUserName, its creator's name), or null. */
	JSONObject relation(String id) throws Exception {
		Task t = tasks.get(id);
		return t == null ? null : new JSONObject().put("id", t.id).put("title", t.desc).put("createUserName", name(t.creatorId));
	}

	private Task newTask(AccountsArea.User me, String desc, String clientTaskId) {
		Task t = new Task();
		t.id = String.valueOf(nextId++);
		t.desc = desc;
		t.creatorId = me.id;
		t.clientTaskId = clientTaskId;
		t.created = t.updated = System.currentTimeMillis();
		tasks.put(t.id, t);
		return t;
	}

	/** The task's check items become those posted, in their order; one marked isDel 1 is dropped, a new one gets a uuid. */
	private static void setItems(Task t, JSONArray posted) throws Exception {
		t.items.clear();
		for (int i = 0; i < posted.length(); i++) {
			JSONObject item = posted.getJSONObject(i);
			if (item.optInt("isDel") != 1) {
				String uuid = item.optString("uuid", "");
				t.items.add(new JSONObject().put("uuid", uuid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : uuid)
						.put("itemName", item.optString("itemName")).put("itemStatus", item.optInt("itemStatus"))
						.put("orderCode", item.optInt("orderCode")).put("isDel", 0));
			}
		}
	}

	private void setMembers(Task t, AccountsArea.User me, String ids) {
		setIds(t.members, ids);
		if (t.members.isEmpty()) {
			t.members.add(me.id);
		}
	}

	private static void setIds(Set<String> into, String csv) {
		into.addAll(ids(csv));
	}

	private static List<String> ids(String csv) {
		List<String> list = new ArrayList<>();
		if (csv != null) {
			for (String s : csv.split(",")) {
				if (!s.trim().isEmpty() && !list.contains(s.trim())) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	private void setLabels(Task t, String names) {
		for (String name : ids(names)) {
			t.labels.add(name);
			if (!labelIds.containsKey(name)) {
				labelIds.put(name, "L" + (labelIds.size() + 1));
			}
		}
	}

	/** The labels of the user's tasks, as 我的标签 lists them. */
	public synchronized List<String> labelsOf(AccountsArea.User user) {
		Set<String> names = new LinkedHashSet<>();
		for (Task t : mine(user)) {
			names.addAll(t.labels);
		}
		return new ArrayList<>(names);
	}

	/** The label name of that id, or null. */
	private String labelName(String id) {
		for (Map.Entry<String, String> e : labelIds.entrySet()) {
			if (e.getValue().equals(id)) {
				return e.getKey();
			}
		}
		return null;
	}

	private JSONArray labelsJson() throws Exception {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> e : labelIds.entrySet()) {
			list.put(new JSONObject().put("id", e.getValue()).put("name", e.getKey()));
		}
		return list;
	}

	/**
	 * Writes a line in the task's log and pushes it, as a type 5 notice under the line's id, to the task's
	 * creator and members, the actor too (the app keeps its own copy read); a comment's line comes made, with its
	 * commentId, so that its notice carries it.
	 */
	private JSONObject log(Task t, AccountsArea.User me, String content) throws Exception {
		return log(t, line(me, content));
	}

	private JSONObject log(Task t, JSONObject line) throws Exception {
		t.updated = line.getLong("createdTimeStamp");
		t.log.add(line);
		remind(people(t), null, notice("5", t, line), line.getString("id"));
		return line;
	}

	/** The task's creator and members. */
	private static Set<String> people(Task t) {
		Set<String> people = new LinkedHashSet<>(t.members);
		people.add(t.creatorId);
		return people;
	}

	/**
	 * A line of the task as the IM server's notice of that type carries it (5 a task message, 22 a deleted
	 * task), as SocketHelper's insertTaskMessage and deleteTask and the task message history read it.
	 */
	private JSONObject notice(String type, Task t, JSONObject line) throws Exception {
		String content = line.getString("content");
		String dynamic = line.getString("userName") + " " + content;
		JSONObject message = new JSONObject().put("type", type).put("taskId", t.id).put("title", t.desc)
				.put("taskDynamic", dynamic).put("content", dynamic)
				.put("operateType", "创建了任务".equals(content) ? "CREATE" : "删除了任务".equals(content) ? "DELETE"
						: line.has("commentId") ? "COMMENT" : "UPDATE")
				.put("commentId", line.opt("commentId")).put("replyId", line.opt("replyId"))
				.put("members", String.join(",", people(t))).put("senderId", line.getString("userId"))
				.put("senderName", line.getString("userName")).put("timeStamp", line.getLong("createdTimeStamp"))
				.put("avatarUrl", member(t.creatorId).optString("avatar", "")).putOpt("clientId", t.clientTaskId);
		return new JSONObject().put("type", type).put("message", message);
	}

	private JSONObject line(AccountsArea.User me, String content) throws Exception {
		long now = System.currentTimeMillis();
		// ids as the IM server's message ids (the line is pushed under its id): the time made as yyyyMMddHHmmss, then
		// a zero-padded count, as the app reads a task message's time from its id and orders them by id as text
		return new JSONObject().put("id", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now))
				+ String.format(Locale.ROOT, "%06d", nextLog++)).put("userId", me.id)
				.put("userName", name(me.id)).put("content", content).put("createdTimeStamp", now)
				.put("createdDate", String.valueOf(now));
	}

	/** The task's comment of that id, or a refusal (the comment screens show the code's dialog). */
	private static JSONObject comment(Task t, String id) throws Refused {
		for (JSONObject cm : t.comments) {
			if (cm.optString("id").equals(id)) {
				return cm;
			}
		}
		throw new Refused("must-300016", "该评论已删除");
	}

	/** The id of the task's log line with this text, or null; lets a test open the line as a screen's Intent names it. */
	public synchronized String logIdOf(String desc, String content) {
		Task t = tasks.get(idOf(desc));
		for (JSONObject line : t == null ? new ArrayList<JSONObject>() : t.log) {
			if (line.optString("content").equals(content)) {
				return line.optString("id");
			}
		}
		return null;
	}

	/** The labels of the caller's tasks of groupId, each once (the group's task labels, for the search). */
	synchronized List<String> groupLabels(AccountsArea.User me, String groupId) {
		Set<String> out = new LinkedHashSet<>();
		for (Task t : groupTasks(me, groupId)) {
			out.addAll(t.labels);
		}
		return new ArrayList<>(out);
	}

	/** The caller's tasks made for groupId (the group's tasks, for a member). */
	synchronized List<Task> groupTasks(AccountsArea.User me, String groupId) {
		List<Task> out = new ArrayList<>();
		for (Task t : mine(me)) {
			if (t.groups.contains(groupId)) {
				out.add(t);
			}
		}
		return out;
	}

	/** The caller's tasks (of groupId, when given) carrying label (when given) whose text holds keyword, as the lists show them. */
	synchronized List<JSONObject> found(AccountsArea.User me, String groupId, String label, String keyword) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (Task t : mine(me)) {
			if ((groupId == null || t.groups.contains(groupId)) && (label == null || label.isEmpty() || t.labels.contains(label))
					&& (keyword == null || t.desc.contains(keyword))) {
				out.add(json(t, me));
			}
		}
		return out;
	}

	/** Tasks the caller created, takes part in, or that belong to one of the caller's groups. */
	private List<Task> mine(AccountsArea.User me) {
		List<Task> list = new ArrayList<>();
		for (Task t : tasks.values()) {
			if (!"DELETED".equals(t.status) && canSee(t, me)) {
				list.add(t);
			}
		}
		return list;
	}

	private boolean canSee(Task t, AccountsArea.User me) {
		if (me.id.equals(t.creatorId) || t.members.contains(me.id)) {
			return true;
		}
		FriendsGroupsArea groups = backend.area(FriendsGroupsArea.class);
		for (String g : t.groups) {
			FriendsGroupsArea.Group group = groups == null ? null : groups.group(g);
			if (group != null && group.members.contains(me.id)) {
				return true;
			}
		}
		return false;
	}

	private Task visible(Call c, AccountsArea.User me) throws Refused {
		return visible(c.param("taskId", ""), me);
	}

	private Task visible(String id, AccountsArea.User me) throws Refused {
		Task t = tasks.get(id);
		if (t == null || "DELETED".equals(t.status) || !canSee(t, me)) {
			throw new Refused("must-500002", "任务不存在或已删除");
		}
		return t;
	}

	/** Only the creator edits, freezes, restarts or deletes a task. */
	private Task editable(Call c, AccountsArea.User me) throws Refused {
		Task t = visible(c, me);
		if (!me.id.equals(t.creatorId)) {
			throw new Refused("must-500004", "没有权限");
		}
		return t;
	}

	private JSONObject summary(String id) throws Refused {
		for (JSONObject s : summaries) {
			if (s.optString("uuid").equals(id)) {
				return s;
			}
		}
		throw new Refused("must-600002", "总结不存在");
	}

	/** The caller's groups with summaries of the type on. */
	private List<FriendsGroupsArea.Group> summaryGroups(AccountsArea.User me, String type) {
		List<FriendsGroupsArea.Group> list = new ArrayList<>();
		for (FriendsGroupsArea.Group g : backend.area(FriendsGroupsArea.class).groupsOf(me.id)) {
			if (summaryOn.contains(g.id + "|" + type)) {
				list.add(g);
			}
		}
		return list;
	}

	/** A group of the caller's, or a refusal. */
	private FriendsGroupsArea.Group summaryGroup(String id, AccountsArea.User me) throws Refused {
		FriendsGroupsArea.Group g = backend.area(FriendsGroupsArea.class).group(id == null ? "" : id);
		if (g == null || g.deleted || !g.members.contains(me.id)) {
			throw new Refused("must-600006", "群组不存在");
		}
		return g;
	}

	private static boolean manages(FriendsGroupsArea.Group g, AccountsArea.User me) {
		return me.id.equals(g.creatorId) || g.admins.contains(me.id);
	}

	/** A group as the summary group lists read it, with the caller's follow and reminder flags for the type. */
	private JSONObject summaryGroup(FriendsGroupsArea.Group g, AccountsArea.User me, String type) throws Exception {
		String key = me.id + "|" + g.id + "|" + type;
		return new JSONObject().put("id", g.id).put("groupId", g.id).put("name", g.name).put("avatarUrl", "")
				.put("createTime", g.created).put("groupAdminUserIds", String.join(",", g.admins))
				.put("enable", summaryOn.contains(g.id + "|" + type) ? 1 : 0)
				.put("flag", concerns.contains(key) ? 1 : 0).put("remindFlag", reportReminds.contains(key) ? 1 : 0);
	}

	private static String periodFormat(String type) {
		return "WEEK".equals(type) ? "yyyyw" : "MONTH".equals(type) ? "yyyyM" : "yyyyMMdd";
	}

	/** The members of g who sent the group no summary of the type in the period. */
	private List<String> notReported(FriendsGroupsArea.Group g, String type, String period) throws Exception {
		List<String> missing = new ArrayList<>(g.members);
		SimpleDateFormat f = new SimpleDateFormat(periodFormat(type), Locale.getDefault());
		for (JSONObject s : summaries) {
			if ("GROUP".equals(s.getString("receiverType")) && ids(s.getString("receiverIds")).contains(g.id)
					&& s.getString("type").equals(type) && f.format(new Date(s.getLong("createTime"))).equals(period)) {
				missing.remove(s.getString("createUserid"));
			}
		}
		return missing;
	}

	/** Whether the summary was sent to the caller or to a group the caller is in. */
	private boolean received(JSONObject s, AccountsArea.User me) throws Exception {
		if ("GROUP".equals(s.getString("receiverType"))) {
			for (String id : ids(s.getString("receiverIds"))) {
				FriendsGroupsArea.Group g = backend.area(FriendsGroupsArea.class).group(id);
				if (g != null && g.members.contains(me.id)) {
					return true;
				}
			}
			return false;
		}
		return ids(s.getString("receiverIds")).contains(me.id);
	}

	private static List<JSONObject> list(Map<String, List<JSONObject>> map, String key) {
		List<JSONObject> l = map.get(key);
		if (l == null) {
			l = new ArrayList<>();
			map.put(key, l);
		}
		return l;
	}

	private String name(String id) {
		AccountsArea.User u = backend.area(AccountsArea.class).userById(id);
		return u == null ? "" : u.json.optString("name", u.account);
	}

	private JSONObject member(String id) throws Exception {
		AccountsArea.User u = backend.area(AccountsArea.class).userById(id);
		JSONObject o = new JSONObject().put("id", id).put("name", name(id));
		if (u != null) {
			o.put("avatar", u.json.optString("avatar", ""));
		}
		return o;
	}

	/** A reminder as the app reads it back (epoch millis) from the "yyyy-MM-dd HH:mm" it posts; "0" or none clears it. */
	private static String remind(String posted) {
		long at = time(posted, "yyyy-MM-dd HH:mm");
		return at > 0 ? String.valueOf(at) : null;
	}

	private static JSONArray idNames(Map<String, String> map) throws Exception {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> e : map.entrySet()) {
			list.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()));
		}
		return list;
	}

	/** Whether one of the posted ids is among values; no ids posted filters nothing. */
	private static boolean any(String csv, Collection<String> values) {
		for (String id : ids(csv)) {
			if (values.contains(id)) {
				return true;
			}
		}
		return csv == null || ids(csv).isEmpty();
	}

	/** The caller's tasks that match the task list filter (scope, state, dates, labels, people, groups), in its order. */
	private List<Task> filtered(Call c, AccountsArea.User me) {
		long day = 24L * 3600 * 1000;
		long to = c.param("endDate") == null ? Long.MAX_VALUE : time(c.param("endDate"), "yyyy-MM-dd") + day;
		long from = c.param("startDate") == null ? (to == Long.MAX_VALUE ? 0 : to - day) : time(c.param("startDate"), "yyyy-MM-dd");
		List<Task> list = new ArrayList<>();
		for (Task t : mine(me)) {
			String status = status(t);
			boolean done = "DONE".equals(status) || "NOT_APPRAISED".equals(status);
			List<String> labels = new ArrayList<>();
			for (String l : t.labels) {
				labels.add(labelIds.get(l));
			}
			boolean inDates = t.end >= from && t.end < to
					|| "true".equals(c.param("includeProceed")) && t.start < to && (t.end == 0 || t.end >= from);
			boolean state = "true".equals(c.param("includeOutOfDate")) ? "DELAY".equals(status)
					: "true".equals(c.param("notAppraised")) ? "NOT_APPRAISED".equals(status)
					: "true".equals(c.param("includeNoEndDate")) ? t.end == 0 && !done
					: "true".equals(c.param("excludeDone")) ? !done
					: !"true".equals(c.param("includeDone")) || done;
			if (state && (from == 0 && to == Long.MAX_VALUE || inDates)
					&& (c.param("groupId") == null || t.groups.contains(c.param("groupId")))
					&& (!"true".equals(c.param("asMember")) || t.members.contains(me.id))
					&& (!"true".equals(c.param("asCreator")) || me.id.equals(t.creatorId))
					&& any(c.param("labelIds"), labels) && any(c.param("memberIds"), t.members)
					&& any(c.param("creatorIds"), Collections.singleton(t.creatorId))
					&& any(c.param("groupIds"), t.groups)) {
				list.add(t);
			}
		}
		final String order = c.param("orderInfo", "1");
		list.sort((a, b) -> "3".equals(order) ? Long.compare(a.end, b.end)
				: "2".equals(order) ? Long.compare(b.created, a.created) : Long.compare(b.updated, a.updated));
		return list;
	}

	/** Who finished the task and when, as its commitInfo gives them while it is done. */
	private static void committed(Task t, AccountsArea.User me) {
		t.committerId = me.id;
		t.committed = System.currentTimeMillis();
	}

	/** The state the app shows: a task past its end that isn't done is delayed. */
	private static String status(Task t) {
		return "READY".equals(t.status) && t.end > 0 && t.end < System.currentTimeMillis() ? "DELAY" : t.status;
	}

	private static long time(String text, String format) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static JSONObject menu(String key, String name) throws Exception {
		return new JSONObject().put("menuKey", key).put("menuName", name);
	}

	/** The task as the app's TaskModel and ScheduleModel parse it, with the caller's menus. */
	private JSONObject json(Task t, AccountsArea.User me) throws Exception {
		String status = status(t);
		boolean done = "DONE".equals(status) || "NOT_APPRAISED".equals(status);
		boolean owner = me.id.equals(t.creatorId);
		JSONObject o = new JSONObject();
		o.put("id", t.id);
		o.put("title", t.desc);
		o.put("desc", t.desc);
		o.put("status", status);
		o.put("statusDetails", done ? "已完成" : "DELAY".equals(status) ? "已延期" : "BLOCKED".equals(status) ? "已冻结" : "进行中");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		o.put("createDate", day.format(new Date(t.created)));
		o.put("startDate", t.start > 0 ? day.format(new Date(t.start)) : "");
		o.put("endDate", t.end > 0 ? day.format(new Date(t.end)) : "");
		o.put("createdTimeStamp", t.created);
		o.put("startTimeStamp", t.start);
		o.put("endTimeStamp", t.end);
		o.put("endDateStamp", t.end);
		o.put("lastUpdateTimeStamp", t.updated);
		o.put("creator", member(t.creatorId));
		String leader = t.members.isEmpty() ? t.creatorId : t.members.iterator().next();
		o.put("leader", member(leader));
		o.put("leaderId", leader);
		JSONArray members = new JSONArray();
		JSONArray memberIds = new JSONArray();
		for (String id : t.members) {
			members.put(member(id));
			memberIds.put(id);
		}
		o.put("memberList", members);
		o.put("memberIdSet", memberIds);
		JSONArray groups = new JSONArray();
		FriendsGroupsArea ga = backend.area(FriendsGroupsArea.class);
		for (String g : t.groups) {
			FriendsGroupsArea.Group group = ga == null ? null : ga.group(g);
			groups.put(new JSONObject().put("id", g).put("name", group == null ? g : group.name));
		}
		o.put("groupList", groups);
		JSONArray labels = new JSONArray();
		for (String l : t.labels) {
			labels.put(new JSONObject().put("id", labelIds.get(l)).put("name", l));
		}
		o.put("labelList", labels);
		if (t.clientTaskId != null) {
			o.put("clientTaskId", t.clientTaskId);
		}
		if (t.remindTime != null) {
			o.put("remindTime", t.remindTime);
		}
		if (t.evaluatorId != null) {
			o.put("evaluatorId", t.evaluatorId);
			JSONObject evaluate = t.evaluate == null ? new JSONObject() : new JSONObject(t.evaluate.toString());
			o.put("evaluateInfo", evaluate.put("evaluator", member(t.evaluatorId)));
		}
		if (done && t.committerId != null) {
			// TaskModel reads commitInfo, a list parsed straight into ScheduleModel its committedDt
			o.put("commitInfo", new JSONObject().put("committedTimeStamp", t.committed).put("committedUser", member(t.committerId)));
			o.put("committedDt", t.committed);
		}
		o.put("urgent", t.urgent);
		t.attachments.putInto(o, "pictureList").put("taskItemList", new JSONArray(t.items));
		o.put("comentCnt", t.comments.size());
		// The list row's one action button shows the last of comment, edit, restart and appraise.
		// 重启 is the row's only (menus3): the detail's menu (menus1) has no restart.
		JSONArray menus = new JSONArray().put(menu("COMMENT", "讨论"));
		JSONArray shortcuts = new JSONArray().put(menu("COMMENT", "讨论"));
		if (done) {
			if (owner) {
				shortcuts.put(menu("RETURN", "重启"));
			}
			if ("NOT_APPRAISED".equals(status) && me.id.equals(t.evaluatorId)) {
				menus.put(menu("APPRAISE", "评价"));
				shortcuts.put(menu("APPRAISE", "评价"));
			}
		} else if ("BLOCKED".equals(status)) {
			if (owner) {
				menus.put(menu("TOTASK", "激活"));
			}
		} else {
			menus.put(menu("FINISH", "完成"));
			shortcuts.put(menu("FINISH", "完成"));
			if (owner) {
				menus.put(menu("EDIT", "编辑"));
				menus.put(menu("TODRAFT", "放入待激活"));
				// the rows' 重要/普通 toggle (the detail's menu has none)
				shortcuts.put(t.urgent ? menu("COMMON", "普通") : menu("URGENT", "重要"));
				shortcuts.put(menu("EDIT", "编辑"));
			} else {
				menus.put(menu("EXIT", "退出"));
			}
		}
		if (owner) {
			menus.put(menu("DELETE", "删除"));
			shortcuts.put(menu("DELETE", "删除"));
		}
		o.put("menus1", menus);
		o.put("menus2", new JSONArray());
		o.put("menus3", shortcuts);
		return o;
	}
}
