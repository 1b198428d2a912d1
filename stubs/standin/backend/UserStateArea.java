package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend: users' online states. The app posts its own state (appState 1 in front, 2 in
 * the background); the contacts tab asks for its friends' states: "1" online for a user whose app
 * last said it is in front, "0" offline otherwise.
 */
public class UserStateArea extends Area {

	private final Map<String, Integer> appStates = new HashMap<>();

	@Override
	public String[] paths() {
		return new String[] { "/rest/user/app/updae-app-state.json", "/rest/user/get-battch-app-state.json" };
	}

	@Override
	public synchronized JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		JSONObject out = new JSONObject();
		if (c.path.endsWith("updae-app-state.json")) {
			appStates.put(me.id, c.intParam("appState", 2));
			return out;
		}
		JSONArray list = new JSONArray();
		for (String id : c.param("ids", "").split(",")) {
			if (!id.trim().isEmpty()) {
				Integer state = appStates.get(id.trim());
				list.put(new JSONObject().put("userId", id.trim()).put("onLineState", state != null && state == 1 ? "1" : "0"));
			}
		}
		out.put("userStateList", list);
		return out;
	}
}
