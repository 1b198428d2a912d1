package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend, accounts area: register (with the captcha step), login (password or captcha),
 * logout, change and reset password, user info; the trial login of 体验一下, profile and settings
 * (gender, signature, avatar, cellular upload), 账号与安全 (verification codes, change of phone or
 * email, security questions), the privacy and new-message switches (kept in the user object, which the
 * login answer carries), the update check and the main screen's start (white list, expressions,
 * recommended people). In memory; passwords are kept in the form the app
 * posts them (its own 3DES), the login token goes out encrypted by the app's cipher, as the app
 * decrypts it (TWcipher.Des3Decrypt) and then posts the plain token back as __token.
 */
public class AccountsArea extends Area {

	/** One account. json holds the "user" object that the app parses into its LoginModel. */
	public static class User {
		public final String id;
		public final String account;
		public final JSONObject json = new JSONObject();
		String password;
		public String imToken;

		User(String id, String account) {
			this.id = id;
			this.account = account;
		}
	}

	private final Map<String, User> byAccount = new ConcurrentHashMap<>();
	private final Map<String, User> byId = new ConcurrentHashMap<>();
	private final Map<String, User> byToken = new ConcurrentHashMap<>();
	private final Map<String, String> captchas = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private int nextId = 10001;
	private int latestVersion;
	private final long started = System.currentTimeMillis();
	private final Map<String, String> expressions = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> answers = new ConcurrentHashMap<>();
	/** Uploaded avatar pictures by name under {@link #AVATAR}. */
	private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
	private static final String AVATAR = "/rest/user/avatar/";

	@Override
	public String[] paths() {
		return new String[] {
				"/rest/user/get-company-setting.json", "/rest/user/set-allow-friend-phone.json",
				"/rest/user/set-allow-stanger-phone.json", "/rest/user/set-allow-friend-email.json",
				"/rest/user/set-allow-stranger-email.json", "/rest/user/set-show-email.json", "/rest/user/set-show-phone.json",
				"/rest/user/set-show-job-title.json", "/rest/user/set-show-extension-num.json",
				"/rest/user/set-show-entry-time.json", "/rest/user/set-message-accept.json",
				"/rest/user/set-message-detail.json", "/rest/user/set-message-voice.json",
				"/rest/user/set-message-vibration.json",
				"/rest/security/register-captcha.json", "/rest/security/verify-register-captcha.json",
				"/rest/user/register.json", "/rest/security/login.json", "/rest/security/logout.json",
				"/rest/security/change-password.json", "/rest/security/repassword-captcha.json",
				"/rest/security/repassword.json", "/rest/user/get-user-info.json",
				"/rest/user/update-user-info.json", "/rest/security/get-industry-and-role.json",
				"/rest/user/update-gender.json", "/rest/user/update-sign.json", "/rest/user/update-cellular-upload.json",
				"/app/update-check.json", "/rest/url-white-list.json", "/rest/user/get-user-expressions.json",
				"/rest/user/update-or-save-expressions.json", "/rest/user/list-global-recommend.json",
				"/rest/user/upload-avatar.json", AVATAR + "*", "/rest/account-safe/*", "/rest/user/update-user-mobile.json",
				"/rest/user/update-user-email.json", "/rest/logging/active.json", "/rest/logging/version-info.json" };
	}

