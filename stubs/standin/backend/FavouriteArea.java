package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.im.ImServer;

/**
 * Stand-in backend: the user's favourites (收藏). add keeps what was posted (a post of the company
 * square by its squareId, or a chat's voice, video, image or file by its url), list answers the
 * caller's favourites newest first, filtered by type and name as posted, cancel and batch-cancel
 * drop them; a square post's detail is marked with its favourites (markSaved). A voice, video, image or file favourite carries a mediaId (the server file's posted id,
 * else its own); mediaids-convert-fileids answers, for the caller's favourites of those mediaIds,
 * the IM stand-in's file each was saved from, which the app forwards as a chat. In memory.
 */
public class FavouriteArea extends Area {

	private final List<JSONObject> favourites = new ArrayList<>();
	/** "owner/mediaId" of a media favourite to the IM file it was saved from */
	private final Map<String, String> imFiles = new HashMap<>();
	private int nextId = 1;

	@Override
	public String[] paths() {
		return new String[] { "/rest/favourite/add.json", "/rest/favourite/list.json",
				"/rest/favourite/cancel.json", "/rest/favourite/batch-cancel.json", "/mediaids-convert-fileids.json",
				"/rest/group/announcement/add-favourite.json", "/rest/group/share/add-favourite.json",
				"/rest/group/announcement/cancel-favourite.json", "/rest/group/share/cancel-favourite.json" };
	}

	@Override
	public synchronized JSONObject handle(Call c) throws Exception {
		AccountsArea.User me = caller(c);
		// a group notice's or share's detail adds it under its group's address, as a square post
		switch (c.path.endsWith("/add-favourite.json") ? "/rest/favourite/add.json" : c.path) {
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
			if (Arrays.asList("VOICE", "VIDEO", "IMAGE", "FILE").contains(type)) {
				String mediaId = c.param("id", "fm" + id);
				f.put("mediaId", mediaId);
				String im = imFileOf(f.optString("imFileId"), f.optString("url"), f.optString("imageUrl"));
				if (im != null) {
					imFiles.put(me.id + "/" + mediaId, im);
				}
			}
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
		case "/mediaids-convert-fileids.json": {
			List<String> asked = Arrays.asList(c.param("mediaIds", "").split(","));
			JSONObject content = new JSONObject();
			for (JSONObject f : favourites) {
				String mediaId = f.optString("mediaId");
				String im = imFiles.get(me.id + "/" + mediaId);
				if (f.getString("owner").equals(me.id) && asked.contains(mediaId) && im != null) {
					content.put(mediaId, im);
				}
			}
			return new JSONObject().put("content", content);
		}
		default: {
			// cancel names the favourite's target (a squareId or the favourite's own id; a group's address names the
			// squareId), batch-cancel its ids
			List<String> ids = c.path.contains("batch") ? Arrays.asList(c.param("ids", "").split(","))
					: Arrays.asList(c.param("targetId", c.param("squareId", "")));
			favourites.removeIf(f -> f.optString("owner").equals(me.id)
					&& (ids.contains(f.optString("id")) || ids.contains(f.optString("squareId"))));
			return new JSONObject();
		}
		}
	}

	/** Marks a square post's detail with how many favourites of it are kept and whether userId keeps one. */
	synchronized void markSaved(JSONObject detail, String squareId, String userId) throws Exception {
		int count = 0;
		boolean mine = false;
		for (JSONObject f : favourites) {
			if ("SQUARE".equals(f.optString("favouriteType")) && squareId.equals(f.optString("squareId"))) {
				count++;
				mine |= userId.equals(f.optString("owner"));
			}
		}
		detail.put("isCollect", mine).put("favoriteCnt", count);
	}

	/**
	 * The first of the posted ids or addresses that names a file the IM stand-in keeps: an id as it is, an
	 * address by what follows the IM download path ("/image/", a size suffix after '@' aside); null for none.
	 */
	private static String imFileOf(String... posted) {
		for (String p : posted) {
			int at = p.indexOf("/image/");
			String id = (at < 0 ? p : p.substring(at + 7)).split("[@?]")[0];
			if (!id.isEmpty() && ImServer.current() != null && ImServer.current().file(id) != null) {
				return id;
			}
		}
		return null;
	}
}
