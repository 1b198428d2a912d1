package standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in backend: one request as an Area sees it: path, method, the posted and query parameters
 * (form or multipart, as the app's AsyncHttpClient sends them) and uploaded files.
 */
public class Call {

	public final Backend backend;
	public final String method;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<>();
	/** Uploaded file parts: field name to bytes; fileNames holds the posted file name. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public final Map<String, String> fileNames = new LinkedHashMap<>();

	byte[] raw;
	String rawType;

	Call(Backend backend, String method, String path) {
		this.backend = backend;
		this.method = method;
		this.path = path;
	}

	/** A posted value, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Answers with this body as it is instead of the JSON envelope (e.g. a file download). */
	public void raw(byte[] body, String contentType) {
		raw = body;
		rawType = contentType;
	}

	void readQuery(String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = Backend.decode(eq < 0 ? pair : pair.substring(0, eq));
			params.put(key, eq < 0 ? "" : Backend.decode(pair.substring(eq + 1)));
		}
	}

	void readBody(String contentType, byte[] body) {
		if (body.length == 0) {
			return;
		}
		if (contentType != null && contentType.startsWith("multipart/")) {
			int b = contentType.indexOf("boundary=");
			readMultipart(body, ("--" + contentType.substring(b + 9).replace("\"", "").trim())
					.getBytes(StandardCharsets.ISO_8859_1));
		} else {
			readQuery(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void readMultipart(byte[] body, byte[] boundary) {
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2; // skip boundary and CRLF
			int next = indexOf(body, boundary, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the boundary
			byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (name != null) {
				if (fileName != null) {
					files.put(name, data);
					fileNames.put(name, fileName);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		String k = " " + key + "=\"";
		int i = head.indexOf(k);
		if (i < 0) {
			k = ";" + key + "=\"";
			i = head.indexOf(k);
		}
		if (i < 0) {
			return null;
		}
		int end = head.indexOf('"', i + k.length());
		return end < 0 ? null : head.substring(i + k.length(), end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