	@Override
	public JSONObject handle(Call call) throws Exception {
		JSONObject out = new JSONObject();
		if (call.path.startsWith(AVATAR)) { // the app asks for sizes by a suffix after "@"
			byte[] data = avatars.get(call.path.substring(AVATAR.length()).split("@")[0]);
			if (data == null) {
				throw new Refused("must-000404", "图片不存在");
			}
			call.raw(data, "image/png");
			return null;
		}
		if (call.path.startsWith("/rest/account-safe/")) {
			return accountSafe(call, caller(call), call.path.substring(19));
		}
		String flag = SWITCHES.get(call.path);
		if (flag != null) { // one of the user's privacy or new-message switches
			User user = caller(call);
			int value = call.intParam("flag", -1);
			if (value != 0 && value != 1) {
				throw new Refused("must-100000", "缺少参数 flag");
			}
			JSONObject custom = backend.area(CompanyCrmArea.class).userSetting(user);
			if (flag.startsWith("show") && (custom == null || custom.optInt(flag + "UserCustom") != 1)) {
				throw new Refused("must-100007", "公司不允许成员自行设置");
			}
			user.json.put(flag, value);
			return out;
		}
		switch (call.path) {
		case "/rest/security/register-captcha.json":
		case "/rest/security/repassword-captcha.json": {
			String account = required(call, "account");
			if (call.path.contains("repassword") && !byAccount.containsKey(account)) {
				throw new Refused("must-100002", "该账号未注册");
			}
			// Nothing is delivered to the phone or email here. The code is a random number from 0
			// to 9999, padded to four digits (42 gives "0042"). It is only kept in captchas and
			// returned in the answer.
			String captcha = String.format("%04d", random.nextInt(10000));
			captchas.put(account, captcha);
			out.put("captcha", captcha);
			return out;
		}
		case "/rest/security/verify-register-captcha.json": {
			String account = required(call, "account");
			String captcha = call.param("captcha", "");
			if (captcha.length() != 4) {
				out.put("status", -4);
			} else if (!captcha.equals(captchas.get(account))) {
				out.put("status", -3);
			} else {
				out.put("status", byAccount.containsKey(account) ? 1 : 0);
			}
			return out;
		}
		case "/rest/user/register.json": {
			String account = required(call, "eop");
			checkCaptcha(account, call.param("captcha"));
			synchronized (this) {
				if (byAccount.containsKey(account)) {
					throw new Refused("must-100001", "该账号已注册");
				}
				User user = new User(String.valueOf(nextId++), account);
				user.password = required(call, "password");
				user.json.put("id", user.id);
				user.json.put("name", call.param("name", account));
				user.json.put(account.contains("@") ? "email" : "phoneNumber", account);
				user.json.put("forcedModifyPassword", 0);
				user.json.put("messageAccept", 1); // a new account gets notifications
				user.json.put("cellularUpload", 1); // the upload switch as the app defaults it (getFileUploadGprsFlag)
				byAccount.put(account, user);
				byId.put(user.id, user);
				return loginAnswer(user, call, true);
			}
		}
		case "/rest/security/login.json": {
			latestVersion = Math.max(latestVersion, call.intParam("versionCode", 0));
			if (call.param("roleUuid") != null) { // 体验一下: the trial account of the chosen role
				return loginAnswer(trialUser(required(call, "industryUuid"), call.param("roleUuid")), call, false);
			}
			User user = byAccount.get(call.param("principal", ""));
			String password = call.param("password");
			if (user != null && password == null && call.param("captcha") != null) {
				checkCaptcha(user.account, call.param("captcha"));
			} else if (user == null || password == null || !password.equals(user.password)) {
				throw new Refused("must-200001", "用户名或密码错误");
			}
			return loginAnswer(user, call, false);
		}
		case "/rest/security/logout.json": {
			caller(call);
			byToken.remove(call.param("__token"));
			return out;
		}
		case "/rest/security/change-password.json": {
			User user = caller(call);
			if (!call.param("password", "").equals(user.password)) {
				throw new Refused("must-200002", "原密码错误");
			}
			user.password = required(call, "newPassword");
			return out;
		}
		case "/rest/security/repassword.json": {
			String account = required(call, "account");
			User user = byAccount.get(account);
			if (user == null) {
				throw new Refused("must-100002", "该账号未注册");
			}
			checkCaptcha(account, call.param("captcha"));
			user.password = required(call, "password");
			captchas.remove(account);
			return out;
		}
		case "/rest/user/get-user-info.json": {
			User user = caller(call);
			String id = call.param("id");
			User asked = id == null ? user : byId.get(id);
			if (asked == null) {
				throw new Refused("must-100003", "用户不存在");
			}
			out.put("user", asked.json);
			return out;
		}
		case "/rest/security/get-industry-and-role.json":
			return industries();
		case "/rest/user/get-company-setting.json": { // the user's colleague switches, and what the default company lets its members set
			User user = caller(call);
			JSONObject mine = new JSONObject();
			for (String f : SWITCHES.values()) {
				if (f.startsWith("show")) {
					mine.put(f, user.json.optInt(f, 0));
				}
			}
			out.put("userSetting", mine);
			JSONObject custom = backend.area(CompanyCrmArea.class).userSetting(user);
			return custom == null ? out : out.put("companySetting", custom);
		}
		case "/rest/user/update-gender.json":
			return out.put("user", caller(call).json.put("gender", call.intParam("gender", 0)));
		case "/rest/user/update-sign.json":
			return out.put("user", caller(call).json.put("sign", call.param("sign", "")));
		case "/rest/user/update-cellular-upload.json":
			return out.put("user", caller(call).json.put("cellularUpload", call.intParam("cellularUploadFlag", 0)));
		case "/rest/logging/active.json": // a device's first start; nothing the app reads back
			return out;
		case "/rest/logging/version-info.json":
			latestVersion = Math.max(latestVersion, call.intParam("versionCode", 0));
			return out;
		case "/app/update-check.json": { // the newest version is the highest any device has reported
			// No release list exists here, so the newest version is the highest code any device
			// has posted. forcedUpdate is always 0, and a device is told to update only after some
			// device has reported a higher code: posting 12 after 15 gives update 1 and code 15.
			int code = call.intParam("code", 0);
			latestVersion = Math.max(latestVersion, code);
			return out.put("update", code < latestVersion ? 1 : 0).put("forcedUpdate", 0).put("code", latestVersion)
					.put("version", String.valueOf(latestVersion));
		}
		case "/rest/url-white-list.json": { // this server's own host, changed when the server started
			caller(call);
			JSONArray list = new JSONArray();
			if (Long.parseLong(call.param("lastUpdateTime", "0")) < started) {
				list.put(backend.getAddress().split(":")[0]);
			}
			return out.put("list", list).put("lastUpdateTime", started);
		}
		case "/rest/user/get-user-expressions.json":
			return out.put("expressions", expressions.getOrDefault(caller(call).id, ""));
		case "/rest/user/update-or-save-expressions.json":
			expressions.put(caller(call).id, new JSONObject(required(call, "json")).optString("expressions"));
			return out;
		case "/rest/user/list-global-recommend.json": { // the other accounts, newest first
			User me = caller(call);
			JSONArray list = new JSONArray();
			for (int id = nextId - 1; id > 10000 && list.length() < 20; id--) {
				User u = byId.get(String.valueOf(id));
				if (u != null && u != me) {
					list.put(u.json);
				}
			}
			return out.put("list", list);
		}
		case "/rest/user/upload-avatar.json": {
			User user = caller(call);
			byte[] file = call.files.get("file");
			if (file == null || file.length == 0) {
				throw new Refused("must-100000", "缺少参数 file");
			}
			String name = "avatar-" + user.id + "-" + UUID.randomUUID().toString().substring(0, 8);
			avatars.put(name, file);
			String avatar = "http://" + backend.getAddress() + AVATAR + name;
			user.json.put("avatar", avatar);
			return out.put("message", avatar);
		}
		case "/rest/user/update-user-mobile.json":
		case "/rest/user/update-user-email.json": {
			User user = caller(call);
			boolean mobile = call.path.contains("mobile");
			String account = required(call, mobile ? "mobile" : "email");
			checkCaptcha(account, call.param("verificationCode"));
			synchronized (this) {
				if (byAccount.containsKey(account)) {
					throw new Refused("must-100001", "该账号已注册");
				}
				byAccount.remove(user.json.optString(mobile ? "phoneNumber" : "email"), user);
				byAccount.put(account, user);
				user.json.put(mobile ? "phoneNumber" : "email", account);
			}
			captchas.remove(account);
			return out.put("user", user.json);
		}
		default: { // update-user-info: each posted field of the user object is replaced
			User user = caller(call);
			for (Map.Entry<String, String> e : call.params.entrySet()) {
				if (!e.getKey().equals("id") && !e.getKey().equals("userId") && !e.getKey().startsWith("__")
						&& isUserField(e.getKey())) {
					user.json.put(e.getKey(), e.getValue());
				}
			}
			out.put("user", user.json);
			return out;
		}
		}
	}

