package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend: companies (create, my companies with the default one, rename, 流程, unbinding), their
 * members (added by account, placed in or taken out of a department, department admins, colleague search), attestation applications (base
 * info, licence, letter, submission), the organisation tree (list, add, update, delete a unit), CRM
 * (customers, contacts, follow-ups with what their 添加附件 sent (pictures and files kept through Attachments) and comments, the customer's dynamics), feedback, and chunked file upload (break-point upload assembling the parts
 * into one stored file, its media ids joined to a business record, and the records still waiting for
 * files as upload jobs; uploads kept by {@link #keepMedia}, as a web app page's, served at their address). In memory;
 * every answer is computed from what was posted before.
 */
public class CompanyCrmArea extends Area {

	static class Company {
		String uuid, name, abbreviation;
		/** The attestation application and its state (0 none, 2 submitted for review). */
		String applyId = "";
		int authenticationStatus;
		final Set<String> managers = new LinkedHashSet<>();
		final Set<String> members = new LinkedHashSet<>();
		final List<JSONObject> orgs = new ArrayList<>();
		/** The department of each member placed in one, by user id. */
		final Map<String, String> orgOf = new LinkedHashMap<>();
		/** The name a member was added under (新成员), by user id. */
		final Map<String, String> nameOf = new LinkedHashMap<>();
		/**
		 * Which of a member's details its members show or hide themselves (1) rather than the company (0), by
		 * the field of get-company-setting's companySetting; no app screen sets it, so the members choose.
		 */
		final Map<String, Integer> userCustom = new LinkedHashMap<>();
		{
			for (String f : new String[] { "showEmail", "showPhone", "showJobTitle", "showExtensionNum", "showEntryTime" }) {
				userCustom.put(f + "UserCustom", 1);
			}
		}
		/** The departments each member was made admin of (设为管理员), by user id. */
		final Map<String, Set<String>> adminOf = new LinkedHashMap<>();
		/** Whether the company offers 流程 (no app screen sets it: on unless set otherwise). */
		int flowFlag = 1;
		/** 流程 as enabled on the company's detail screen: on/off, the mail it notifies and how. */
		int enFlow, flowNotifType;
		String flowEmail = "";
		long updated;
	}

	/** A finished upload: the assembled bytes under its media id. */
	public static class Media {
		public final String id, userId, fileName;
		public final byte[] data;

		Media(String id, String userId, String fileName, byte[] data) {
			this.id = id;
			this.userId = userId;
			this.fileName = fileName;
			this.data = data;
		}
	}

	private final Map<String, Company> companies = new LinkedHashMap<>();
	/** Attestation applications by apply id: company, kind, fields and attachments by type. */
	private final Map<String, JSONObject> applications = new LinkedHashMap<>();
	private final Map<String, JSONObject> customers = new LinkedHashMap<>();
	/** When a customer was last added or changed (epoch millis), for the list's 更新时间 order. */
	private long customerChanged;
	private final Map<String, JSONObject> contacts = new LinkedHashMap<>();
	private final Map<String, JSONObject> follows = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> dynamics = new LinkedHashMap<>();
	/** What each follow-up's 添加附件 sent, by follow-up id. */
	private final Map<String, Attachments> attachments = new LinkedHashMap<>();
	/** Kept uploads' bytes by media id under this path. */
	private static final String MEDIA = "/rest/media/file/";
	/** Feedback received, oldest first: content, contact, userId. */
	public final List<JSONObject> feedbacks = new ArrayList<>();
	/** Uploads in progress by uploadId, and finished ones by media id. */
	private final Map<String, ByteArrayOutputStream> parts = new LinkedHashMap<>();
	public final Map<String, Media> media = new LinkedHashMap<>();
	/** Business records (sign-in details) by client id: userId, mediaIds joined so far, finished. */
	public final Map<String, JSONObject> businessFiles = new LinkedHashMap<>();
	private int nextId = 1;

	@Override
	public String[] paths() {
		return new String[] { "/account/my-company.json", "/rest/registercompany/add-company.json",
				"/rest/company/update-company-name.json", "/rest/registercompany/update-abbreviationname.json",
				"/rest/company/get-company-org.json", "/rest/company/get-company-or-myownerorg.json",
				"/rest/company/add-org.json", "/rest/company/update-org.json", "/rest/company/delete-org.json",
				"/rest/company/my-group-bind-company.json",
				"/rest/crm/get-customer-list.json", "/rest/crm/add-customer.json", "/rest/crm/update-customer.json",
				"/rest/crm/delete-customer.json", "/rest/crm/get-customer-detail.json",
				"/rest/crm/get-customer-contact-list.json", "/rest/crm/add-contact.json",
				"/rest/crm/update-contact.json", "/rest/crm/get-contact-deteil.json", "/rest/crm/get-dynamic.json",
				"/rest/crm/follow/add.json", "/rest/crm/follow/update.json", "/rest/crm/follow/delete.json",
				"/rest/crm/follow/get.json", "/rest/crm/follow/list.json", "/rest/crm/follow-comment/list.json",
				"/rest/crm/follow-comment/add.json", "/rest/crm/follow-comment/del.json", MEDIA + "*",
				"/rest/user/feedback.json", "/rest/break/point/upload.json",
				"/rest/upload/union-business-json-mediaIds.json", "/rest/job/get-upload-job-new.json",
				"/account/set-defalut-company.json", "/rest/user/app/add.json", "/rest/company/add-member-for-org.json",
				"/rest/query/query-colleague.json", "/rest/company/get-org-user.json",
				"/rest/network/get-openfile-app-down.json",
				"/rest/company/create-en-base-info.json", "/rest/company/create-gov-base-info.json",
				"/rest/company/create-org-base-info.json", "/rest/company/create-en-business-license.json",
				"/rest/company/create-gov-business-license.json", "/rest/company/create-org-business-license.json",
				"/rest/company/create-en-certified-letter.json", "/rest/company/create-gov-certified-letter.json",
				"/rest/company/create-org-certified-letter.json", "/rest/company/submit-authentication.json",
				"/rest/company/get-flow-flag.json", "/account/enable-flow.json", "/account/disable-flow.json",
				"/account/unbind.json", "/rest/company/add-org-admin.json", "/rest/company/remove-member-for-org.json" };
	}

	/** Keeps an upload's bytes under a new media id; the id. */
	public synchronized String keepMedia(String userId, String fileName, byte[] data) {
		String mediaId = newId("media");
		media.put(mediaId, new Media(mediaId, userId, fileName, data));
		return mediaId;
	}

	/** The address a kept upload is served at. */
	public String mediaUrl(String mediaId) {
		return "http://" + backend.getAddress() + MEDIA + mediaId;
	}

	private String newId(String prefix) {
		return prefix + (nextId++);
	}

	private static String required(Call c, String name) throws Refused {
		String v = c.param(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Refused("must-100000", "缺少参数 " + name);
		}
		return v.trim();
	}

	private Company company(String uuid) throws Refused {
		Company company = uuid == null ? null : companies.get(uuid);
		if (company == null) {
			throw new Refused("must-300001", "公司不存在");
		}
		return company;
	}

	private JSONObject find(Map<String, JSONObject> map, String id, String what) throws Refused {
		JSONObject o = id == null ? null : map.get(id);
		if (o == null || o.optInt("isDel") == 1) {
			throw new Refused("must-400001", what + "不存在");
		}
		return o;
	}

	private JSONObject companyJson(Company company, AccountsArea.User user) throws Exception {
		String userId = user.id;
		return new JSONObject().put("isDefault", company.uuid.equals(user.json.optString("companyId")) ? 1 : 0).put("companyUuid", company.uuid).put("companyName", company.name)
				.put("abbreviationName", company.abbreviation).put("orgShowName", company.abbreviation)
				.put("manageFlag", company.managers.contains(userId) ? 1 : 0).put("isBind", 1)
				.put("applyId", company.applyId).put("authenticationStatus", company.authenticationStatus)
				.put("comMemNum", String.valueOf(company.members.size()))
				.put("enFlow", company.enFlow).put("email", company.flowEmail).put("flowNotifType", company.flowNotifType);
	}

	/** The companies user belongs to, as my-company and the login answer list them. */
	public synchronized JSONArray companiesOf(AccountsArea.User user) throws Exception {
		JSONArray list = new JSONArray();
		for (Company company : companies.values()) {
			if (company.members.contains(user.id)) {
				list.put(companyJson(company, user));
			}
		}
		return list;
	}

	/** What the user's default company lets its members set themselves (get-company-setting), or null without one. */
	public synchronized JSONObject userSetting(AccountsArea.User user) throws Exception {
		Company company = companies.get(user.json.optString("companyId"));
		return company == null || !company.members.contains(user.id) ? null : new JSONObject(company.userCustom);
	}

	/**
	 * A company's organisation for the areas that count by department: orgList (its units as get-company-org lists them)
	 * and members (each member as the colleague search shows one, with userId and orgId, "" outside any unit); null for
	 * no such company.
	 */
	public synchronized JSONObject organisation(String companyId) throws Exception {
		Company company = companyId == null ? null : companies.get(companyId);
		if (company == null) {
			return null;
		}
		JSONArray members = new JSONArray();
		for (String id : company.members) {
			AccountsArea.User u = backend.area(AccountsArea.class).userById(id);
			members.put(memberJson(company, u).put("userId", id).put("orgId", company.orgOf.getOrDefault(id, "")));
		}
		return new JSONObject().put("orgList", new JSONArray(company.orgs)).put("members", members);
	}

	private void addDynamic(String customerId, AccountsArea.User me, int bigType, int type, String content,
			String businessId) throws Exception {
		long now = System.currentTimeMillis();
		List<JSONObject> list = dynamics.computeIfAbsent(customerId, k -> new ArrayList<>());
		list.add(0, new JSONObject().put("createTime", now)
				.put("createDate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now))
				.put("dynamicBigType", bigType).put("dynamicType", type).put("dynamicContent", content)
				.put("userName", me.json.optString("name")).put("businessId", businessId).put("isDel", 0)
				.put("followCommentCount", 0));
	}

	/** Makes user a member (in orgId when given); a user's first company becomes the default one. */
	private void join(Company company, AccountsArea.User user, String orgId) throws Exception {
		company.members.add(user.id);
		if (orgId != null && !orgId.isEmpty()) {
			org(company, orgId);
			company.orgOf.put(user.id, orgId);
		}
		if (user.json.optString("companyId").isEmpty()) {
			user.json.put("companyId", company.uuid);
		}
		changed(company);
	}

	/** Recounts the departments' members and marks the company changed, so the org lists reload. */
	private static void changed(Company company) throws Exception {
		for (JSONObject o : company.orgs) {
			o.put("empNum", Collections.frequency(company.orgOf.values(), o.getString("id")));
		}
		company.updated = System.currentTimeMillis();
	}

	/** The company's managers manage every department; a department's admins manage that one. */
	private static boolean manages(Company company, String userId, String orgId) {
		return company.managers.contains(userId) || company.adminOf.getOrDefault(userId, Collections.emptySet()).contains(orgId);
	}

	private Company companyOfOrg(String orgId) throws Refused {
		for (Company company : companies.values()) {
			for (JSONObject o : company.orgs) {
				if (o.optString("id").equals(orgId)) {
					return company;
				}
			}
		}
		throw new Refused("must-300003", "部门不存在");
	}

	private static JSONObject org(Company company, String orgId) throws Refused {
		for (JSONObject o : company.orgs) {
			if (o.optString("id").equals(orgId)) {
				return o;
			}
		}
		throw new Refused("must-300003", "部门不存在");
	}

	/** A member as the colleague search and the department list show one. */
	private JSONObject memberJson(Company company, AccountsArea.User u) throws Exception {
		String orgId = company.orgOf.get(u.id);
		String name = company.nameOf.getOrDefault(u.id, u.json.optString("name"));
		char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		return new JSONObject(u.json.toString()).put("avatarUrl", u.json.optString("avatarUrl")).put("name", name)
				.put("department", orgId == null ? "" : org(company, orgId).optString("name"))
				.put("displayNameFirstLetter", first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
	}

	/**
	 * The caller's colleagues (each once): the other members of the caller's companies (of companyId
	 * and in orgId, when not empty) whose name or account holds keyword, as the department list shows them.
	 */
	synchronized List<JSONObject> colleagues(AccountsArea.User me, String keyword, String companyId, String orgId) throws Exception {
		Set<String> seen = new LinkedHashSet<>();
		List<JSONObject> found = new ArrayList<>();
		for (Company company : companies.values()) {
			if (!company.members.contains(me.id) || !companyId.isEmpty() && !companyId.equals(company.uuid)) {
				continue;
			}
			for (String id : company.members) {
				AccountsArea.User u = backend.area(AccountsArea.class).userById(id);
				if (!id.equals(me.id) && seen.add(id) && (orgId.isEmpty() || orgId.equals(company.orgOf.get(id)))
						&& (company.nameOf.getOrDefault(id, u.json.optString("name")).contains(keyword) || u.account.contains(keyword))) {
					found.add(memberJson(company, u));
				}
			}
		}
		return found;
	}

	/** The departments of the caller's companies whose name holds keyword: orgId, name and treeName (company / parents / name). */
	synchronized List<JSONObject> departments(AccountsArea.User me, String keyword) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (Company company : companies.values()) {
			if (!company.members.contains(me.id)) {
				continue;
			}
			for (JSONObject o : company.orgs) {
				if (o.optString("name").contains(keyword)) {
					String tree = o.optString("name");
					for (String parent = o.optString("parentID"); !parent.isEmpty();) {
						JSONObject p = org(company, parent);
						tree = p.optString("name") + " / " + tree;
						parent = p.optString("parentID");
					}
					found.add(new JSONObject().put("orgId", o.optString("id")).put("name", o.optString("name"))
							.put("treeName", company.name + " / " + tree));
				}
			}
		}
		return found;
	}

	private static JSONObject page(List<JSONObject> items) throws Exception {
		return new JSONObject().put("hasMore", false).put("content", new JSONArray(items));
	}

	@Override
	public synchronized JSONObject handle(Call c) throws Exception {
		if (c.path.startsWith(MEDIA)) {
			Media m = media.get(c.path.substring(MEDIA.length()).split("@")[0]);
			if (m == null) {
				throw new Refused("must-000404", "文件不存在");
			}
			String type = m.fileName == null ? null : URLConnection.guessContentTypeFromName(m.fileName);
			c.raw(m.data, type == null ? "application/octet-stream" : type);
			return null;
		}
		AccountsArea.User me = caller(c);
		JSONObject out = new JSONObject();
		switch (c.path) {
		case "/account/my-company.json":
			return out.put("comanyList", companiesOf(me));
		case "/rest/registercompany/add-company.json": {
			Company company = new Company();
			company.uuid = newId("com");
			company.name = required(c, "companyName");
			company.abbreviation = c.param("abbreviationName", company.name);
			company.managers.add(me.id);
			company.updated = System.currentTimeMillis();
			companies.put(company.uuid, company);
			join(company, me, null);
			return out.put("companyUuid", company.uuid).put("company", companyJson(company, me));
		}
		case "/rest/company/update-company-name.json":
		case "/rest/registercompany/update-abbreviationname.json": {
			Company company = company(c.param("companyUuid"));
			if (!company.managers.contains(me.id)) {
				throw new Refused("must-300002", "没有权限");
			}
			if (c.path.contains("abbreviation")) {
				company.abbreviation = required(c, "abbreviationName");
			} else {
				company.name = required(c, "companyName");
			}
			return out.put("company", companyJson(company, me));
		}
		case "/rest/company/get-company-org.json":
		case "/rest/company/get-company-or-myownerorg.json": {
			Company company = company(c.param("companyUuid"));
			long since = Long.parseLong(c.param("timestamp", "0"));
			JSONArray owner = new JSONArray();
			for (JSONObject org : company.orgs) {
				if (manages(company, me.id, org.getString("id"))) {
					owner.put(org.getString("id"));
				}
			}
			return out.put("lastUpdateTime", company.updated).put("isUpdate", since < company.updated)
					.put("myOwnerOrg", owner).put("orgList", new JSONArray(company.orgs));
		}
		case "/rest/company/add-org.json":
		case "/rest/company/update-org.json": {
			Company company = company(c.param("companyUuid"));
			if (!company.managers.contains(me.id)) {
				throw new Refused("must-300002", "没有权限");
			}
			String name = required(c, "name");
			String parentId = c.param("parentId", "");
			JSONObject org = null;
			if (c.path.contains("update")) {
				for (JSONObject o : company.orgs) {
					if (o.getString("id").equals(c.param("orgId"))) {
						org = o;
					}
				}
				if (org == null) {
					throw new Refused("must-300003", "部门不存在");
				}
			} else {
				for (JSONObject o : company.orgs) {
					if (o.getString("name").equals(name) && o.optString("parentID").equals(parentId)) {
						throw new Refused("must-300004", "部门已存在");
					}
				}
				org = new JSONObject().put("id", newId("org")).put("empNum", 0).put("isLeaf", 1)
						.put("orderCode", String.valueOf(company.orgs.size() + 1));
				company.orgs.add(org);
			}
			org.put("name", name).put("mnemonic", name);
			if (parentId.isEmpty()) {
				org.remove("parentID");
			} else {
				org.put("parentID", parentId);
			}
			for (JSONObject o : company.orgs) {
				boolean leaf = true;
				for (JSONObject child : company.orgs) {
					if (o.getString("id").equals(child.optString("parentID"))) {
						leaf = false;
					}
				}
				o.put("isLeaf", leaf ? 1 : 0);
			}
			company.updated = System.currentTimeMillis();
			return out.put("org", org);
		}
		case "/rest/company/my-group-bind-company.json": {
			// the caller's companies; no company here is bound into a group of companies
			JSONArray list = new JSONArray();
			for (Company company : companies.values()) {
				if (company.members.contains(me.id)) {
					list.put(companyJson(company, me));
				}
			}
			return out.put("companyList", list).put("groupCompanyList", new JSONArray());
		}
		case "/rest/company/delete-org.json": {
			Company company = company(c.param("companyUuid"));
			if (!company.managers.contains(me.id)) {
				throw new Refused("must-300002", "没有权限");
			}
			String orgId = required(c, "orgId");
			for (JSONObject o : company.orgs) {
				if (orgId.equals(o.optString("parentID"))) {
					throw new Refused("must-300005", "请先删除下级部门");
				}
			}
			if (!company.orgs.removeIf(o -> o.optString("id").equals(orgId))) {
				throw new Refused("must-300003", "部门不存在");
			}
			company.updated = System.currentTimeMillis();
			return out;
		}
		case "/rest/crm/get-customer-list.json": {
			String companyId = c.param("companyId", "");
			String level = c.param("customerLevel", "");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject cu : customers.values()) {
				if (cu.optInt("isDel") == 0 && (companyId.isEmpty() || companyId.equals(cu.optString("companyId")))
						&& (level.isEmpty() || level.equals(cu.optString("customerLevel")))) {
					list.add(new JSONObject().put("uuid", cu.getString("uuid")).put("name", cu.getString("name"))
							.put("updateTime", cu.optLong("updateTime")));
				}
			}
			// the list's 排序 choices: by name (in pinyin order), or the last changed first
			String orderBy = c.param("orderBy", "");
			if ("name".equals(orderBy)) {
				Collator pinyin = Collator.getInstance(Locale.CHINA);
				list.sort((a, b) -> pinyin.compare(a.optString("name"), b.optString("name")));
			} else if ("update_time".equals(orderBy)) {
				list.sort((a, b) -> Long.compare(b.optLong("updateTime"), a.optLong("updateTime")));
			}
			return out.put("page", page(list));
		}
		case "/rest/crm/add-customer.json":
		case "/rest/crm/update-customer.json": {
			boolean add = c.path.contains("add");
			JSONObject cu = add ? new JSONObject().put("uuid", newId("cus")).put("isDel", 0)
					.put("companyId", c.param("companyId", "")).put("createUserid", me.id)
					: find(customers, c.param("customerId"), "客户");
			cu.put("name", required(c, "name"));
			for (String key : new String[] { "customerLevel", "contactPersonMobile", "email", "region", "address",
					"addressTitle", "postcode", "website", "remarks" }) {
				cu.put(key, c.param(key, ""));
			}
			cu.put("industry", c.intParam("industry", -1));
			cu.put("imageUrls", new JSONArray());
			// each change later than the one before, so 更新时间 orders changes made within a millisecond too
			customerChanged = Math.max(System.currentTimeMillis(), customerChanged + 1);
			cu.put("updateTime", customerChanged);
			customers.put(cu.getString("uuid"), cu);
			addDynamic(cu.getString("uuid"), me, 3, add ? 31 : 32, (add ? "创建了客户 " : "修改了客户 ") + cu.getString("name"),
					cu.getString("uuid"));
			return out.put("customerId", cu.getString("uuid"));
		}
		case "/rest/crm/delete-customer.json":
			find(customers, c.param("customerId"), "客户").put("isDel", 1);
			return out;
		case "/rest/crm/get-customer-detail.json":
			return out.put("customer", find(customers, c.param("customerId"), "客户"));
		case "/rest/crm/get-customer-contact-list.json": {
			String customerId = c.param("customerId", "");
			JSONArray list = new JSONArray();
			for (JSONObject ct : contacts.values()) {
				if (ct.optInt("isDel") == 0 && customerId.equals(ct.optString("customerId"))) {
					list.put(ct);
				}
			}
			return out.put("list", list);
		}
		case "/rest/crm/add-contact.json":
		case "/rest/crm/update-contact.json": {
			boolean add = c.path.contains("add");
			JSONObject ct;
			if (add) {
				JSONObject cu = find(customers, c.param("customerId"), "客户");
				ct = new JSONObject().put("uuid", newId("con")).put("isDel", 0).put("customerId", cu.getString("uuid"));
			} else {
				ct = find(contacts, c.param("contactId"), "联系人");
			}
			ct.put("contactName", required(c, "contactName")).put("contactMob", required(c, "contactMob"))
					.put("contactJob", c.param("contactJob", ""));
			contacts.put(ct.getString("uuid"), ct);
			addDynamic(ct.getString("customerId"), me, 1, add ? 1 : 2,
					(add ? "新建了联系人 " : "修改了联系人 ") + ct.getString("contactName"), ct.getString("uuid"));
			return out.put("contactId", ct.getString("uuid"));
		}
		case "/rest/crm/get-contact-deteil.json":
			return out.put("contact", find(contacts, c.param("contactId"), "联系人"));
		case "/rest/crm/get-dynamic.json":
			return out.put("page", page(dynamics.getOrDefault(c.param("customerId", ""), new ArrayList<>())));
		case "/rest/crm/follow/add.json":
		case "/rest/crm/follow/update.json": {
			boolean add = c.path.contains("add");
			JSONObject f;
			if (add) {
				JSONObject cu = find(customers, c.param("customerId"), "客户");
				f = new JSONObject().put("uuid", newId("fol")).put("isDel", 0).put("customerId", cu.getString("uuid"))
						.put("customerName", cu.getString("name")).put("createUserid", me.id)
						.put("createUserName", me.json.optString("name")).put("createTime", System.currentTimeMillis())
						.put("commentNumber", 0).put("clientId", c.param("clientId", ""));
			} else {
				f = find(follows, c.param("customerFollowId", c.param("uuid")), "跟进");
			}
			int type = c.intParam("followType", 0);
			if (type <= 0) {
				throw new Refused("must-100000", "请选择跟进类型");
			}
			String content = c.param("content", "");
			// the editor drops what it took off; new pictures come under their path (add) or as pic<i> (update), files
			// under their title
			Attachments attached = attachments.computeIfAbsent(f.getString("uuid"), k -> new Attachments());
			attached.drop(c.param("deleteImageUrls"));
			attached.drop(c.param("deleteMediaIds"));
			attached.keepParts(backend, c, me.id, part -> add ? part.contains("/") : part.matches("pic\\d+"));
			attached.link(backend, c);
			if (content.isEmpty() && attached.count() == 0) {
				throw new Refused("must-100000", "请填写跟进内容");
			}
			long when = parseTime(c.param("businessTime", ""));
			f.put("followType", type).put("content", content).put("businessTime", when).put("updateTime", String.valueOf(when))
					.put("receiverType", required(c, "receiverType")).put("receiverIds", required(c, "receiverIdS"))
					.put("uploadStatus", c.param("uploadStatus", "FINISHED"));
			// the editor opened again reads the receivers as cfsList and their names as receiverNameS
			JSONArray receivers = new JSONArray();
			List<String> names = new ArrayList<>();
			for (String id : f.getString("receiverIds").split(",")) {
				Company co = companies.get(id);
				String group = co == null ? backend.area(FriendsGroupsArea.class).groupName(id) : null;
				String name = co != null ? co.name : group != null ? group : id;
				names.add(name);
				receivers.put(new JSONObject().put("receiverId", id).put("receiverType", f.getString("receiverType"))
						.put("receiverName", name));
			}
			f.put("cfsList", receivers).put("receiverNameS", String.join(",", names));
			attached.putInto(f, "imageUrls");
			follows.put(f.getString("uuid"), f);
			addDynamic(f.getString("customerId"), me, 2, 24, me.json.optString("name") + " 跟进：" + content,
					f.getString("uuid"));
			return out.put("customerFollowId", f.getString("uuid"));
		}
		case "/rest/crm/follow/delete.json": {
			JSONObject f = find(follows, c.param("customerFollowId"), "跟进");
			if (!me.id.equals(f.optString("createUserid"))) {
				throw new Refused("must-400002", "只能删除自己的跟进");
			}
			f.put("isDel", 1);
			addDynamic(f.getString("customerId"), me, 2, 25, "删除了跟进", f.getString("uuid"));
			return out;
		}
		case "/rest/crm/follow/get.json":
			return out.put("follow", find(follows, c.param("customerFollowId"), "跟进"));
		case "/rest/crm/follow/list.json": {
			String customerId = c.param("customerId", "");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject f : follows.values()) {
				if (f.optInt("isDel") == 0 && (customerId.isEmpty() || customerId.equals(f.optString("customerId")))) {
					list.add(0, f);
				}
			}
			return out.put("content", page(list));
		}
		case "/rest/crm/follow-comment/list.json":
			return out.put("list", new JSONArray(comments.getOrDefault(c.param("customerFollowId", ""), new ArrayList<>())));
		case "/rest/crm/follow-comment/add.json": {
			JSONObject f = find(follows, c.param("customerFollowId"), "跟进");
			JSONObject comment = new JSONObject().put("uuid", newId("cmt")).put("objId", f.getString("uuid"))
					.put("content", required(c, "content")).put("userId", me.id)
					.put("userName", me.json.optString("name")).put("dtstamp", System.currentTimeMillis()).put("isDel", 0);
			comments.computeIfAbsent(f.getString("uuid"), k -> new ArrayList<>()).add(comment);
			f.put("commentNumber", f.optInt("commentNumber") + 1);
			return out.put("comment", comment);
		}
		case "/rest/crm/follow-comment/del.json": {
			String id = required(c, "customerFollowCommentId");
			for (Map.Entry<String, List<JSONObject>> e : comments.entrySet()) {
				if (e.getValue().removeIf(o -> id.equals(o.optString("uuid")) && me.id.equals(o.optString("userId")))) {
					JSONObject f = follows.get(e.getKey());
					f.put("commentNumber", Math.max(0, f.optInt("commentNumber") - 1));
					return out;
				}
			}
			throw new Refused("must-400001", "评论不存在");
		}
		case "/rest/user/feedback.json": {
			String content = required(c, "content");
			if (content.length() > 500) {
				throw new Refused("must-500001", "反馈内容过长");
			}
			feedbacks.add(new JSONObject().put("content", content).put("contact", c.param("contact", ""))
					.put("userId", me.id));
			return out;
		}
		case "/rest/break/point/upload.json": {
			if (c.files.isEmpty()) {
				throw new Refused("MUST-000080", "no file part");
			}
			String uploadId = c.param("uploadId", "");
			int partNumber = c.intParam("partNumber", 1);
			ByteArrayOutputStream buffer;
			if (uploadId.isEmpty() || partNumber == 1) {
				uploadId = newId("up");
				buffer = new ByteArrayOutputStream();
				parts.put(uploadId, buffer);
			} else {
				buffer = parts.get(uploadId);
				if (buffer == null) {
					throw new Refused("MUST-000082", "unknown uploadId");
				}
			}
			for (byte[] data : c.files.values()) {
				buffer.write(data);
			}
			out.put("uploadId", uploadId);
			if (c.intParam("isLast", 0) == 1) {
				parts.remove(uploadId);
				String mediaId = newId("media");
				media.put(mediaId, new Media(mediaId, me.id, c.param("fileName", ""), buffer.toByteArray()));
				out.put("mediaId", mediaId);
			}
			return out;
		}
		case "/rest/upload/union-business-json-mediaIds.json": {
			String id = required(c, "detailClientId");
			JSONObject record = businessFiles.get(id);
			if (record == null) {
				record = new JSONObject().put("userId", me.id).put("mediaIds", new JSONArray())
						.put("createTime", System.currentTimeMillis()).put("finished", false);
				businessFiles.put(id, record);
			}
			for (String mediaId : c.param("mediaIds", "").split(",")) {
				if (mediaId.isEmpty()) {
					continue;
				}
				if (!media.containsKey(mediaId)) {
					throw new Refused("must-000083", "文件不存在");
				}
				if (!record.getJSONArray("mediaIds").toString().contains("\"" + mediaId + "\"")) {
					record.getJSONArray("mediaIds").put(mediaId);
				}
			}
			if (c.intParam("finishUpload", 0) == 1) {
				record.put("finished", true);
			}
			return out;
		}
		case "/rest/job/get-upload-job-new.json": {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONObject> e : businessFiles.entrySet()) {
				JSONObject r = e.getValue();
				if (me.id.equals(r.getString("userId")) && !r.getBoolean("finished")) {
					list.put(new JSONObject().put("busId", e.getKey()).put("clientId", e.getKey())
							.put("busType", "SALE_SIGN").put("createTime", r.getLong("createTime")));
				}
			}
			return out.put("list", list);
		}
		case "/account/set-defalut-company.json": {
			Company company = company(c.param("companyUuid"));
			if (!company.members.contains(me.id)) {
				throw new Refused("must-300006", "未加入该公司");
			}
			me.json.put("companyId", company.uuid);
			return out;
		}
		case "/rest/user/app/add.json":
		case "/rest/company/add-member-for-org.json": {
			// the department screens send only the department and memberIdSet; the member add screen its company and userIds
			Company company = c.param("companyUuid") != null ? company(c.param("companyUuid")) : companyOfOrg(c.param("orgId"));
			if (!manages(company, me.id, c.param("orgId", ""))) {
				throw new Refused("must-300002", "没有权限");
			}
			AccountsArea accounts = backend.area(AccountsArea.class);
			List<AccountsArea.User> users = new ArrayList<>();
			if (c.path.contains("app/add")) {
				String name = required(c, "name");
				String eop = required(c, "eop");
				for (Iterator<AccountsArea.User> it = accounts.users(); it.hasNext();) {
					AccountsArea.User u = it.next();
					if (u.account.equals(eop)) {
						users.add(u);
						company.nameOf.put(u.id, name);
					}
				}
				if (users.isEmpty()) {
					throw new Refused("must-100002", "该账号未注册");
				}
			} else {
				for (String id : (c.param("userIds") != null ? c.param("userIds") : required(c, "memberIdSet")).split(",")) {
					AccountsArea.User u = accounts.userById(id.trim());
					if (u == null || !company.members.contains(u.id)) {
						throw new Refused("must-300007", "不是本公司成员");
					}
					users.add(u);
				}
			}
			for (AccountsArea.User u : users) {
				join(company, u, c.param("orgId"));
			}
			return out;
		}
		case "/rest/company/get-flow-flag.json":
			return out.put("flowFlag", company(c.param("companyUuid")).flowFlag);
		case "/account/enable-flow.json":
		case "/account/disable-flow.json": {
			Company company = company(c.param("companyId"));
			if (!company.managers.contains(me.id)) {
				throw new Refused("must-300002", "没有权限");
			}
			if (c.path.contains("enable")) {
				company.flowEmail = required(c, "email");
				company.flowNotifType = c.intParam("flowNotifType", 0);
				company.enFlow = 1;
			} else {
				company.enFlow = 0;
			}
			return out;
		}
		case "/account/unbind.json": {
			// the caller leaves a company that is not their default one: its members and departments drop them
			Company company = company(c.param("companyUuid"));
			if (!company.members.contains(me.id)) {
				throw new Refused("must-300006", "未加入该公司");
			}
			if (company.uuid.equals(me.json.optString("companyId"))) {
				throw new Refused("must-300009", "默认企业不能解除绑定");
			}
			company.members.remove(me.id);
			company.managers.remove(me.id);
			company.orgOf.remove(me.id);
			company.nameOf.remove(me.id);
			company.adminOf.remove(me.id);
			changed(company);
			return out;
		}
		case "/rest/company/add-org-admin.json":
		case "/rest/company/remove-member-for-org.json": {
			Company company = company(c.param("companyUuid"));
			String orgId = required(c, "orgId");
			org(company, orgId);
			if (!manages(company, me.id, orgId)) {
				throw new Refused("must-300002", "没有权限");
			}
			String userId = required(c, "userId");
			if (!company.members.contains(userId)) {
				throw new Refused("must-300007", "不是本公司成员");
			}
			if (c.path.contains("add-org-admin")) {
				company.adminOf.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(orgId);
			} else if (!company.orgOf.remove(userId, orgId)) {
				throw new Refused("must-300010", "不是本部门成员");
			}
			// the member stays in the company; the department lists and rights reload
			changed(company);
			return out;
		}
		case "/rest/query/query-colleague.json": {
			String keyword = c.param("keyword", "");
			String companyId = c.param("comUuid", "");
			String orgId = c.param("orgId", "");
			int pageNo = Math.max(1, c.intParam("page", 1));
			int size = Math.max(1, c.intParam("pageSize", 10));
			List<JSONObject> found = colleagues(me, keyword, companyId, orgId);
			int from = Math.min(found.size(), (pageNo - 1) * size);
			int to = Math.min(found.size(), from + size);
			return out.put("hasMore", to < found.size()).put("list", new JSONArray(found.subList(from, to)));
		}
		case "/rest/company/get-org-user.json": {
			Company company = company(c.param("comUuid"));
			String orgId = required(c, "orgId");
			org(company, orgId);
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> e : company.orgOf.entrySet()) {
				if (orgId.equals(e.getValue())) {
					list.put(memberJson(company, backend.area(AccountsArea.class).userById(e.getKey())));
				}
			}
			return out.put("orgUserList", list);
		}
		case "/rest/company/create-en-base-info.json":
		case "/rest/company/create-gov-base-info.json":
		case "/rest/company/create-org-base-info.json": {
			Company company = company(c.param("com_uuid"));
			if (!company.managers.contains(me.id)) {
				throw new Refused("must-300002", "没有权限");
			}
			String kind = c.path.substring("/rest/company/create-".length(), c.path.indexOf("-base-info"));
			JSONObject apply = applications.get(company.applyId);
			if (apply == null || !kind.equals(apply.getString("kind"))) {
				apply = new JSONObject().put("applyId", newId("apply")).put("companyUuid", company.uuid)
						.put("kind", kind).put("attachments", new JSONObject());
				applications.put(apply.getString("applyId"), apply);
				company.applyId = apply.getString("applyId");
			}
			apply.put("name", required(c, "name")).put("enTypeName", required(c, "en_type_name"))
					.put("city", required(c, "city")).put("scale", required(c, "scale"));
			if (kind.equals("en")) {
				apply.put("legalRepresentative", required(c, "legal_representative"))
						.put("legalIdNumber", required(c, "legal_id_number"));
			}
			return out.put("apply_id", company.applyId);
		}
		case "/rest/company/create-en-business-license.json":
		case "/rest/company/create-gov-business-license.json":
		case "/rest/company/create-org-business-license.json":
		case "/rest/company/create-en-certified-letter.json":
		case "/rest/company/create-gov-certified-letter.json":
		case "/rest/company/create-org-certified-letter.json": {
			JSONObject apply = applications.get(c.param("apply_id", ""));
			if (apply == null || !company(apply.getString("companyUuid")).managers.contains(me.id)) {
				throw new Refused("must-300008", "请先填写基本信息");
			}
			if (c.path.contains("license")) {
				apply.put("organizationCode", required(c, "organization_code"));
				if (c.path.contains("-en-")) {
					apply.put("registeredCapital", required(c, "registered_capital"));
				}
			}
			String type = c.param("typeList", "");
			for (Map.Entry<String, byte[]> file : c.files.entrySet()) {
				String mediaId = newId("media");
				media.put(mediaId, new Media(mediaId, me.id, c.fileNames.get(file.getKey()), file.getValue()));
				apply.getJSONObject("attachments").put(type, mediaId);
			}
			if (!apply.getJSONObject("attachments").has(c.path.contains("license") ? (c.path.contains("-en-") ? "3" : "5") : "4")) {
				throw new Refused("must-300009", "请上传照片");
			}
			return out.put("apply_id", apply.getString("applyId"));
		}
		case "/rest/company/submit-authentication.json": {
			JSONObject apply = applications.get(c.param("apply_id", ""));
			if (apply == null) {
				throw new Refused("must-300008", "请先填写基本信息");
			}
			if (!apply.has("organizationCode") || !apply.getJSONObject("attachments").has("4")) {
				throw new Refused("must-300010", "认证资料不完整");
			}
			Company company = company(apply.getString("companyUuid"));
			company.authenticationStatus = 2;
			return out.put("AUTHENTICATION_STATUS", company.authenticationStatus);
		}
		case "/rest/network/get-openfile-app-down.json":
			// no viewer app download links are set up here
			return out.put("list", new JSONArray());
		default:
			throw new Refused("must-000404", "not found");
		}
	}

	private static long parseTime(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(s).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}
}
