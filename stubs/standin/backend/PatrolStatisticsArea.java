package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend: the patrol and visit statistics (terminal coverage, staff, department summary, a day's paths and
 * their map, the staff at one terminal, one member's terminals), counted from the field sign-ins and terminals
 * {@link AttendanceArea} keeps, by department (the company's organisation as {@link CompanyCrmArea} holds it),
 * person and day. Only the company asked for (comUuid, else the caller's default company) is counted, and only
 * for its members. Nothing is kept here.
 */
public class PatrolStatisticsArea extends Area {

	private static final String REPORT = "/rest/terminalreport/";
	private static final int PAGE = 20;

	@Override
	public String[] paths() {
		return new String[] { REPORT + "my-org-screen.json", REPORT + "terminal-patrol-cover.json",
				REPORT + "personnel-patrol.json", REPORT + "organization-summary.json", REPORT + "patrol-path.json",
				REPORT + "visit-path.json", REPORT + "patrol-path-map.json", REPORT + "visit-path-map.json",
				REPORT + "personnel-terminal-patrol-num.json", REPORT + "personnel-terminal-visit-num.json",
				"/rest/basedata/sale-detail-all-item.json" };
	}

	/** What one call counts: the company's units, members and terminals, and its records of one kind that pass the filters. */
	private class Scope {
		final Call call;
		final String company;
		final List<JSONObject> orgs = new ArrayList<>();
		/** members by user id (name, avatarUrl, department, orgId), those of the unit asked for (orgId) */
		final Map<String, JSONObject> members = new LinkedHashMap<>();
		/** the company's terminals that pass the grade, mark and terminal filters */
		final Map<String, JSONObject> terminals = new LinkedHashMap<>();
		/** the members' records of the kind in the dates */
		final List<JSONObject> records = new ArrayList<>();

		Scope(AccountsArea.User user, Call call, int kind, String from, String to) throws Exception {
			this.call = call;
			company = call.param("comUuid", user.json.optString("companyId"));
			JSONObject organisation = backend.area(CompanyCrmArea.class).organisation(company);
			JSONArray all = organisation == null ? new JSONArray() : organisation.getJSONArray("members");
			boolean member = false;
			for (int i = 0; i < all.length(); i++) {
				member |= all.getJSONObject(i).optString("userId").equals(user.id);
			}
			if (!member) {
				throw new Refused("must-300002", "没有权限");
			}
			for (int i = 0; i < organisation.getJSONArray("orgList").length(); i++) {
				orgs.add(organisation.getJSONArray("orgList").getJSONObject(i));
			}
			Set<String> units = call.param("orgId", "").isEmpty() ? null : within(call.param("orgId"));
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (units == null || units.contains(m.optString("orgId"))) {
					members.put(m.optString("userId"), m);
				}
			}
			String grades = "," + call.param("grade", "") + ",", marks = call.param("terminalType", "");
			AttendanceArea attendance = backend.area(AttendanceArea.class);
			for (JSONObject t : attendance.terminals()) {
				if (t.optString("companyId").equals(company) && t.optInt("state") != 3
						&& (grades.equals(",,") || grades.contains("," + t.optString("grade") + ",")) && marked(t, marks)
						&& call.param("terminalId", t.optString("uuid")).equals(t.optString("uuid"))) {
					terminals.put(t.optString("uuid"), t);
				}
			}
			for (JSONObject r : attendance.fieldSignIns()) {
				String day = day(r);
				if (r.optInt("operateType") == kind && company.equals(r.optString("companyId"))
						&& members.containsKey(r.optString("createUserid")) && terminals.containsKey(r.optString("customersId"))
						&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
					records.add(r);
				}
			}
		}

		/** The unit and the units under it. */
		Set<String> within(String orgId) {
			Set<String> units = new LinkedHashSet<>();
			units.add(orgId);
			for (boolean grew = true; grew;) {
				grew = false;
				for (JSONObject o : orgs) {
					if (units.contains(o.optString("parentID"))) {
						grew |= units.add(o.optString("id"));
					}
				}
			}
			return units;
		}

		JSONObject org(String id) {
			for (JSONObject o : orgs) {
				if (o.optString("id").equals(id)) {
					return o;
				}
			}
			return null;
		}

		/** The terminals in the charge of these members (the creator is the one in charge). */
		Set<String> inCharge(Set<String> userIds) {
			Set<String> ids = new LinkedHashSet<>();
			for (JSONObject t : terminals.values()) {
				if (userIds.contains(t.optString("createUserid"))) {
					ids.add(t.optString("uuid"));
				}
			}
			return ids;
		}

		/** A member row's name, picture, department and job title as the statistics rows read them. */
		JSONObject person(String userId) throws Exception {
			JSONObject m = members.get(userId);
			return new JSONObject().put("id", userId).put("userId", userId).put("name", m.optString("name"))
					.put("userName", m.optString("name")).put("avatarUrl", m.optString("avatarUrl"))
					.put("department", m.optString("department")).put("treeName", m.optString("department"))
					.put("centerOrgId", m.optString("orgId")).put("jobTitle", "");
		}
	}

	@Override
	public JSONObject handle(Call call) throws Exception {
		AccountsArea.User user = caller(call);
		JSONObject out = new JSONObject();
		String from = call.param("startDate", ""), to = call.param("endDate", "");
		switch (call.path.substring(call.path.lastIndexOf('/') + 1)) {
		case "my-org-screen.json":
			// no app screen gives a member a job title: the job title filter has none to offer
			return out.put("orgList", new JSONArray(new Scope(user, call, 0, from, to).orgs)).put("station", new JSONObject());
		case "terminal-patrol-cover.json":
			return out.put("page", page(cover(new Scope(user, call, kind(call), from, to)), call, "pageNumber"));
		case "personnel-patrol.json":
			return out.put("page", page(staff(new Scope(user, call, kind(call), from, to)), call, "pageNumber"));
		case "organization-summary.json":
			return out.put("page", page(units(new Scope(user, call, kind(call), from, to)), call, "pageNumber"));
		case "patrol-path.json":
		case "visit-path.json":
			return out.put("page", page(paths(new Scope(user, call, call.path.contains("visit") ? 3 : 4, from, to)), call,
					"pageNumber"));
		case "patrol-path-map.json":
		case "visit-path-map.json": {
			String day = from.isEmpty() ? today() : from;
			return out.put("result", route(new Scope(user, call, call.path.contains("visit") ? 3 : 4, day, day)));
		}
		case "personnel-terminal-patrol-num.json":
		case "personnel-terminal-visit-num.json":
			return out.put("page", page(atTerminal(new Scope(user, call, call.path.contains("visit") ? 3 : 4, from, to)),
					call, "pageNumber"));
		default: // sale-detail-all-item: one member's terminals
			return out.put("result", page(terminalsOf(new Scope(user, call, kind(call), from, to), user), call, "pageNum"));
		}
	}

	/** Terminal coverage: each terminal with how many times and by how many members it was patrolled (or visited). */
	private List<JSONObject> cover(Scope s) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : s.terminals.values()) {
			int times = 0;
			Set<String> people = new LinkedHashSet<>();
			for (JSONObject r : s.records) {
				if (r.optString("customersId").equals(t.optString("uuid"))) {
					times++;
					people.add(r.optString("createUserid"));
				}
			}
			JSONObject m = s.members.get(t.optString("createUserid"));
			if (!s.call.param("orgId", "").isEmpty() && m == null) {
				continue; // a unit's coverage: the terminals its members are in charge of
			}
			rows.add(new JSONObject().put("uuid", t.optString("uuid")).put("name", t.optString("name"))
					.put("treeName", m == null ? "" : m.optString("department")).put("grade", t.optString("grade"))
					.put("patrolNum", times).put("patrolUserNum", people.size()));
		}
		return sorted(rows, s.call, "puNumOrder", "patrolUserNum");
	}

	/** Staff: each member with the terminals in their charge, the terminals they patrolled and how often. */
	private List<JSONObject> staff(Scope s) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (String userId : s.members.keySet()) {
			if (!s.call.param("targetId", userId).equals(userId)) {
				continue;
			}
			rows.add(count(s, userId).put("manageTerminalNum", s.inCharge(Collections.singleton(userId)).size()));
		}
		return sorted(rows, s.call, "tn_order", "terminalNum");
	}

	/** A day's paths: each member who patrolled (or visited), with the terminals and times. */
	private List<JSONObject> paths(Scope s) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (String userId : s.members.keySet()) {
			JSONObject row = count(s, userId);
			if (row.optInt("patrolNum") > 0 && s.call.param("targetUserId", userId).equals(userId)) {
				rows.add(row);
			}
		}
		return sorted(rows, s.call, null, null);
	}

	/** A member's row: the terminals they patrolled and how often. */
	private static JSONObject count(Scope s, String userId) throws Exception {
		int times = 0;
		Set<String> terminals = new LinkedHashSet<>();
		for (JSONObject r : s.records) {
			if (r.optString("createUserid").equals(userId)) {
				times++;
				terminals.add(r.optString("customersId"));
			}
		}
		return s.person(userId).put("patrolNum", times).put("terminalNum", terminals.size());
	}

	/**
	 * Department summary: by office (summaryType 1: the units with none under them) or by branch (0: the top units),
	 * each with its members (its own and those of the units under it), the terminals they patrolled, those in their
	 * charge they did not, and how often.
	 */
	private List<JSONObject> units(Scope s) throws Exception {
		boolean offices = s.call.intParam("summaryType", 1) == 1;
		Set<String> asked = s.call.param("orgId", "").isEmpty() ? null : s.within(s.call.param("orgId"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : s.orgs) {
			String id = o.optString("id");
			if ((asked != null && !asked.contains(id)) || (offices ? s.within(id).size() > 1 : !o.optString("parentID").isEmpty())) {
				continue;
			}
			Set<String> units = s.within(id), people = new LinkedHashSet<>(), patrolled = new LinkedHashSet<>();
			for (JSONObject m : s.members.values()) {
				if (units.contains(m.optString("orgId"))) {
					people.add(m.optString("userId"));
				}
			}
			int times = 0;
			for (JSONObject r : s.records) {
				if (people.contains(r.optString("createUserid"))) {
					times++;
					patrolled.add(r.optString("customersId"));
				}
			}
			Set<String> unpatrolled = s.inCharge(people);
			unpatrolled.removeAll(patrolled);
			JSONObject parent = s.org(o.optString("parentID"));
			rows.add(new JSONObject().put("centerOrgId", id).put("curentOrgName", o.optString("name"))
					.put("parentOrgName", parent == null ? "" : parent.optString("name")).put("empNum", people.size())
					.put("patrolNum", times).put("patrolTerminalNum", patrolled.size())
					.put("unPatrolTerminalNum", unpatrolled.size()));
		}
		// chooseOrder 0 orders by the terminals not patrolled, in the order pn_order gives
		return s.call.intParam("chooseOrder", 1) == 0 ? sorted(rows, s.call, "pn_order", "unPatrolTerminalNum")
				: sorted(rows, s.call, null, null);
	}

	/** One member's day (targetUserId), oldest first: where each patrol (or visit) was made, at which terminal. */
	private JSONArray route(Scope s) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject r : s.records) {
			if (r.optString("createUserid").equals(s.call.param("targetUserId", ""))) {
				mine.add(r);
			}
		}
		mine.sort(Comparator.comparingLong(PatrolStatisticsArea::time));
		JSONArray points = new JSONArray();
		for (JSONObject r : mine) {
			JSONObject t = s.terminals.get(r.optString("customersId"));
			JSONArray medias = r.optJSONArray("associatedMedias");
			points.put(new JSONObject().put("saleDailyBehaviorDetailId", r.optString("uuid"))
					.put("terminalId", t.optString("uuid")).put("terminalName", t.optString("name"))
					.put("terminalPointX", t.optDouble("pointX", 0)).put("terminalPointY", t.optDouble("pointY", 0))
					.put("patrolPointX", r.optDouble("addressX", 0)).put("patrolPointY", r.optDouble("addressY", 0))
					.put("locationName", r.optString("locationName", r.optString("addressDescription")))
					.put("startTime", time(r)).put("remark", r.optString("remark")).put("distance", r.optInt("distance"))
					.put("mediaList", medias == null ? new JSONArray() : medias));
		}
		return points;
	}

	/** The members who patrolled (or visited) the terminal asked for (terminalId), each with how often. */
	private List<JSONObject> atTerminal(Scope s) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (String userId : s.members.keySet()) {
			JSONObject row = count(s, userId);
			if (row.optInt("patrolNum") > 0) {
				rows.add(row.put("terminalUuid", s.call.param("terminalId", "")));
			}
		}
		return sorted(rows, s.call, null, null);
	}

	/**
	 * One member's terminals (otherUserId, targetUserId or targetId, else the caller's), each with how often they patrolled
	 * (or visited) it.
	 */
	private List<JSONObject> terminalsOf(Scope s, AccountsArea.User user) throws Exception {
		String who = s.call.param("otherUserId", s.call.param("targetUserId", s.call.param("targetId", user.id)));
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		for (JSONObject r : s.records) {
			if (r.optString("createUserid").equals(who)) {
				JSONObject t = s.terminals.get(r.optString("customersId"));
				JSONObject row = rows.computeIfAbsent(t.optString("uuid"), k -> new JSONObject());
				row.put("terminalUuid", t.optString("uuid")).put("terminalName", t.optString("name"))
						.put("userId", who).put("patrolNum", row.optInt("patrolNum") + 1);
			}
		}
		return sorted(new ArrayList<>(rows.values()), s.call, null, null);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The rows ordered by the count the screen asked for: by key (1 most first, 0 fewest first) when it is posted, else by
	 * the patrol count in the order pn_order gives (most first by default).
	 */
	private static List<JSONObject> sorted(List<JSONObject> rows, Call call, String key, String field) {
		boolean byKey = key != null && call.param(key) != null;
		String f = byKey ? field : "patrolNum";
		boolean most = call.intParam(byKey ? key : "pn_order", 1) == 1;
		rows.sort((a, b) -> most ? Integer.compare(b.optInt(f), a.optInt(f)) : Integer.compare(a.optInt(f), b.optInt(f)));
		return rows;
	}

	/** A page of 20 rows: the page number posted under pageKey, from 1. */
	private static JSONObject page(List<JSONObject> rows, Call call, String pageKey) throws Exception {
		int from = Math.min(rows.size(), (Math.max(1, call.intParam(pageKey, 1)) - 1) * PAGE);
		int to = Math.min(rows.size(), from + PAGE);
		return new JSONObject().put("hasMore", to < rows.size()).put("resultList", new JSONArray(rows.subList(from, to)));
	}

	/** Patrols (4, the screens' default) or visits (3). */
	private static int kind(Call call) {
		return call.intParam("behaviorType", 4);
	}

	/** The terminal marks asked for (YB sample, YC compensation, CC long sales, JC promotion): a terminal with any of them. */
	private static boolean marked(JSONObject t, String marks) {
		if (marks.isEmpty()) {
			return true;
		}
		String[][] flags = { { "YB", "sampleFlag" }, { "YC", "isCompensation" }, { "CC", "longSales" }, { "JC", "promoteFlag" } };
		for (String[] f : flags) {
			if (("," + marks + ",").contains("," + f[0] + ",") && t.optInt(f[1]) == 1) {
				return true;
			}
		}
		return false;
	}

	/** When a record was made, in milliseconds. */
	private static long time(JSONObject r) {
		long t = r.optLong("operateBeginTime", 0);
		if (t == 0) {
			t = r.optLong("createTime");
		}
		return t < 100000000000L ? t * 1000 : t;
	}

	private static String day(JSONObject r) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date(time(r)));
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date());
	}
}