	/** 账号与安全: verification codes to the account's phone or email, and the security questions. */
	private JSONObject accountSafe(Call call, User user, String what) throws Exception {
		JSONObject out = new JSONObject();
		Map<String, String> answers = this.answers.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
		switch (what) {
		case "get-safe-mode.json":
			return out.put("existPhoneNumbFlag", user.json.has("phoneNumber") ? "1" : "0")
					.put("existEmailFlag", user.json.has("email") ? "1" : "0")
					.put("setAnswerQuestionFlag", answers.isEmpty() ? "0" : "1");
		case "send-mobile-verification-code.json":
		case "send-email-verification-code.json": {
			String to = required(call, what.contains("mobile") ? "mobile" : "email");
			// Here too no message goes out. The four-digit code only waits in captchas, where
			// sentCode reads it back and the validate and update-user-mobile/email paths check it.
			captchas.put(to, String.format("%04d", random.nextInt(10000)));
			return out;
		}
		case "validate-mobile-verification-code.json":
		case "validate-email-verification-code.json": {
			String to = required(call, what.contains("mobile") ? "mobile" : "email");
			return out.put("validateFlag", call.param("verificationCode", "-").equals(captchas.get(to)) ? "1" : "0");
		}
		case "account-sale-question-list.json":
			return out.put("questionList", questions(QUESTIONS.keySet()));
		case "get-user-question-list.json":
			return out.put("userQuestionList", questions(answers.keySet()));
		case "get-user-two-question.json": { // the first two the user set
			JSONArray mine = questions(answers.keySet());
			JSONArray two = new JSONArray();
			for (int i = 0; i < Math.min(2, mine.length()); i++) {
				two.put(mine.get(i));
			}
			return out.put("userTwoQuestion", two);
		}
		case "user-answer-question.json": {
			Map<String, String> chosen = new LinkedHashMap<>();
			for (int i = 1; i <= 3; i++) {
				String uuid = required(call, "questionUuid" + i);
				if (!QUESTIONS.containsKey(uuid)) {
					throw new Refused("must-100005", "密保问题不存在");
				}
				chosen.put(uuid, required(call, "answer" + i));
			}
			if (chosen.size() < 3) {
				throw new Refused("must-100005", "请选择三个不同的问题");
			}
			answers.clear();
			answers.putAll(chosen);
			return out;
		}
		case "validat-user-question-answer.json": {
			boolean right = true;
			for (int i = 1; i <= 2; i++) {
				String answer = answers.get(call.param("questionUuid" + i, ""));
				right &= answer != null && answer.equals(call.param("answer" + i));
			}
			return out.put("validateFlag", right ? "1" : "0");
		}
		default:
			throw new Refused("must-000404", "no such path: " + call.path);
		}
	}

