package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: the user's favourites (收藏). add keeps what was posted (a post of the company
 * square by its squareId, or a chat's voice, video, image or file by its url), list answers the
 * caller's favourites newest first, filtered by type and name as posted, cancel and batch-cancel
 * drop them. In memory.
 */
public class FavouriteArea extends Area {

	private final List<JSONObject> favourites = new ArrayList<>();
	private int nextId = 1;

	@Override
	public String[] paths() {
		return new String[] { "/rest/favourite/add.json", "/rest/favourite/list.json",
				"/rest/favourite/cancel.json", "/rest/favourite/batch-cancel.json" };
	}

	@Override
	public synchronized JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		switch (c.path) {
		case "/rest/favourite/add.json": {
			String type = c.param("type", "FILE");
			JSONObject f = new JSONObject();
			for (Map.Entry<String, String> e : c.params.entrySet()) {
				if (!e.getKey().startsWith("__")) {
					f.put(e.getKey(), e.getValue());
				}
			}
			if ("SQUARE".equals(type)) {
				JSONObject post = backend.area(SquareArea.class).summary(c.param("squareId"));
				if (post == null) {
					throw new Refused("must-540002", "deleted");
				}
				for (String k : new String[] { "title", "themeType", "category", "abstrt" }) {
					f.put(k, post.get(k));
				}
				// the favourites list shows a post under its fileName
				f.put("fileName", post.get("title"));
			}
			String id = String.valueOf(nextId++);
			f.put("id", id).put("favouriteId", id).put("favouriteType", type).put("uId", me.id)
					.put("uName", me.json.optString("name")).put("createTime", System.currentTimeMillis())
					.put("createDate", System.currentTimeMillis()).put("owner", me.id);
			favourites.add(0, f);
			return new JSONObject().put("id", id);
		}
		case "/rest/favourite/list.json": {
			String type = c.param("type", "");
			String name = c.param("name", "");
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject f : favourites) {
				if (f.getString("owner").equals(me.id) && (type.isEmpty() || type.equals(f.getString("favouriteType")))
						&& (name.isEmpty() || f.optString("title").contains(name) || f.optString("fileName").contains(name))) {
					mine.add(f);
				}
			}
			int size = Math.max(1, c.intParam("pageSize", 10));
			int from = Math.min(mine.size(), (Math.max(1, c.intParam("pageNo", 1)) - 1) * size);
			int to = Math.min(mine.size(), from + size);
			return new JSONObject().put("hasMore", to < mine.size()).put("list", new JSONArray(mine.subList(from, to)));
		}
		default: {
			// cancel names the favourite's target (a squareId or the favourite's own id), batch-cancel its ids
			List<String> ids = c.path.contains("batch") ? Arrays.asList(c.param("ids", "").split(","))
					: Arrays.asList(c.param("targetId", ""));
			favourites.removeIf(f -> f.optString("owner").equals(me.id)
					&& (ids.contains(f.optString("id")) || ids.contains(f.optString("squareId"))));
			return new JSONObject();
		}
		}
	}
}
