package standin.backend;

import org.json.JSONObject;

/**
 * Stand-in backend: one area of the server's API (accounts, chat, tasks, ...), a public subclass
 * with a no-argument constructor in this package; Backend.start() finds it.
 * An area keeps its state in its own fields (in memory); answers are computed from what was posted.
 */
public abstract class Area {

	/** The server this area is registered with; set by Backend.register. */
	protected Backend backend;

	/** Paths answered, as in URLList ("/rest/..."); a trailing "*" makes a prefix. */
	public abstract String[] paths();

	/**
	 * Answers one call. The returned object is the envelope's "payload" (null gives {}); throw
	 * {@link Refused} for an error answer, or set a raw body with {@link Call#raw(byte[], String)}.
	 */
	public abstract JSONObject handle(Call call) throws Exception;

	/** The caller's account, from the posted __token; refuses with must-000001 (logout) if none. */
	protected AccountsArea.User caller(Call call) throws Refused {
		AccountsArea accounts = backend.area(AccountsArea.class);
		AccountsArea.User user = accounts == null ? null : accounts.userOfToken(call.param("__token"));
		if (user == null) {
			throw new Refused("must-000001", "token invalid");
		}
		return user;
	}

	/** Pushes notice through the IM stand-in (ImServer.remind) to each of users but except (null: to all of them). */
	protected static void remind(Iterable<String> users, String except, JSONObject notice) throws Exception {
		remind(users, except, notice, null);
	}

	/** remind under the message id msgId (null: one the IM stand-in makes), as a history lists the notice. */
	protected static void remind(Iterable<String> users, String except, JSONObject notice, String msgId) throws Exception {
		standin.im.ImServer im = standin.im.ImServer.current();
		for (String user : users) {
			if (im != null && !user.equals(except)) {
				im.remind(user, notice.toString(), msgId);
			}
		}
	}

	/** An error answer: {"code":"FAIL","errorCode":errorCode,"payload":{"message":message}}. */
	public static class Refused extends Exception {
		public final String errorCode;

		public Refused(String errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}
	}
}