	/** The questions of these uuids, in the form QuestionModel reads; orderCode is the place in the list. */
	private static JSONArray questions(Iterable<String> uuids) throws Exception {
		JSONArray list = new JSONArray();
		for (String uuid : uuids) {
			list.put(new JSONObject().put("uuid", uuid).put("question", QUESTIONS.get(uuid))
					.put("orderCode", String.valueOf(list.length() + 1)));
		}
		return list;
	}

	/** The server's catalogue of security questions. */
	private static final Map<String, String> QUESTIONS = new LinkedHashMap<>();
	static {
		String[] texts = { "您母亲的姓名是？", "您父亲的姓名是？", "您的出生地是？", "您小学的校名是？", "您最喜欢的颜色是？", "您的第一个宠物叫什么？" };
		for (int i = 0; i < texts.length; i++) {
			QUESTIONS.put("question-" + (i + 1), texts[i]);
		}
	}

	/** 体验一下: the experience server's industries and the roles a trial account can take. */
	private static final String[][] INDUSTRIES = { { "互联网", "研发、产品与运营团队的日常协作", "总经理", "产品经理", "开发工程师" },
			{ "零售", "门店巡查、销售上报与考勤", "店长", "导购", "督导" } };

	private static JSONObject industries() throws Exception {
		JSONArray result = new JSONArray();
		for (int i = 0; i < INDUSTRIES.length; i++) {
			JSONArray roles = new JSONArray();
			for (int r = 2; r < INDUSTRIES[i].length; r++) {
				roles.put(new JSONObject().put("id", "role-" + (i + 1) + "-" + (r - 1)).put("name", INDUSTRIES[i][r]));
			}
			result.put(new JSONObject().put("id", "industry-" + (i + 1)).put("name", INDUSTRIES[i][0])
					.put("desc", INDUSTRIES[i][1]).put("roleList", roles));
		}
		return new JSONObject().put("result", result).put("desc", "选择行业和角色，体验一下");
	}

