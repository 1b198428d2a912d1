package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in backend: server time, attendance (the user's shift and sign-in addresses,
 * clock-in/out with its result worked out from the shift times and the distance to the address,
 * today's and all my records, work reminders, a department's organisation as the company area
 * holds it, its daily statistics, records, exceptions and month ranks), field sign-in uploads and
 * the visit and patrol lists made from them (a user deletes his own), terminals (and those near a point; stopped by
 * their creator), their contacts, dynamic and records' detail, photo reports,
 * promoter reports, sales/inventory reports and the sales statistics built from them; the pictures of
 * photo reports and patrols, uploaded by break-point upload (their bytes kept by {@link CompanyCrmArea}),
 * joined to them and served under {@link #PICTURE}, and their cancel (取消 in 上传中).
 * All state is in memory. What an administrator sets up on the real server (a user's shift and
 * sign-in address, the report and product types and the activities of a company) has no app screen; a test sets it
 * through {@link #assign}, {@link #addReportType}, {@link #addProduct} and {@link #addActivity}. Every answer is computed
 * from those settings and what the app posted before.
 */
public class AttendanceArea extends Area {

	/** A user's attendance settings: department, one shift, one sign-in address. */
	public static class Assignment {
		public String userId, orgId, orgName, shiftUuid = uuid(), shiftName, workStartTime, workEndTime,
				earliestTime = "000000";
		public String addressUuid = uuid(), addressName;
		public double lat, lon;
		public int validRange;
		/** 1: the sign-in address range is checked; 3: no position check */
		public int attendanceType = 1;
	}

	private final Map<String, Assignment> assignments = new LinkedHashMap<>();
	/** attendance records (clock-in 1 / clock-out 88), as AttendanceModel plus userId and doSignDate */
	private final List<JSONObject> signs = new ArrayList<>();
	/** field sign-in records (WORK_LOG contents) */
	private final List<JSONObject> workLogs = new ArrayList<>();
	private final Map<String, JSONObject> terminals = new LinkedHashMap<>();
	/** report types by type code (TERMINAL_IMAGE, SALES_MEMBER) */
	private final Map<String, List<JSONObject>> reportTypes = new LinkedHashMap<>();
	private final List<JSONObject> products = new ArrayList<>();
	private final List<JSONObject> photoReports = new ArrayList<>();
	private final List<JSONObject> dataReports = new ArrayList<>();
	/** sales quantity / inventory reports: one row per product line */
	private final List<JSONObject> saleLines = new ArrayList<>();
	/** each user's work reminder (uuid, goWorkTime, offWorkTime, dayOfWeek) */
	private final Map<String, JSONObject> reminders = new LinkedHashMap<>();
	/** terminal contacts (TerminalContactModel plus terminalId), added from a terminal's detail */
	private final List<JSONObject> contacts = new ArrayList<>();
	/** each company's activities (uuid, name) a patrol can take part in */
	private final Map<String, List<JSONObject>> activities = new LinkedHashMap<>();
	/** Pictures of photo reports and patrols: an uploaded media's bytes under its media id. */
	private static final String PICTURE = "/rest/terminal/picture/";

	@Override
	public String[] paths() {
		return new String[] {
				// a terminal's stop, contacts and records (dynamic, one record), activities, supervisions, cancelled
				// uploads and deleted field sign-ins
				"/rest/terminal/stop-terminalinfo.json", "/rest/terminal/business-dynamic.json",
				"/rest/basedata/all-getbehaviordetail.json", "/rest/terminal/add-terminalinfo-contacts.json",
				"/rest/terminal/update-terminalinfo-contacts.json", "/rest/terminal/delete-terminalinfo-contacts.json",
				"/rest/terminal/list-activity.json", "/rest/tsupload/all-supervision-data.json",
				"/rest/upload/update-upload-status.json", "/rest/terminal/update-upload-status.json",
				"/rest/basedata/delete-saledetail-byuuid.json",
				"/rest/basedata/get-system-time.json", "/rest/attendace/get-user-attendance.json",
				"/rest/worksign/sign.json", "/rest/attendace/get-my-attendance-detail.json",
				"/rest/attendace/get-attendance-statistics.json", "/rest/upload/business-json.json",
				"/rest/terminal/add-terminalinfo.json", "/rest/terminal/my-terminalinfo.json",
				"/rest/terminal/my-terminalinfo-by-area.json", "/rest/terminal/get-image-type.json",
				"/rest/terminal/get-terminalinfo-detail.json", "/rest/terminal/update-terminalinfo.json",
				"/rest/terminal/upload-image-data.json", "/rest/terminal/my-image-upload-list.json",
				"/rest/terminal/get-upload-dataType.json", "/rest/terminal/terminal-upload-data.json",
				"/rest/terminal/my-data-upload-list.json", "/rest/terminal/company-productinfo.json",
				"/rest/terminal/upload-product-data.json", "/rest/terminalreport/sale/*",
				"/rest/remind/get-work-remind.json", "/rest/remind/setup-work-remind.json", "/rest/remind/delete-remind.json",
				"/rest/attendace/get-myall-attendance-detail.json", "/rest/company/get-company-or-myownerorg-majorposition.json",
				"/rest/attendace/get-subordinate-attdence-all.json", "/rest/attendace/get-subordinate-attdence-without-normal.json",
				"/rest/attendace/get-rank-by-day.json", "/rest/attendace/get-rank-by-workduration.json",
				"/rest/terminal/image-upload-by-id.json", "/rest/terminal/my-data-by-id.json",
				"/rest/basedata/sale-detail-all.json", "/rest/basedata/all-getsaledetailall-new.json",
				"/rest/terminalreport/count-region-terminal.json", "/rest/terminal/add-upload-image-mediaIds.json",
				"/rest/upload/union-business-json-mediaIds-new.json", PICTURE + "*" };
	}

	// ---------------------------------------------------------------- settings a test makes

	/** Gives the user a department, a shift (times as HHmmss) and one sign-in address. */
	public synchronized Assignment assign(String userId, String orgId, String orgName, String shiftName,
			String workStartTime, String workEndTime, String addressName, double lat, double lon, int validRange) {
		Assignment a = new Assignment();
		a.userId = userId;
		a.orgId = orgId;
		a.orgName = orgName;
		a.shiftName = shiftName;
		a.workStartTime = workStartTime;
		a.workEndTime = workEndTime;
		a.addressName = addressName;
		a.lat = lat;
		a.lon = lon;
		a.validRange = validRange;
		assignments.put(userId, a);
		return a;
	}

	/** Adds a report type (typeCode TERMINAL_IMAGE for photos, SALES_MEMBER for promoters); returns its uuid. */
	public synchronized String addReportType(String typeCode, String name) throws Exception {
		JSONObject t = new JSONObject().put("uuid", uuid()).put("name", name).put("typeCode", typeCode)
				.put("detailedCode", typeCode + "_" + name).put("isDel", 0);
		list(reportTypes, typeCode).add(t);
		return t.getString("uuid");
	}

	/** Adds a product that sales and inventory reports count; returns its uuid. */
	public synchronized String addProduct(String name) throws Exception {
		JSONObject p = new JSONObject().put("uuid", uuid()).put("name", name).put("abbreviation", name).put("isDel", 0);
		products.add(p);
		return p.getString("uuid");
	}

	/** A terminal as add-terminalinfo stores it, in use at once (state 2): nothing in the app activates one. */
	private JSONObject addTerminal(String companyId, String userId, String name, String address,
			double pointX, double pointY) throws Exception {
		JSONObject t = new JSONObject().put("uuid", uuid()).put("companyId", companyId).put("createUserid", userId)
				.put("name", name).put("address", address).put("addressTitle", address).put("pointX", pointX)
				.put("pointY", pointY).put("state", 2).put("validScope", 500).put("terminalType", 0);
		terminals.put(t.getString("uuid"), t);
		return t;
	}

	/** Adds an activity of the company that a patrol can take part in (参与活动); returns its uuid. */
	public synchronized String addActivity(String companyId, String name) throws Exception {
		JSONObject a = new JSONObject().put("uuid", uuid()).put("companyId", companyId).put("name", name).put("status", 1);
		list(activities, companyId).add(a);
		return a.getString("uuid");
	}

	/** The attendance records stored so far (clock-in/out), newest last. */
	public synchronized List<JSONObject> signs() {
		return new ArrayList<>(signs);
	}

	/** The photo reports uploaded so far. */
	public synchronized List<JSONObject> photoReports() {
		return new ArrayList<>(photoReports);
	}

	/** The field sign-ins (visits, patrols) stored so far, oldest first, as WORK_LOG contents plus type, uuid, createUserid, createTime. */
	public synchronized List<JSONObject> fieldSignIns() {
		return new ArrayList<>(workLogs);
	}

	/** The terminals stored so far, of every company. */
	public synchronized List<JSONObject> terminals() {
		return new ArrayList<>(terminals.values());
	}

	// ---------------------------------------------------------------- calls

	@Override
	public synchronized JSONObject handle(Call call) throws Exception {
		JSONObject out = new JSONObject();
		if (call.path.equals("/rest/basedata/get-system-time.json")) {
			return out.put("systemTime", System.currentTimeMillis() / 1000);
		}
		if (call.path.startsWith(PICTURE)) { // the app asks for sizes by a suffix after "@"
			CompanyCrmArea.Media media = media(call.path.substring(PICTURE.length()).split("@")[0]);
			if (media == null) {
				throw new Refused("must-000404", "图片不存在");
			}
			call.raw(media.data, "image/jpeg");
			return null;
		}
		AccountsArea.User user = caller(call);
		switch (call.path) {
		// ---- a terminal's stop, contacts and records, activities, supervisions, cancelled uploads, deleted sign-ins
		case "/rest/terminal/stop-terminalinfo.json":
			terminalInCharge(user, call.param("terminalId")).put("state", 3);
			return out;
		case "/rest/terminal/business-dynamic.json":
			return out.put("result", dynamics(call));
		case "/rest/basedata/all-getbehaviordetail.json":
			return out.put("result", dynamicRow(record(call.param("id"))));
		case "/rest/terminal/add-terminalinfo-contacts.json":
		case "/rest/terminal/update-terminalinfo-contacts.json":
			return out.put("terminalContacts", saveContact(user, call));
		case "/rest/terminal/delete-terminalinfo-contacts.json": {
			JSONObject c = contact(call.param("uuid"));
			terminalInCharge(user, c.getString("terminalId")); // as the detail offers 删除: to the terminal's employee in charge
			contacts.remove(c);
			return out;
		}
		case "/rest/terminal/list-activity.json":
			return out.put("result", new JSONArray(list(activities, call.param("companyId", ""))));
		case "/rest/tsupload/all-supervision-data.json":
			// no app screen records a supervision (its 完成 only checks the fields): the company has none
			return out.put("result", new JSONObject().put("hasMore", false).put("content", new JSONArray()));
		case "/rest/upload/update-upload-status.json":
		case "/rest/terminal/update-upload-status.json":
			cancelUpload(user, call);
			return out;
		case "/rest/basedata/delete-saledetail-byuuid.json":
			deleteSignIn(user, call.param("behavioreDetailUuid"));
			return out;
		// ----
		case "/rest/attendace/get-user-attendance.json":
			return userAttendance(user, out);
		case "/rest/worksign/sign.json":
			return sign(user, call, out);
		case "/rest/attendace/get-my-attendance-detail.json": {
			String date = call.param("signTime", today()).substring(0, 10);
			JSONArray result = new JSONArray();
			for (JSONObject s : signs) {
				if (s.getString("userId").equals(user.id) && s.getString("doSignDate").equals(date)) {
					result.put(s);
				}
			}
			return out.put("result", result);
		}
		case "/rest/attendace/get-attendance-statistics.json":
			return out.put("result", statistics(call.param("orgId"), call.param("businessTime", today())));
		case "/rest/upload/business-json.json":
			return businessJson(user, call, out);
		case "/rest/terminal/add-terminalinfo.json": {
			String name = call.param("name", "");
			if (name.isEmpty()) {
				throw new Refused("must-700001", "终端名称不能为空");
			}
			JSONObject t = addTerminal(call.param("companyId"), user.id, name, call.param("address", ""),
					Double.parseDouble(call.param("pointX", "0")), Double.parseDouble(call.param("pointY", "0")));
			t.put("contactName", call.param("contactName", "")).put("contactTel", call.param("contactTel", ""))
					.put("remarks", call.param("remarks", ""));
			return out.put("result", t);
		}
		case "/rest/terminal/my-terminalinfo.json":
		case "/rest/terminal/my-terminalinfo-by-area.json": {
			String name = call.param("name", "");
			JSONArray list = new JSONArray();
			for (JSONObject t : terminals.values()) {
				if (t.getString("name").contains(name) && t.optString("companyId").equals(call.param("companyId"))) {
					list.put(t);
				}
			}
			return out.put("terminalinfolist", list);
		}
		case "/rest/terminal/get-terminalinfo-detail.json":
		case "/rest/terminal/update-terminalinfo.json": {
			JSONObject t = terminals.get(call.param(call.path.contains("update") ? "uuid" : "terminalId"));
			if (t == null) {
				throw new Refused("must-700002", "终端不存在");
			}
			if (call.path.contains("update")) {
				for (String k : new String[] { "name", "terminalType", "grade", "sampleFlag", "isCompensation",
						"longSales", "promoteFlag", "expressAddress", "addressTitle", "address", "pointX", "pointY",
						"remarks", "state" }) {
					if (call.param(k) != null) {
						t.put(k, call.param(k));
					}
				}
				return out.put("result", t);
			}
			// the creator is the terminal's employee in charge (emp type 1), who may edit it
			JSONArray emps = new JSONArray();
			AccountsArea.User creator = backend.area(AccountsArea.class).userById(t.optString("createUserid"));
			if (creator != null) {
				emps.put(new JSONObject().put("userId", creator.id).put("empType", 1)
						.put("contactName", creator.json.optString("name")));
			}
			JSONArray contactsOfTerminal = new JSONArray();
			for (JSONObject c : contacts) {
				if (c.getString("terminalId").equals(t.getString("uuid"))) {
					contactsOfTerminal.put(c);
				}
			}
			return out.put("terminalInfoDetail", t).put("terminalContactsList", contactsOfTerminal)
					.put("terminalEmpList", emps);
		}
		case "/rest/terminal/get-image-type.json":
			return out.put("list", new JSONArray(list(reportTypes, call.param("typeCode", "TERMINAL_IMAGE"))).toString());
		case "/rest/terminal/get-upload-dataType.json":
			return out.put("content", new JSONArray(list(reportTypes, call.param("typeCode", "SALES_MEMBER"))).toString());
		case "/rest/terminal/company-productinfo.json":
			return out.put("result", new JSONArray(products));
		case "/rest/terminal/upload-image-data.json":
			return uploadImages(user, call, out);
		case "/rest/terminal/terminal-upload-data.json":
			return uploadData(user, call, out);
		case "/rest/terminal/upload-product-data.json":
			return uploadProducts(user, call, out);
		case "/rest/terminal/add-upload-image-mediaIds.json":
			return joinReportPictures(call, out);
		case "/rest/upload/union-business-json-mediaIds-new.json":
			return joinPatrolPictures(call, out);
		case "/rest/terminal/my-image-upload-list.json":
			return out.put("list", page(mine(photoReports, user, call), call));
		case "/rest/terminal/my-data-upload-list.json":
			return out.put("list", page(mine(dataReports, user, call), call));
		case "/rest/remind/get-work-remind.json": {
			JSONObject remind = reminders.get(user.id);
			return out.put("result", remind == null ? new JSONArray() : new JSONArray().put(remind));
		}
		case "/rest/remind/setup-work-remind.json": {
			JSONObject remind = reminders.containsKey(user.id) ? reminders.get(user.id) : new JSONObject().put("uuid", uuid());
			reminders.put(user.id, remind.put("goWorkTime", call.param("goWorkTime", "")).put("offWorkTime",
					call.param("offWorkTime", "")).put("dayOfWeek", call.param("dayOfWeek", "")));
			return out.put("result", remind);
		}
		case "/rest/remind/delete-remind.json": {
			JSONObject remind = reminders.get(user.id);
			if (remind == null || !remind.getString("uuid").equals(call.param("uuid"))) {
				throw new Refused("must-700003", "提醒不存在");
			}
			reminders.remove(user.id);
			return out;
		}
		case "/rest/attendace/get-myall-attendance-detail.json":
			return out.put("result", myAttendance(user.id, Long.parseLong(call.param("startTime", "" + Long.MAX_VALUE))));
		case "/rest/company/get-company-or-myownerorg-majorposition.json": {
			// the company's organisation as the company area holds it
			Call orgs = new Call(backend, call.method, "/rest/company/get-company-or-myownerorg.json");
			orgs.params.putAll(call.params);
			return backend.area(CompanyCrmArea.class).handle(orgs);
		}
		case "/rest/attendace/get-subordinate-attdence-all.json":
		case "/rest/attendace/get-subordinate-attdence-without-normal.json":
			return out.put("result", department(call, call.path.contains("without-normal")));
		case "/rest/attendace/get-rank-by-day.json":
		case "/rest/attendace/get-rank-by-workduration.json":
			return out.put("result", rank(call.param("orgId"), Long.parseLong(call.param("startTime", "0")),
					dayStart(call.param("endTime", "9999-12-31")) + 86400000L - 1, call.path.contains("workduration")));
		case "/rest/terminal/image-upload-by-id.json":
		case "/rest/terminal/my-data-by-id.json":
			for (JSONObject r : call.path.contains("image") ? photoReports : dataReports) {
				if (r.getString("uuid").equals(call.param("id"))) {
					return out.put("content", r.toString());
				}
			}
			throw new Refused("must-700002", "上报记录不存在");
		case "/rest/basedata/sale-detail-all.json":
		case "/rest/basedata/all-getsaledetailall-new.json":
			return out.put("result", signList(user, call));
		case "/rest/terminalreport/count-region-terminal.json":
			return out.put("list", nearbyTerminals(call));
		default:
			return out.put("page", saleStatistics(user, call));
		}
	}

	/** My records, whole days of them, the days before startTime, newest day first. */
	private JSONObject myAttendance(String userId, long before) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : signs) {
			if (s.getString("userId").equals(userId) && dayStart(s.getString("doSignDate")) < before) {
				rows.add(detailRow(s));
			}
		}
		rows.sort((a, b) -> Long.compare(b.optLong("businessTime"), a.optLong("businessTime")));
		int to = 0;
		while (to < rows.size() && (to < 20 || rows.get(to).getLong("businessTime") == rows.get(to - 1).getLong("businessTime"))) {
			to++;
		}
		return new JSONObject().put("hasMore", to < rows.size()).put("content", new JSONArray(rows.subList(0, to)));
	}

	/** A sign as the attendance lists read it (AttendanceDetailModel). */
	private static JSONObject detailRow(JSONObject s) throws Exception {
		return new JSONObject(s.toString()).put("businessTime", dayStart(s.getString("doSignDate"))).put("busType", 0)
				.put("actualAddressDesc", s.optString("addressDesc"));
	}

	/** A department's day by member: every record, or the members whose day was not normal with what was wrong. */
	private JSONObject department(Call call, boolean abnormalOnly) throws Exception {
		String day = call.param("businessTime", today());
		List<JSONObject> rows = new ArrayList<>();
		for (Assignment a : assignments.values()) {
			if (!a.orgId.equals(call.param("orgId"))) {
				continue;
			}
			JSONArray records = new JSONArray();
			Set<String> wrong = new LinkedHashSet<>();
			boolean signedIn = false;
			for (JSONObject s : signs) {
				if (s.getString("userId").equals(a.userId) && s.getString("doSignDate").equals(day)) {
					records.put(detailRow(s));
					signedIn |= s.getInt("behaviorType") == 1;
					if (!s.getString("behaviorResult").equals("NORMAL")) {
						wrong.add(RESULT_TEXT.get(s.getString("behaviorResult")));
					}
				}
			}
			if (!signedIn) {
				records.put(new JSONObject().put("behaviorType", 1).put("behaviorResult", "DAY_NO_SIGN").put("shiftId", a.shiftUuid)
						.put("shiftMame", a.shiftName).put("businessTime", dayStart(day)).put("busType", 0));
				wrong.add("未签到");
			}
			AccountsArea.User u = backend.area(AccountsArea.class).userById(a.userId);
			JSONObject row = new JSONObject().put("userId", a.userId).put("userName", u == null ? "" : u.json.optString("name"));
			if (!abnormalOnly) {
				rows.add(row.put("resultList", records));
			} else if (!wrong.isEmpty()) {
				rows.add(row.put("shiftId", a.shiftUuid).put("shiftMame", a.shiftName).put("behaviorResult", String.join("、", wrong)));
			}
		}
		int size = call.intParam("pageSize", 20), from = Math.min(rows.size(), (call.intParam("pageNum", 1) - 1) * size);
		int to = Math.min(rows.size(), from + size);
		return new JSONObject().put("hasMore", to < rows.size()).put("content", new JSONArray(rows.subList(from, to)));
	}

	private static final Map<String, String> RESULT_TEXT = new LinkedHashMap<>();
	static {
		RESULT_TEXT.put("LATE", "迟到");
		RESULT_TEXT.put("LEAVE_EARLY", "早退");
		RESULT_TEXT.put("ABNORMAL_POSITION", "位置异常");
	}

	/** A department's members ranked by the days they clocked in, or the hours from clock-in to clock-out, in the time span. */
	private JSONObject rank(String orgId, long start, long end, boolean hours) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (Assignment a : assignments.values()) {
			if (!a.orgId.equals(orgId)) {
				continue;
			}
			Map<String, long[]> days = new LinkedHashMap<>();
			for (JSONObject s : signs) {
				long t = s.getLong("signTime");
				if (s.getString("userId").equals(a.userId) && t >= start && t <= end) {
					long[] inOut = days.computeIfAbsent(s.getString("doSignDate"), k -> new long[2]);
					inOut[s.getInt("behaviorType") == 1 ? 0 : 1] = t;
				}
			}
			double value = 0;
			for (long[] inOut : days.values()) {
				value += hours ? (inOut[0] > 0 && inOut[1] > inOut[0] ? (inOut[1] - inOut[0]) / 3600000.0 : 0) : (inOut[0] > 0 ? 1 : 0);
			}
			AccountsArea.User u = backend.area(AccountsArea.class).userById(a.userId);
			rows.add(new JSONObject().put("userId", a.userId).put("userName", u == null ? "" : u.json.optString("name"))
					.put("signTime", hours ? String.format(Locale.CHINA, "%.1f", value) : String.valueOf((int) value)).put("value", value));
		}
		rows.sort((x, y) -> Double.compare(y.optDouble("value"), x.optDouble("value")));
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).put("rank", i + 1);
		}
		return new JSONObject().put("hasMore", false).put("content", new JSONArray(rows));
	}

	/**
	 * Field sign-ins as the visit and patrol lists read them (LocationActionModel), newest first: the caller's own
	 * of one kind (all-getsaledetailall-new), or a statistics row's (sale-detail-all: its user, terminal, kind, dates).
	 */
	private JSONObject signList(AccountsArea.User user, Call call) throws Exception {
		boolean mine = call.path.contains("all-getsaledetailall-new");
		String who = mine ? user.id : call.param("otherUserId", call.param("targetUserId", call.param("targetId", "")));
		String type = call.param("behaviorType", ""), terminal = call.param("terminalId", ""), company = call.param("comUuid", "");
		String from = call.param("startDate", ""), to = call.param("endDate", "");
		List<JSONObject> rows = new ArrayList<>();
		for (int i = workLogs.size() - 1; i >= 0; i--) {
			JSONObject r = workLogs.get(i);
			String date = day(r.optLong("operateBeginTime", r.getLong("createTime")));
			if ((who.isEmpty() || who.equals(r.getString("createUserid"))) && (type.isEmpty() || type.equals(r.optString("operateType")))
					&& (terminal.isEmpty() || terminal.equals(r.optString("customersId")))
					&& (company.isEmpty() || company.equals(r.optString("companyId")))
					&& (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) {
				rows.add(new JSONObject().put("uuid", r.getString("uuid")).put("clientId", r.optString("detailClientId"))
						.put("companyId", r.optString("companyId")).put("behaviorType", r.optInt("operateType"))
						.put("createUserid", Integer.parseInt(r.getString("createUserid"))).put("createTime", r.getLong("createTime"))
						.put("startTime", r.optLong("operateBeginTime")).put("endTime", r.optLong("operateEndTime"))
						.put("actualAddressX", r.optDouble("addressX", 0)).put("actualAddressY", r.optDouble("addressY", 0))
						.put("actualAddressDesc", r.optString("addressDescription")).put("locationName", r.optString("locationName"))
						.put("behaviorObjectId", r.optString("customersId")).put("behaviorObjectName", r.optString("behaviorObjectName"))
						.put("distance", r.optInt("distance")).put("remark", r.optString("remark"))
						.put("uploadStatus", r.optString("uploadStatus", "FINISHED")).put("associatedMedias", r.opt("associatedMedias")));
			}
		}
		int size = call.intParam("pageSize", 20), page = call.intParam("pageNum", 1);
		int start = Math.min(rows.size(), (page - 1) * size);
		return new JSONObject().put("totalPage", (rows.size() + size - 1) / size)
				.put("resultList", new JSONArray(rows.subList(start, Math.min(rows.size(), start + size))));
	}

	/** The company's terminals in use within distance metres of the map centre, of the grades and kinds asked for. */
	private JSONArray nearbyTerminals(Call call) throws Exception {
		String grades = "," + call.param("grade", "") + ",", kinds = "," + call.param("terminalType", "") + ",";
		double x = Double.parseDouble(call.param("pointX", "0")), y = Double.parseDouble(call.param("pointY", "0"));
		JSONArray list = new JSONArray();
		for (JSONObject t : terminals.values()) {
			if (t.optString("companyId").equals(call.param("comUuid")) && t.getInt("state") != 3
					&& (x == 0 || distance(x, y, t.getDouble("pointX"), t.getDouble("pointY")) <= call.intParam("distance", 2000))
					&& (grades.equals(",,") || grades.contains("," + t.optString("grade") + ","))
					&& (kinds.equals(",,") || kinds.contains("," + t.optString("terminalType") + ","))) {
				list.put(t);
			}
		}
		return list;
	}

	private JSONObject userAttendance(AccountsArea.User user, JSONObject out) throws Exception {
		Assignment a = assignments.get(user.id);
		out.put("busType", 0).put("isAdmin", false);
		JSONArray setups = new JSONArray();
		JSONArray shifts = new JSONArray();
		JSONArray addresses = new JSONArray();
		if (a != null) {
			out.put("orgId", a.orgId).put("orgName", a.orgName);
			// sign judges a record by the shift's fixed start and end: a time check (checkItem 1) of a fixed shift (shiftType 1)
			setups.put(new JSONObject().put("uuid", "setup-" + a.orgId).put("attendanceType", a.attendanceType)
					.put("checkItem", 1).put("comUuid", a.orgId));
			shifts.put(new JSONObject().put("shiftUuid", a.shiftUuid).put("uuid", a.shiftUuid).put("shiftType", 1)
					.put("shiftName", a.shiftName).put("workStartTime", a.workStartTime)
					.put("workEndTime", a.workEndTime).put("earliestTime", a.earliestTime));
			addresses.put(new JSONObject().put("uuid", a.addressUuid).put("addressName", a.addressName)
					.put("locationX", a.lat).put("locationY", a.lon).put("validRange", a.validRange));
		}
		return out.put("attendanceSetupList", setups).put("attendanceShiftList", shifts).put("workInfoList", addresses);
	}

	/** Stores each posted clock-in/out and works out its result; content lists the stored ids. */
	private JSONObject sign(AccountsArea.User user, Call call, JSONObject out) throws Exception {
		JSONArray items = new JSONArray(call.param("json", "[]"));
		JSONArray content = new JSONArray();
		Assignment a = assignments.get(user.id);
		for (int i = 0; i < items.length(); i++) {
			JSONObject in = items.getJSONObject(i);
			int type = in.optInt("behaviorType");
			String start = in.optString("startTime");
			long signTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(start).getTime();
			double x = in.optDouble("actualAddressX", 0), y = in.optDouble("actualAddressY", 0);
			double ox = in.optDouble("behaviorObjectX", 0), oy = in.optDouble("behaviorObjectY", 0);
			int distance = x != 0 && ox != 0 ? (int) Math.floor(distance(x, y, ox, oy)) : 0;
			String hms = start.length() >= 19 ? start.substring(11, 19).replace(":", "") : "";
			String result = "NORMAL";
			if (x == 0 || (a != null && a.attendanceType == 1 && distance > a.validRange)) {
				result = "ABNORMAL_POSITION";
			} else if (a != null && type == 1 && minuteOfDay(hms) > minuteOfDay(a.workStartTime) + 2) {
				result = "LATE";
			} else if (a != null && type == 88 && hms.compareTo(a.workEndTime) < 0) {
				result = "LEAVE_EARLY";
			}
			// one record per user, day, shift and type: a new sign replaces the earlier one
			String date = in.optString("doSignDate", start.substring(0, 10));
			for (int j = signs.size() - 1; j >= 0; j--) {
				JSONObject s = signs.get(j);
				if (s.getString("userId").equals(user.id) && s.getString("doSignDate").equals(date)
						&& s.getInt("behaviorType") == type && s.optString("shiftId").equals(in.optString("behaviorObjectShiftid"))) {
					signs.remove(j);
				}
			}
			JSONObject s = new JSONObject().put("userId", user.id).put("uuid", uuid()).put("clientId", in.optString("clientId"))
					.put("behaviorType", type).put("signTime", signTime).put("doSignDate", date)
					.put("actualAddressX", x).put("actualAddressY", y).put("addressDesc", in.optString("actualAddressDesc"))
					.put("addressId", in.optString("behaviorObjectId")).put("attendanceAddress", in.optString("behaviorObjectName"))
					.put("locationInterval", distance).put("behaviorResult", result)
					.put("shiftId", in.optString("behaviorObjectShiftid")).put("shiftMame", in.optString("behaviorObjectShiftName"))
					.put("remark", in.optString("remark"));
			signs.add(s);
			content.put(in.optString("clientId"));
		}
		return out.put("content", content);
	}

	/**
	 * The minute of the day of a time given as HHmmss, its seconds left out. A clock-in is late, as the app's sign-in
	 * popup judges it, from the third minute after the start's minute on.
	 */
	private static int minuteOfDay(String hhmmss) {
		return Integer.parseInt(hhmmss.substring(0, 2)) * 60 + Integer.parseInt(hhmmss.substring(2, 4));
	}

	/** A department's day: members assigned to it, how many signed in normally, late, left early or not at all. */
	private JSONObject statistics(String orgId, String day) throws Exception {
		int should = 0, normal = 0, late = 0, early = 0, absent = 0, abnormal = 0;
		for (Assignment a : assignments.values()) {
			if (orgId != null && !orgId.equals(a.orgId)) {
				continue;
			}
			should++;
			boolean signedIn = false, allNormal = true, isLate = false, isEarly = false;
			for (JSONObject s : signs) {
				if (s.getString("userId").equals(a.userId) && s.getString("doSignDate").equals(day)) {
					String r = s.getString("behaviorResult");
					signedIn |= s.getInt("behaviorType") == 1;
					allNormal &= r.equals("NORMAL");
					isLate |= r.equals("LATE");
					isEarly |= r.equals("LEAVE_EARLY");
				}
			}
			if (!signedIn) {
				absent++;
				abnormal++;
			} else if (allNormal) {
				normal++;
			} else {
				abnormal++;
			}
			late += isLate ? 1 : 0;
			early += isEarly ? 1 : 0;
		}
		return new JSONObject().put("orgId", orgId).put("shouldAttendanceNum", should).put("normalAttendanceNum", normal)
				.put("abnormalAttendanceNum", abnormal).put("lateNum", late).put("leaveEarlyNum", early)
				.put("absenteeismNum", absent);
	}

	/** Field sign-ins (WORK_LOG) and other business uploads: stored, each answered with its client id. */
	private JSONObject businessJson(AccountsArea.User user, Call call, JSONObject out) throws Exception {
		JSONArray items = new JSONArray(call.param("json", "[]"));
		JSONArray content = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Object c = item.opt("content");
			JSONObject record = c instanceof JSONObject ? (JSONObject) c : new JSONObject(String.valueOf(c));
			record.put("type", item.optString("type")).put("uuid", uuid()).put("createUserid", user.id)
					.put("createTime", System.currentTimeMillis());
			workLogs.add(record);
			String id = record.optString("detailClientId", record.optString("clientId"));
			content.put(new JSONObject().put("id", id).put("state", "SUCCESS"));
		}
		return out.put("content", content);
	}

	private JSONObject uploadImages(AccountsArea.User user, Call call, JSONObject out) throws Exception {
		JSONArray items = new JSONArray(call.param("dataJson", "[]"));
		JSONArray result = new JSONArray();
		JSONArray imageUuids = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject in = items.getJSONObject(i);
			JSONObject r = report(user, in);
			r.put("imageType", in.optString("imageType")).put("uploadStatus", in.optString("uploadStatus", "FINISHED"));
			JSONArray details = new JSONArray();
			JSONArray posted = in.optJSONArray("detail");
			Set<String> types = new LinkedHashSet<>();
			for (int j = 0; posted != null && j < posted.length(); j++) {
				JSONObject d = posted.getJSONObject(j);
				// one row a picture type (the app posts one a picture): its pictures join it as its mediaUrl
				if (!types.add(d.optString("imageChildId"))) {
					continue;
				}
				details.put(new JSONObject().put("uuid", uuid()).put("imageChildId", d.optString("imageChildId"))
						.put("imageChildName", typeName(d.optString("imageChildId"))).put("description", d.optString("description"))
						.put("isDel", "0"));
			}
			r.put("detailList", details);
			photoReports.add(r);
			result.put(in.optString("clientId"));
			imageUuids.put(r.getString("uuid"));
		}
		return out.put("result", result).put("uploadImageUuids", imageUuids);
	}

	private JSONObject uploadData(AccountsArea.User user, Call call, JSONObject out) throws Exception {
		JSONArray items = new JSONArray(call.param("dataJson", "[]"));
		JSONArray result = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject in = items.getJSONObject(i);
			JSONObject r = report(user, in);
			JSONArray details = new JSONArray();
			JSONArray posted = in.optJSONArray("detail");
			for (int j = 0; posted != null && j < posted.length(); j++) {
				JSONObject d = posted.getJSONObject(j);
				details.put(new JSONObject().put("dataTypeCode", d.optString("sdataType"))
						.put("dataTypeName", typeName(d.optString("sdataTypeId"))).put("number", d.optString("amount")));
			}
			r.put("dataType", in.optString("dataType")).put("detailList", details);
			// a second report of the day on a terminal replaces the first, as the app tells the user
			String day = in.optString("businessDate").length() >= 10 ? in.optString("businessDate").substring(0, 10) : today();
			for (int j = dataReports.size() - 1; j >= 0; j--) {
				JSONObject d = dataReports.get(j);
				if (d.getString("createUserid").equals(user.id) && d.getString("terminalUuid").equals(r.getString("terminalUuid"))
						&& d.optString("dataType").equals(r.optString("dataType")) && day(d.getLong("busDate")).equals(day)) {
					dataReports.remove(j);
				}
			}
			dataReports.add(r);
			result.put(in.optString("clientId"));
		}
		return out.put("result", result);
	}

	private JSONObject uploadProducts(AccountsArea.User user, Call call, JSONObject out) throws Exception {
		JSONArray items = new JSONArray(call.param("dataJson", "[]"));
		JSONArray result = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject in = items.getJSONObject(i);
			JSONObject terminal = terminals.get(in.optString("terminalId"));
			JSONArray posted = in.optJSONArray("detail");
			for (int j = 0; posted != null && j < posted.length(); j++) {
				JSONObject d = posted.getJSONObject(j);
				JSONObject product = product(d.optString("sdataTypeId"));
				saleLines.add(new JSONObject().put("dataType", in.optString("dataType")).put("companyId", in.optString("companyId")).put("userId", user.id)
						.put("userName", user.json.optString("name")).put("terminalId", in.optString("terminalId"))
						.put("terminalName", terminal == null ? "" : terminal.optString("name"))
						.put("productId", d.optString("sdataTypeId"))
						.put("productName", product == null ? d.optString("sdataType") : product.optString("name"))
						.put("amount", parseInt(d.optString("amount"))).put("busDate", in.optString("businessDate")));
			}
			result.put(in.optString("clientId"));
		}
		return out.put("result", result);
	}

	/**
	 * Joins a photo report's uploaded pictures (dataJson: its items with imageChildId and mediaId) to the report named by
	 * uuid, each in its picture type's row; finishUpload 1 ends the report's upload.
	 */
	private JSONObject joinReportPictures(Call call, JSONObject out) throws Exception {
		JSONObject report = null;
		for (JSONObject r : photoReports) {
			if (r.getString("uuid").equals(call.param("uuid"))) {
				report = r;
			}
		}
		if (report == null) {
			throw new Refused("must-700002", "上报记录不存在");
		}
		JSONArray items = new JSONArray(call.param("dataJson", "[]"));
		JSONArray details = report.getJSONArray("detailList");
		for (int i = 0; i < items.length(); i++) {
			JSONObject in = items.getJSONObject(i);
			if (in.optString("mediaId").isEmpty()) {
				continue;
			}
			String url = pictureUrl(in.optString("mediaId"));
			for (int j = 0; j < details.length(); j++) {
				JSONObject d = details.getJSONObject(j);
				String urls = d.optString("mediaUrl");
				if (d.optString("imageChildId").equals(in.optString("imageChildId")) && !Arrays.asList(urls.split(",")).contains(url)) {
					d.put("mediaUrl", urls.isEmpty() ? url : urls + "," + url);
				}
			}
		}
		if (call.intParam("finishUpload", 0) == 1) {
			report.put("uploadStatus", "FINISHED");
		}
		return out;
	}

	/**
	 * Joins a patrol's uploaded pictures (mediaJson: items with mediaId) to the patrol (a field sign-in) named by
	 * detailClientId, as its associatedMedias; finishUpload 1 ends its upload.
	 */
	private JSONObject joinPatrolPictures(Call call, JSONObject out) throws Exception {
		JSONObject patrol = null;
		for (JSONObject r : workLogs) {
			if (r.optString("detailClientId").equals(call.param("detailClientId"))) {
				patrol = r;
			}
		}
		if (patrol == null) {
			throw new Refused("must-700002", "上报记录不存在");
		}
		JSONArray items = new JSONArray(call.param("mediaJson", "[]"));
		JSONArray medias = patrol.optJSONArray("associatedMedias");
		if (medias == null) {
			medias = new JSONArray();
			patrol.put("associatedMedias", medias);
		}
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString("mediaId").isEmpty()) {
				continue;
			}
			String url = pictureUrl(items.getJSONObject(i).optString("mediaId"));
			boolean joined = false;
			for (int j = 0; j < medias.length(); j++) {
				joined |= medias.getString(j).equals(url);
			}
			if (!joined) {
				medias.put(url);
			}
		}
		if (call.intParam("finishUpload", 0) == 1) {
			patrol.put("uploadStatus", "FINISHED");
		}
		return out;
	}

	/** The address under {@link #PICTURE} of an upload the break-point upload finished. */
	private String pictureUrl(String mediaId) throws Refused {
		if (media(mediaId) == null) {
			throw new Refused("must-000083", "文件不存在");
		}
		return "http://" + backend.getAddress() + PICTURE + mediaId;
	}

	/** A finished upload as the company area keeps it, or null. */
	private CompanyCrmArea.Media media(String mediaId) {
		CompanyCrmArea crm = backend.area(CompanyCrmArea.class);
		synchronized (crm) {
			return crm.media.get(mediaId);
		}
	}

	/** The list row of an uploaded photo or promoter report. */
	private JSONObject report(AccountsArea.User user, JSONObject in) throws Exception {
		JSONObject terminal = terminals.get(in.optString("terminalId"));
		String date = in.optString("businessDate");
		String millis = String.valueOf(date.length() >= 19
				? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime() : System.currentTimeMillis());
		return new JSONObject().put("uuid", uuid()).put("clientId", in.optString("clientId"))
				.put("commId", in.optString("companyId")).put("createUserid", user.id)
				.put("createUserName", user.json.optString("name")).put("busDate", millis)
				.put("createTime", millis).put("description", in.optString("description"))
				.put("terminalUuid", in.optString("terminalId"))
				.put("terminalName", terminal == null ? "" : terminal.optString("name"))
				.put("pointX", terminal == null ? 0 : terminal.optDouble("pointX"))
				.put("pointY", terminal == null ? 0 : terminal.optDouble("pointY"))
				.put("locationName", in.optString("locationName")).put("locationX", in.optString("locationX"))
				.put("locationY", in.optString("locationY")).put("distance", in.optString("distance", "0"))
				.put("isExceedScope", in.optString("isExceedScope")).put("isCompensation", in.optString("isCompensation"));
	}

	/**
	 * Sales statistics from the stored product lines of the company posted (comUuid, else the caller's default
	 * company): by terminal, by user at a terminal, or a user's lines.
	 */
	private JSONObject saleStatistics(AccountsArea.User user, Call call) throws Exception {
		String company = call.param("comUuid", user.json.optString("companyId"));
		String terminalId = call.param("terminalId");
		String userId = call.param("userId");
		String productId = call.param("productId");
		String dataType = call.param("dataType");
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		for (JSONObject line : saleLines) {
			if (!company.equals(line.getString("companyId")) || (terminalId != null && !terminalId.equals(line.getString("terminalId")))
					|| (productId != null && !productId.equals(line.getString("productId")))
					|| (dataType != null && !dataType.equals(line.getString("dataType")))) {
				continue;
			}
			String key;
			switch (call.path) {
			case "/rest/terminalreport/sale/terminal/user.json":
			case "/rest/terminalreport/sale/user.json":
				key = line.getString("userId");
				break;
			case "/rest/terminalreport/sale/user/terminal.json":
			case "/rest/terminalreport/sale/product.json":
				if (userId != null && !userId.equals(line.getString("userId"))) {
					continue;
				}
				// a user's sales by terminal; at one terminal (and by product) by product
				key = line.getString(call.path.endsWith("terminal.json") && terminalId == null ? "terminalId" : "productId");
				break;
			default: // sale/terminal.json, sale/org.json
				key = line.getString("terminalId");
			}
			JSONObject row = rows.get(key);
			if (row == null) {
				row = new JSONObject().put("terminalId", line.getString("terminalId"))
						.put("terminalName", line.getString("terminalName")).put("userId", line.getString("userId"))
						.put("userName", line.getString("userName")).put("productName", line.getString("productName"))
						.put("saleAmount", 0).put("saleMoney", 0);
				rows.put(key, row);
			}
			row.put("saleAmount", row.getInt("saleAmount") + line.getInt("amount"));
		}
		return new JSONObject().put("hasMore", false).put("content", new JSONArray(rows.values()));
	}

	// ---------------------------------------------------------------- a terminal's stop, contacts and records

	/** The terminal, which the caller created (its employee in charge, who may edit and stop it). */
	private JSONObject terminalInCharge(AccountsArea.User user, String terminalId) throws Refused {
		JSONObject t = terminalId == null ? null : terminals.get(terminalId);
		if (t == null) {
			throw new Refused("must-700002", "终端不存在");
		}
		if (!t.optString("createUserid").equals(user.id)) {
			throw new Refused("must-700005", "无权操作该终端");
		}
		return t;
	}

	/** Adds a contact to the terminal posted, or updates the one posted (uuid); a picture posted becomes its avatar. */
	private JSONObject saveContact(AccountsArea.User user, Call call) throws Exception {
		JSONObject c;
		if (call.path.contains("add-")) {
			String terminalId = call.param("terminalId");
			if (terminalId == null || !terminals.containsKey(terminalId)) {
				throw new Refused("must-700002", "终端不存在");
			}
			c = new JSONObject().put("uuid", uuid()).put("terminalId", terminalId).put("empType", 0)
					.put("createUserid", user.id);
			contacts.add(c);
		} else {
			c = contact(call.param("uuid"));
		}
		for (String k : new String[] { "contactName", "contactTel", "contactJob", "remarks" }) {
			c.put(k, call.param(k, ""));
		}
		for (Map.Entry<String, byte[]> f : call.files.entrySet()) {
			String mediaId = uuid();
			CompanyCrmArea crm = backend.area(CompanyCrmArea.class);
			synchronized (crm) {
				crm.media.put(mediaId, new CompanyCrmArea.Media(mediaId, user.id, call.fileNames.get(f.getKey()), f.getValue()));
			}
			c.put("mediaId", mediaId).put("url", pictureUrl(mediaId));
		}
		return c;
	}

	private JSONObject contact(String uuid) throws Refused {
		for (JSONObject c : contacts) {
			if (c.optString("uuid").equals(uuid)) {
				return c;
			}
		}
		throw new Refused("must-700006", "联系人不存在");
	}

	/** A field sign-in, photo report or promoter report by its uuid. */
	private JSONObject record(String uuid) throws Refused {
		for (List<JSONObject> records : Arrays.asList(workLogs, photoReports, dataReports)) {
			for (JSONObject r : records) {
				if (r.optString("uuid").equals(uuid)) {
					return r;
				}
			}
		}
		throw new Refused("must-700002", "记录不存在");
	}

	/** A terminal's sign-ins, visits, patrols and reports, newest first, 20 a page (pageNum from 1); last on the last page. */
	private JSONObject dynamics(Call call) throws Exception {
		String terminalId = call.param("terminalId", "");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : workLogs) {
			if (terminalId.equals(r.optString("customersId"))) {
				rows.add(dynamicRow(r));
			}
		}
		for (JSONObject r : photoReports) {
			if (terminalId.equals(r.optString("terminalUuid"))) {
				rows.add(dynamicRow(r));
			}
		}
		for (JSONObject r : dataReports) {
			if (terminalId.equals(r.optString("terminalUuid"))) {
				rows.add(dynamicRow(r));
			}
		}
		rows.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
		int from = Math.min(rows.size(), (call.intParam("pageNum", 1) - 1) * 20), to = Math.min(rows.size(), from + 20);
		return new JSONObject().put("content", new JSONArray(rows.subList(from, to))).put("last", to >= rows.size());
	}

	private static final Map<Integer, String> SIGN_KIND = new LinkedHashMap<>();
	static {
		SIGN_KIND.put(3, "拜访");
		SIGN_KIND.put(4, "巡店");
		SIGN_KIND.put(7, "终端督查");
		SIGN_KIND.put(8, "总部督查");
		SIGN_KIND.put(9, "外勤上报");
	}

	/** A record as the terminal's dynamic shows it (TerminalDynamicModel): who, when, what, where and its pictures. */
	private JSONObject dynamicRow(JSONObject r) throws Exception {
		AccountsArea.User u = backend.area(AccountsArea.class).userById(r.optString("createUserid"));
		JSONObject row = new JSONObject().put("uuid", r.getString("uuid")).put("businessId", r.getString("uuid"))
				.put("userId", r.optString("createUserid")).put("userName", u == null ? "" : u.json.optString("name"))
				.put("createTime", r.getLong("createTime")).put("businessTime", r.getLong("createTime"));
		List<String> pictures = new ArrayList<>();
		if (r.has("operateType")) { // a field sign-in: its pictures joined by either break-point upload
			JSONArray medias = r.optJSONArray("associatedMedias");
			for (int i = 0; medias != null && i < medias.length(); i++) {
				pictures.add(medias.getString(i));
			}
			CompanyCrmArea crm = backend.area(CompanyCrmArea.class);
			synchronized (crm) {
				JSONObject files = crm.businessFiles.get(r.optString("detailClientId"));
				for (int i = 0; files != null && i < files.getJSONArray("mediaIds").length(); i++) {
					pictures.add(pictureUrl(files.getJSONArray("mediaIds").getString(i)));
				}
			}
			JSONObject terminal = terminals.get(r.optString("customersId"));
			row.put("terminalId", r.optString("customersId")).put("dynamicType", "SALE_SIGN_" + r.optInt("operateType"))
					.put("dynamicDesc", SIGN_KIND.containsKey(r.optInt("operateType")) ? SIGN_KIND.get(r.optInt("operateType")) : "签到")
					.put("description", r.optString("remark")).put("pointX", r.optDouble("addressX", 0))
					.put("pointY", r.optDouble("addressY", 0)).put("locationName", r.optString("addressDescription"))
					.put("distance", r.optInt("distance")).put("behaviorObjectName", r.optString("behaviorObjectName"))
					.put("behaviorPointX", terminal == null ? 0 : terminal.optDouble("pointX"))
					.put("behaviorPointY", terminal == null ? 0 : terminal.optDouble("pointY"));
		} else { // a photo or promoter report: its rows' pictures, or how many items it counted
			JSONArray details = r.optJSONArray("detailList");
			for (int i = 0; details != null && i < details.length(); i++) {
				for (String url : details.getJSONObject(i).optString("mediaUrl").split(",")) {
					if (!url.isEmpty()) {
						pictures.add(url);
					}
				}
			}
			boolean photo = r.has("imageType");
			row.put("terminalId", r.optString("terminalUuid")).put("dynamicType", photo ? "DU_TERMINAL_IMAGE" : "DU_" + r.optString("dataType"))
					.put("dynamicDesc", photo ? "拍照上报" : "促销员上报").put("description", r.optString("description"))
					.put("total", details == null ? 0 : details.length()).put("pointX", parseDouble(r.optString("locationX")))
					.put("pointY", parseDouble(r.optString("locationY"))).put("locationName", r.optString("locationName"))
					.put("distance", (int) parseDouble(r.optString("distance"))).put("behaviorObjectName", r.optString("terminalName"))
					.put("behaviorPointX", r.optDouble("pointX", 0)).put("behaviorPointY", r.optDouble("pointY", 0));
		}
		return row.put("mediaIds", String.join(",", pictures));
	}

	/**
	 * 取消 of an upload in progress: the caller's field sign-in (detailClientId) or photo report (uuid) is no longer
	 * uploading (CANCEL: the lists show it without the upload's state) and leaves the uploads in progress.
	 */
	private void cancelUpload(AccountsArea.User user, Call call) throws Exception {
		boolean sign = call.path.startsWith("/rest/upload/");
		String id = call.param(sign ? "detailClientId" : "uuid", "");
		boolean found = false;
		for (JSONObject r : sign ? workLogs : photoReports) {
			if (id.equals(r.optString(sign ? "detailClientId" : "uuid")) && user.id.equals(r.optString("createUserid"))) {
				r.put("uploadStatus", "CANCEL");
				found = true;
			}
		}
		CompanyCrmArea crm = backend.area(CompanyCrmArea.class);
		synchronized (crm) {
			JSONObject files = sign ? crm.businessFiles.get(id) : null;
			if (files != null && user.id.equals(files.getString("userId"))) {
				files.put("finished", true);
				found = true;
			}
		}
		if (!found) {
			throw new Refused("must-700002", "上传记录不存在");
		}
	}

	/** Deletes the caller's own field sign-in (by its uuid) from every list that shows it. */
	private void deleteSignIn(AccountsArea.User user, String uuid) throws Exception {
		JSONObject r = null;
		for (JSONObject w : workLogs) {
			if (w.optString("uuid").equals(uuid) && w.optString("createUserid").equals(user.id)) {
				r = w;
			}
		}
		if (r == null) {
			throw new Refused("must-700002", "记录不存在");
		}
		workLogs.remove(r);
		CompanyCrmArea crm = backend.area(CompanyCrmArea.class);
		synchronized (crm) {
			crm.businessFiles.remove(r.optString("detailClientId"));
		}
	}

	private static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- helpers

	private List<JSONObject> mine(List<JSONObject> all, AccountsArea.User user, Call call) {
		String companyId = call.param("companyId");
		List<JSONObject> out = new ArrayList<>();
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject r = all.get(i);
			if (r.optString("createUserid").equals(user.id)
					&& (companyId == null || companyId.isEmpty() || companyId.equals(r.optString("commId")))) {
				out.add(r);
			}
		}
		return out;
	}

	/** A page of rows (newest first): offset is the uuid of the last row already shown. */
	private static JSONObject page(List<JSONObject> rows, Call call) throws Exception {
		String offset = call.param("offset", "");
		int limit = call.intParam("limit", 20);
		int from = 0;
		for (int i = 0; !offset.isEmpty() && i < rows.size(); i++) {
			if (rows.get(i).optString("uuid").equals(offset)) {
				from = i + 1;
			}
		}
		int to = Math.min(rows.size(), from + limit);
		return new JSONObject().put("hasMore", to < rows.size()).put("content", new JSONArray(rows.subList(from, to)));
	}

	private String typeName(String uuid) {
		for (List<JSONObject> types : reportTypes.values()) {
			for (JSONObject t : types) {
				if (t.optString("uuid").equals(uuid)) {
					return t.optString("name");
				}
			}
		}
		return "";
	}

	private JSONObject product(String uuid) {
		for (JSONObject p : products) {
			if (p.optString("uuid").equals(uuid)) {
				return p;
			}
		}
		return null;
	}

	private static List<JSONObject> list(Map<String, List<JSONObject>> map, String key) {
		List<JSONObject> l = map.get(key);
		if (l == null) {
			l = new ArrayList<>();
			map.put(key, l);
		}
		return l;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Metres between two points (the same ellipsoid distance the app's map utilities compute). */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		float[] result = new float[1];
		android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, result);
		return result[0];
	}

	private static long dayStart(String day) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime();
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date(millis));
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date());
	}

	private static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
