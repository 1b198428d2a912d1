package standin.backend;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend, accounts area: register (with the captcha step), login (password or captcha),
 * logout, change and reset password, user info. In memory; passwords are kept in the form the app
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

	@Override
	public String[] paths() {
		return new String[] {
				"/rest/security/register-captcha.json", "/rest/security/verify-register-captcha.json",
				"/rest/user/register.json", "/rest/security/login.json", "/rest/security/logout.json",
				"/rest/security/change-password.json", "/rest/security/repassword-captcha.json",
				"/rest/security/repassword.json", "/rest/user/get-user-info.json",
				"/rest/user/update-user-info.json" };
	}

	@Override
	public JSONObject handle(Call call) throws Exception {
		JSONObject out = new JSONObject();
		switch (call.path) {
		case "/rest/security/register-captcha.json":
		case "/rest/security/repassword-captcha.json": {
			String account = required(call, "account");
			if (call.path.contains("repassword") && !byAccount.containsKey(account)) {
				throw new Refused("must-100002", "该账号未注册");
			}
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
				byAccount.put(account, user);
				byId.put(user.id, user);
				return loginAnswer(user, call, true);
			}
		}
		case "/rest/security/login.json": {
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