	/** The trial account of one role (made at its first use): named after the role, in its industry. */
	private synchronized User trialUser(String industryId, String roleId) throws Exception {
		JSONArray industries = industries().getJSONArray("result");
		for (int i = 0; i < industries.length(); i++) {
			JSONObject industry = industries.getJSONObject(i);
			JSONArray roles = industry.getJSONArray("roleList");
			for (int r = 0; r < roles.length() && industry.getString("id").equals(industryId); r++) {
				if (roles.getJSONObject(r).getString("id").equals(roleId)) {
					User user = byAccount.get("trial-" + roleId);
					if (user == null) {
						user = new User(String.valueOf(nextId++), "trial-" + roleId);
						user.json.put("id", user.id).put("name", roles.getJSONObject(r).getString("name"))
								.put("jobTitle", roles.getJSONObject(r).getString("name"))
								.put("department", industry.getString("name")).put("forcedModifyPassword", 0)
								.put("messageAccept", 1).put("cellularUpload", 1);
						byAccount.put(user.account, user);
						byId.put(user.id, user);
					}
					return user;
				}
			}
		}
		throw new Refused("must-100006", "请选择行业和角色");
	}

	/** The verification code last sent to this phone or email (the message the user receives). */
	public String sentCode(String to) {
		return captchas.get(to);
	}

	/** Each switch's path to its field in the user object, under the names LoginActivity reads. */
	private static final Map<String, String> SWITCHES = new LinkedHashMap<>();
	static {
		String[][] pairs = { { "set-allow-friend-phone.json", "allowFriendPhone" },
				{ "set-allow-stanger-phone.json", "allowStangerPhone" }, { "set-allow-friend-email.json", "allowFriendEmail" },
				{ "set-allow-stranger-email.json", "allowStrangerEmail" }, { "set-show-email.json", "showEmail" },
				{ "set-show-phone.json", "showPhone" }, { "set-show-job-title.json", "showJobTitle" },
				{ "set-show-extension-num.json", "showExtensionNum" }, { "set-show-entry-time.json", "showEntryTime" },
				{ "set-message-accept.json", "messageAccept" }, { "set-message-detail.json", "messageDetail" },
				{ "set-message-voice.json", "messageVoice" }, { "set-message-vibration.json", "messageVibration" } };
		for (String[] p : pairs) {
			SWITCHES.put("/rest/user/" + p[0], p[1]);
		}
	}

	private static final String[] USER_FIELDS = { "name", "gender", "jobTitle", "extensionNum", "employeeNum",
			"entryTime", "department", "sign" };

	private static boolean isUserField(String key) {
		for (String f : USER_FIELDS) {
			if (f.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/** The account of a token the app posts as __token, or null. */
	public User userOfToken(String token) {
		return token == null ? null : byToken.get(token);
	}

	/** The account of an IM token handed out at login (for the IM stand-in), or null. */
	public User userOfImToken(String imToken) {
		for (User user : byId.values()) {
			if (imToken != null && imToken.equals(user.imToken)) {
				return user;
			}
		}
		return null;
	}

	public User userById(String id) {
		return id == null ? null : byId.get(id);
	}

	public Iterator<User> users() {
		return byId.values().iterator();
	}

	private JSONObject loginAnswer(User user, Call call, boolean first) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		byToken.put(token, user);
		user.imToken = UUID.randomUUID().toString().replace("-", "");
		JSONObject out = new JSONObject();
		out.put("user", user.json);
		out.put("__token", cipher("Des3Encrypt", token));
		out.put("__im_token", user.imToken);
		out.put("qrcode", "user:" + user.id);
		out.put("deviceId", call.param("imei", "device") + "-" + user.id);
		out.put("isFirstLogin", first);
		out.put("comanyList", backend.area(CompanyCrmArea.class).companiesOf(user));
		return out;
	}

	private void checkCaptcha(String account, String captcha) throws Refused {
		if (captcha == null || !captcha.equals(captchas.get(account))) {
			throw new Refused("must-100004", "验证码错误");
		}
	}

	private static String required(Call call, String name) throws Refused {
		String v = call.param(name);
		if (v == null || v.isEmpty()) {
			throw new Refused("must-100000", "缺少参数 " + name);
		}
		return v;
	}

	/** The app's own cipher (com.quadania.tw.security.TWcipher), which the real server shares. */
	private static String cipher(String method, String text) {
		try {
			Class<?> c = Class.forName("com.quadania.tw.security.TWcipher", true, AccountsArea.class.getClassLoader());
			Object instance = c.getMethod("getInstantce").invoke(null);
			Object result = c.getMethod(method, String.class).invoke(instance, text);
			return result == null ? text : (String) result;
		} catch (ReflectiveOperationException | LinkageError e) {
			return text;
		}
	}
}
