package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.im.ImServer;

/**
 * Stand-in backend: users' online states. The app posts its own state (appState 1 in front, 2 in
 * the background); the contacts tab asks for its friends' states: "1" online for a user whose app
 * last said it is in front, "0" offline otherwise.
 * The radar: a user scanning (radar-scan, until quit-radar-scan) with an area code and a place; each
 * scan pushes, through the IM stand-in, a system reminder (type 39) with the others scanning in the
 * same area within a kilometre to the scanner, and one naming the scanner to each of them.
 */
public class UserStateArea extends Area {

	private final Map<String, Integer> appStates = new HashMap<>();
	/** users scanning: id to {areaCode, latitude, longitude} */
	private final Map<String, String[]> scanning = new HashMap<>();

	@Override
	public String[] paths() {
		return new String[] { "/rest/user/app/updae-app-state.json", "/rest/user/get-battch-app-state.json",
				"/rest/user/radar-scan.json", "/rest/user/quit-radar-scan.json" };
	}

	@Override
	public synchronized JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		JSONObject out = new JSONObject();
		if (c.path.endsWith("updae-app-state.json")) {
			appStates.put(me.id, c.intParam("appState", 2));
			return out;
		}
		if (c.path.endsWith("quit-radar-scan.json")) {
			scanning.remove(me.id);
			return out;
		}
		if (c.path.endsWith("radar-scan.json")) {
			String[] here = { c.param("areaCode", ""), c.param("locationX", "0"), c.param("locationY", "0") };
			scanning.put(me.id, here);
			JSONArray near = new JSONArray();
			for (Map.Entry<String, String[]> e : scanning.entrySet()) {
				if (!e.getKey().equals(me.id) && e.getValue()[0].equals(here[0]) && metres(e.getValue(), here) < 1000) {
					near.put(radarUser(e.getKey(), me.id));
					remind(e.getKey(), new JSONArray().put(radarUser(me.id, e.getKey())));
				}
			}
			remind(me.id, near);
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

	private JSONObject radarUser(String id, String seer) throws Exception {
		AccountsArea.User u = backend.area(AccountsArea.class).userById(id);
		boolean friend = backend.area(FriendsGroupsArea.class).isFriend(id, seer);
		return new JSONObject().put("id", id).put("name", u.json.optString("name", u.account))
				.put("avatar", u.json.optString("avatar")).put("isFriend", friend ? "1" : "0");
	}

	private static void remind(String user, JSONArray userList) throws Exception {
		if (userList.length() > 0 && ImServer.current() != null) {
			ImServer.current().remind(user, new JSONObject().put("type", "39").put("userList", userList).toString());
		}
	}

	private static double metres(String[] a, String[] b) {
		double lat = Math.toRadians(Double.parseDouble(a[1])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
		double dLon = Math.toRadians(Double.parseDouble(b[2]) - Double.parseDouble(a[2]));
		return 6371000 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(lat2) + Math.cos(lat) * Math.cos(lat2) * Math.cos(dLon)));
	}
}
