package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in backend: users' accomplishments (成就, the diaries of 我的日志). The lists answer a user's
 * own (list.json, by the posted userId), those the caller can pick to share (share-list-offset, the
 * caller's) and those whose text holds the searched keyword (more-accomplishment-list). Nothing in
 * the app creates one (no screen posts create.json), so the lists are empty.
 */
public class AccomplishmentArea extends Area {

	/** each {uuid, userId, text, date, ...} as AchieveModel reads it */
	private final List<JSONObject> accomplishments = new ArrayList<>();

	@Override
	public String[] paths() {
		return new String[] { "/rest/accomplishment/list.json", "/rest/accomplishment/share-list-offset.json",
				"/rest/query/more-accomplishment-list.json" };
	}

	@Override
	public synchronized JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		String owner = c.path.endsWith("/list.json") ? c.param("userId", me.id) : me.id;
		String keyword = c.param("keyword", "");
		JSONArray content = new JSONArray();
		for (JSONObject a : accomplishments) {
			if (a.optString("userId").equals(owner) && a.optString("text").contains(keyword)) {
				content.put(a);
			}
		}
		return new JSONObject().put("page", new JSONObject().put("content", content).put("hasMore", false));
	}
}
