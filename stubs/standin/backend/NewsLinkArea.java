package standin.backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in backend: link cards (添加链接 in the editors, a web address sent in a chat). get-news-info
 * fetches the page at the posted url and answers its title (og:title, else the page's title), its
 * picture (og:image, else the first img) and description as the card; each card is kept by its
 * uuid. A page that can't be fetched or has no title is refused with a message, which the editors
 * show; the chat leaves the address as plain text.
 */
public class NewsLinkArea extends Area {

	private static final int MAX_PAGE = 1 << 20;

	/** cards made, by uuid */
	private final Map<String, JSONObject> cards = new LinkedHashMap<>();

	@Override
	public String[] paths() {
		return new String[] { "/rest/sharnews/get-news-info.json" };
	}

	@Override
	public JSONObject handle(Call c) throws Exception {
		caller(c);
		String address = c.param("url", "").trim();
		if (!address.matches("(?i)https?://.*")) {
			address = "http://" + address;
		}
		String page;
		URL base;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setInstanceFollowRedirects(true);
			if (con.getResponseCode() / 100 != 2) {
				throw new Refused("must-600001", "链接内容获取失败");
			}
			base = con.getURL();
			byte[] body = read(con.getInputStream());
			page = new String(body, charset(con.getContentType(), body));
		} catch (Refused r) {
			throw r;
		} catch (Exception e) {
			throw new Refused("must-600001", "链接内容获取失败");
		}
		String title = first(page, "<meta[^>]+property=[\"']og:title[\"'][^>]*content=[\"']([^\"']*)",
				"<title[^>]*>([^<]*)</title>");
		if (title.isEmpty()) {
			throw new Refused("must-600001", "链接内容获取失败");
		}
		String img = first(page, "<meta[^>]+property=[\"']og:image[\"'][^>]*content=[\"']([^\"']*)",
				"<img[^>]+src=[\"']([^\"']+)");
		if (!img.isEmpty()) {
			img = new URL(base, img).toString();
		}
		String summary = first(page, "<meta[^>]+name=[\"']description[\"'][^>]*content=[\"']([^\"']*)");
		String uuid = UUID.randomUUID().toString().replace("-", "");
		// the editors read {uuid, title, url, img}, the chat's card {url, title, summary, imgUrl}
		JSONObject news = new JSONObject().put("uuid", uuid).put("title", title).put("url", address)
				.put("img", img).put("imgUrl", img).put("summary", summary);
		synchronized (this) {
			cards.put(uuid, news);
		}
		return new JSONObject().put("news", news).put("customUuid", c.param("customUuid", ""));
	}

	/** The card made with uuid, or null. */
	synchronized JSONObject card(String uuid) {
		return cards.get(uuid);
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; out.size() < MAX_PAGE && (n = input.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** The charset of the Content-Type header, else of the page's meta tag, else UTF-8. */
	private static Charset charset(String contentType, byte[] body) {
		String head = new String(body, 0, Math.min(body.length, 4096), StandardCharsets.ISO_8859_1);
		for (String s : new String[] { contentType == null ? "" : contentType, head }) {
			Matcher m = Pattern.compile("(?i)charset=[\"']?([\\w-]+)").matcher(s);
			if (m.find()) {
				try {
					return Charset.forName(m.group(1));
				} catch (Exception e) {
					// an unknown name: try the next
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** The first group of the first pattern that matches, unescaped and trimmed; "" for none. */
	private static String first(String page, String... patterns) {
		for (String p : patterns) {
			Matcher m = Pattern.compile("(?is)" + p).matcher(page);
			if (m.find() && !m.group(1).trim().isEmpty()) {
				return m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
						.replace("&#39;", "'").replace("&amp;", "&");
			}
		}
		return "";
	}
}
