package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the app's backend HTTP server (the real one is not available): a small in-memory
 * server on 127.0.0.1, started in the same JVM on a free port. It answers the URLList paths in the
 * app's JSON envelope, as XHttpHelper.checkError reads it:
 *   success  {"code":"SUCCESS","payload":{...}}
 *   refusal  {"code":"FAIL","errorCode":"must-xxxxxx","payload":{"message":"..."}}
 *
 * Each area of the API is ONE class in stubs/standin/backend/, public, with a public
 * no-argument constructor, extending {@link Area}: paths() lists the paths it answers (a path ending
 * in "*" is a prefix), handle(Call) computes the payload from what was posted (throw
 * Area.Refused for an error answer). Nothing to register: start() finds every Area subclass of this
 * package on the class path. Areas reach each other (e.g. the caller's user) with area(Class).
 *
 * Use: Backend b = Backend.start(); then point the app at b.getAddress() through its own server
 * setting (HttpAddress.setServerAddress / SharedHelper.setServerAddress); b.stop() at the end.
 */
public class Backend {

	private static Backend current;

	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, Area> areas = new LinkedHashMap<>();
	private final List<Area> all = new ArrayList<>();

	/** Starts a fresh server (stopping the one before) with every Area of this package. */
	public static synchronized Backend start() throws IOException {
		if (current != null) {
			current.stop();
		}
		current = new Backend();
		for (Area area : findAreas()) {
			current.register(area);
		}
		return current;
	}

	/** The running server, or null. */
	public static synchronized Backend current() {
		return current;
	}

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "127.0.0.1:port", the form LoginActivity's ip field takes. */
	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		synchronized (Backend.class) {
			if (current == this) {
				current = null;
			}
		}
	}

	/** Adds an area by hand (start() already adds those it finds). */
	public synchronized void register(Area area) {
		area.backend = this;
		all.add(area);
		for (String path : area.paths()) {
			areas.put(path, area);
		}
	}

	/** The registered area of that class, for state shared between areas. */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Area> T area(Class<T> type) {
		for (Area area : all) {
			if (type.isInstance(area)) {
				return (T) area;
			}
		}
		return null;
	}

	private synchronized Area areaFor(String path) {
		Area area = areas.get(path);
		if (area != null) {
			return area;
		}
		String best = null;
		for (String key : areas.keySet()) {
			if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
					&& (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return best == null ? null : areas.get(best);
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		try {
			Call call = new Call(this, exchange.getRequestMethod(), exchange.getRequestURI().getPath());
			call.readQuery(exchange.getRequestURI().getRawQuery());
			call.readBody(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
			Area area = areaFor(call.path);
			if (area == null) {
				status = 404;
				body = envelopeFail("must-000404", "no such path: " + call.path);
			} else {
				try {
					JSONObject payload = area.handle(call);
					if (call.raw != null) {
						body = call.raw;
						type = call.rawType;
					} else {
						JSONObject json = new JSONObject();
						json.put("code", "SUCCESS");
						json.put("payload", payload == null ? new JSONObject() : payload);
						body = json.toString().getBytes(StandardCharsets.UTF_8);
					}
				} catch (Area.Refused r) {
					body = envelopeFail(r.errorCode, r.getMessage());
				}
			}
		} catch (Exception e) {
			status = 500;
			body = envelopeFail("must-000004", String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		send(exchange, status, body);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] envelopeFail(String errorCode, String message) {
		try {
			JSONObject payload = new JSONObject();
			payload.put("message", message == null ? "" : message);
			JSONObject json = new JSONObject();
			json.put("code", "FAIL");
			json.put("errorCode", errorCode);
			json.put("payload", payload);
			return json.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Every public concrete Area subclass in this package, on disk or in a jar. */
	private static List<Area> findAreas() throws IOException {
		List<Area> found = new ArrayList<>();
		ClassLoader loader = Backend.class.getClassLoader();
		String pkg = Backend.class.getPackage().getName();
		String dir = pkg.replace('.', '/');
		List<String> names = new ArrayList<>();
		Enumeration<URL> urls = loader.getResources(dir);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("file".equals(url.getProtocol())) {
				String[] files = new File(decode(url.getPath())).list();
				for (String f : files == null ? new String[0] : files) {
					if (f.endsWith(".class") && !f.contains("$")) {
						names.add(pkg + "." + f.substring(0, f.length() - 6));
					}
				}
			} else if ("jar".equals(url.getProtocol())) {
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
					String n = e.nextElement().getName();
					if (n.startsWith(dir + "/") && n.endsWith(".class") && !n.contains("$")
							&& n.indexOf('/', dir.length() + 1) < 0) {
						names.add(n.substring(0, n.length() - 6).replace('/', '.'));
					}
				}
			}
		}
		for (String name : new java.util.LinkedHashSet<>(names)) { // a class folder can be listed twice (Robolectric's loader and its parent)
			try {
				Class<?> c = Class.forName(name, true, loader);
				if (Area.class.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
					found.add((Area) c.getDeclaredConstructor().newInstance());
				}
			} catch (ReflectiveOperationException | LinkageError e) {
				// not an area
			}
		}
		return found;
	}
}
