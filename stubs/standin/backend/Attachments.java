package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in backend: what an editor's 添加附件 sends with an item (pictures, files, voices, videos, links, square
 * articles, related tasks, places), kept with the item and answered in the lists the app's screens read. Uploaded
 * bytes are kept as media ({@link CompanyCrmArea#keepMedia}) and served at their url, so a file's 下载 and 打开
 * fetch them. An area holds one per item and puts the lists under the names its screens read.
 */
public class Attachments {

	/** Picture addresses, in the order sent. */
	public final JSONArray pictures = new JSONArray();
	/** Files, voices and videos as AudioModel reads them: mediaId, url, mediaType, originalFileName, fileName, size (KB). */
	public final JSONArray files = new JSONArray(), voices = new JSONArray(), videos = new JSONArray();
	/** Links (outerLinkId), square articles (interiorLinkId), related tasks (relationTaskId(s)), places (coordinateStr). */
	public JSONArray outerLinks = new JSONArray(), interiorLinks = new JSONArray(), tasks = new JSONArray(),
			places = new JSONArray();

	/**
	 * Keeps each uploaded part of c for userId: a part whose field name isPicture takes as a picture, any other as a
	 * voice, a video or a file by its file name's type.
	 */
	public void keepParts(Backend backend, Call c, String userId, Predicate<String> isPicture) throws Exception {
		CompanyCrmArea store = backend.area(CompanyCrmArea.class);
		for (Map.Entry<String, byte[]> part : new TreeMap<>(c.files).entrySet()) {
			String name = c.fileNames.get(part.getKey());
			String mediaId = store.keepMedia(userId, name, part.getValue());
			if (isPicture.test(part.getKey())) {
				pictures.put(store.mediaUrl(mediaId));
				continue;
			}
			String type = name.matches("(?i).*\\.(m4a|amr|aac|mp3|wav)") ? "VOICE"
					: name.matches("(?i).*\\.(mp4|3gp|mov)") ? "VIDEO" : "OTHERS";
			JSONObject media = new JSONObject().put("mediaId", mediaId).put("url", store.mediaUrl(mediaId))
					.put("mediaType", type).put("originalFileName", name).put("fileName", name)
					.put("size", (part.getValue().length + 1023) / 1024);
			("VOICE".equals(type) ? voices : "VIDEO".equals(type) ? videos : files).put(media);
		}
	}

	/** Keeps of the pictures (by url) and media (by mediaId) already held only those named in the comma list kept. */
	public void retain(String kept) {
		filter(ids(kept), true);
	}

	/** Drops the pictures (by url) and media (by mediaId) named in the comma list dropped. */
	public void drop(String dropped) {
		filter(ids(dropped), false);
	}

	private void filter(Collection<String> named, boolean keepNamed) {
		for (int i = pictures.length() - 1; i >= 0; i--) {
			if (named.contains(pictures.optString(i)) != keepNamed) {
				pictures.remove(i);
			}
		}
		for (JSONArray list : new JSONArray[] { files, voices, videos }) {
			for (int i = list.length() - 1; i >= 0; i--) {
				if (named.contains(list.optJSONObject(i).optString("mediaId")) != keepNamed) {
					list.remove(i);
				}
			}
		}
	}

	private static Collection<String> ids(String list) {
		return Arrays.asList((list == null ? "" : list.replace(" ", "")).split(","));
	}

	/**
	 * Sets the links, square articles, related tasks and places to those c posts (outerLinkId, interiorLinkId,
	 * relationTaskId or relationTaskIds, coordinateStr (the report demand editor: coordinatestr) as "name,address,x,y;"
	 * or with the place's uuid first); one not posted stays.
	 */
	public void link(Backend backend, Call c) throws Exception {
		if (c.param("outerLinkId") != null) {
			outerLinks = new JSONArray();
			for (String uuid : ids(c.param("outerLinkId"))) {
				JSONObject card = backend.area(NewsLinkArea.class).card(uuid);
				if (card != null) {
					outerLinks.put(new JSONObject().put("id", uuid).put("uuid", uuid).put("title", card.optString("title"))
							.put("url", card.optString("url")).put("imgUrl", card.optString("img")));
				}
			}
		}
		if (c.param("interiorLinkId") != null) {
			interiorLinks = new JSONArray();
			for (String id : ids(c.param("interiorLinkId"))) {
				JSONObject article = backend.area(SquareArea.class).article(id);
				if (article != null) {
					interiorLinks.put(article);
				}
			}
		}
		String taskIds = c.params.getOrDefault("relationTaskId", c.param("relationTaskIds"));
		if (taskIds != null) {
			tasks = new JSONArray();
			for (String id : ids(taskIds)) {
				JSONObject task = backend.area(TasksArea.class).relation(id);
				if (task != null) {
					tasks.put(task);
				}
			}
		}
		String placeList = c.param("coordinateStr") != null ? c.param("coordinateStr") : c.param("coordinatestr");
		if (placeList != null) {
			places = new JSONArray();
			for (String place : placeList.split(";")) {
				String[] f = place.split(",");
				if (f.length >= 4) {
					String uuid = f.length > 4 ? f[0] : UUID.randomUUID().toString().replace("-", "");
					places.put(new JSONObject().put("id", uuid).put("uuid", uuid).put("locationName", f[f.length - 4])
							.put("locationAddress", f[f.length - 3]).put("locationX", Double.parseDouble(f[f.length - 2]))
							.put("locationY", Double.parseDouble(f[f.length - 1])));
				}
			}
		}
	}

	/** How many things are attached, as a list's attachment badge counts them. */
	public int count() {
		int n = 0;
		for (JSONArray list : new JSONArray[] { pictures, files, voices, videos, outerLinks, interiorLinks, tasks, places }) {
			n += list.length();
		}
		return n;
	}

	/**
	 * Puts the lists under the names the task, sign demand and work summary models read, the pictures under
	 * picturesName.
	 */
	public JSONObject putInto(JSONObject o, String picturesName) throws Exception {
		return o.put(picturesName, pictures).put("othersMediaList", files).put("voiceMediaList", voices)
				.put("videoMediaList", videos).put("outerLinkList", outerLinks).put("interiorLinkList", interiorLinks)
				.put("relationTaskList", tasks).put("coordinateList", places);
	}
}
