package standin.im;

import com.braredex.chat.socket.Protocol.GatewayCommand;
import com.braredex.chat.socket.Protocol.IBaseCommand;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the IM gateway server of com.braredex.chat.socket (the real one is not available): a
 * small in-memory socket server on 127.0.0.1, started in the same JVM on a free port. It speaks the
 * library's framing (MessagehelpUtil: 4-byte little-endian length, then the protobuf command, whose
 * Property in field 1 names it) and the GatewayCommand/IBaseCommand schema, unencrypted.
 *
 * It verifies a connection (ConnectVerify, InitDeviceInfo, UserVerify), echoes heartbeats, relays
 * single and group chats (the sender gets UserSendChatRspCmd / UserSendGroupChatRspCmd), keeps chats
 * for users who are not connected and sends them as OfflineMsgCmd / OfflineGroupMsgCmd after their
 * next login until they acknowledge them, passes receive/read receipts back to the sender, keeps
 * how far each member has read a group's chats, and
 * answers the other commands with the response the client waits for. The backend stand-in pushes
 * system reminders to a user through remind (SystemSendNotifyCmd); those kept while the user is away go at the
 * next login as one OfflineSystemNotifyCmd; the notices sent each user are recorded, and read up to the id a read
 * receipt (UserReadSysNotifyRspCmd) names for its kind (SYSTEM, TASK), so the backend's first-login history can list them.
 *
 * Beside it, a small HTTP server answers the library's server-list request (GET getServerListUrl(),
 * the NetIPJson shape) with this socket's address for every environment, accepts log uploads, keeps
 * media uploads (/im_upload) and serves them back under image_server_url.
 *
 * Use: ImServer im = ImServer.start(); im.addGroup("g1", "alice", "bob"); then point the library at
 * it through its own server-address setting, and let it fetch the list again:
 *   SocketConst.NetInfo.encript_netServerIp = im.getServerListUrl();
 *   NetIPInfo.newInstance(context).resetChatEnviroment(environment);
 * im.stop() at the end.
 */
public class ImServer {

	private static ImServer current;

	private final ServerSocket serverSocket;
	private final HttpServer http;
	private final Map<String, Conn> online = new HashMap<>();
	private final Map<String, Set<String>> groups = new HashMap<>();
	/** where the members of a group not declared here are looked up (the backend's groups), or null */
	private Function<String, Set<String>> groupDirectory;
	private final Map<String, List<GatewayCommand.Msg>> offlineChats = new HashMap<>();
	private final Map<String, List<GatewayCommand.UserRecvGroupChatCmd>> offlineGroupChats = new HashMap<>();
	/** frames (receipts) waiting for a user who is not connected */
	private final Map<String, List<byte[]>> pendingFrames = new HashMap<>();
	/** single chats by id, so a receipt can name the chat it is for (and the history can list them) */
	private final Map<String, GatewayCommand.Msg> chatsById = new HashMap<>();
	/** group chats by group, in the order sent (the history lists them) */
	private final Map<String, List<GatewayCommand.GroupMsg>> groupChats = new HashMap<>();
	/** ids of single chats their recipient has read */
	private final Set<String> read = new HashSet<>();
	/** user + "/" + group to the latest of the group's chats the user has read (with all before it) */
	private final Map<String, String> groupReads = new HashMap<>();
	/** the notices sent to each user, oldest first */
	private final Map<String, List<Notice>> notices = new HashMap<>();
	/** user + "/" + a read receipt's kind (SYSTEM, TASK) to the latest notice of it the user has read (with all before it) */
	private final Map<String, String> noticeReads = new HashMap<>();
	/** uploaded media by file id */
	private final Map<String, byte[]> files = new HashMap<>();
	private final Set<Integer> devices = new LinkedHashSet<>();
	private final AtomicInteger ids = new AtomicInteger();
	private volatile boolean running = true;

	/** Starts a fresh server on a free port of 127.0.0.1 (stopping the one before). */
	public static synchronized ImServer start() throws IOException {
		if (current != null) {
			current.stop();
		}
		current = new ImServer();
		return current;
	}

	private ImServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/serverlist", this::serverList);
		http.createContext("/log", ex -> answer(ex, "{}"));
		http.createContext("/im_upload", this::upload);
		http.createContext("/image/", this::download);
		http.start();
		Thread t = new Thread(this::acceptLoop, "im-standin-accept");
		t.setDaemon(true);
		t.start();
	}

	/** The server running now (the backend's chat history reads it), or null. */
	public static synchronized ImServer current() {
		return current;
	}

	/** The single chats between two users, oldest first. */
	public synchronized List<GatewayCommand.Msg> chatsBetween(String a, String b) {
		List<GatewayCommand.Msg> out = new ArrayList<>();
		for (GatewayCommand.Msg m : chatsById.values()) {
			if (m.getSender().equals(a) && m.getRecver().equals(b) || m.getSender().equals(b) && m.getRecver().equals(a)) {
				out.add(m);
			}
		}
		out.sort((x, y) -> x.getMsgId().compareTo(y.getMsgId()));
		return out;
	}

	/** The chats sent to a group, oldest first. */
	public synchronized List<GatewayCommand.GroupMsg> groupChats(String group) {
		return new ArrayList<>(groupChats.getOrDefault(group, Collections.emptyList()));
	}

	/** Whether the recipient has read that chat. */
	public synchronized boolean isRead(String msgId) {
		return read.contains(msgId);
	}

	/** A notice sent to a user: its message id, its JSON's "type", the JSON and the time sent (seconds). */
	public static final class Notice {
		public final String msgId, type, json;
		public final int time;

		Notice(String msgId, String type, String json, int time) {
			this.msgId = msgId;
			this.type = type;
			this.json = json;
			this.time = time;
		}
	}

	/** The notices sent to user, oldest first. */
	public synchronized List<Notice> notices(String user) {
		return new ArrayList<>(notices.getOrDefault(user, Collections.emptyList()));
	}

	/** The latest notice of a kind (a read receipt's SYSTEM or TASK) the user has read, all before it read too; "" if none. */
	public synchronized String noticesReadUpTo(String user, String kind) {
		return noticeReads.getOrDefault(user + "/" + kind, "");
	}

	/** The latest of a group's chats the user has read, all before it read too; "" if none. */
	public synchronized String groupReadUpTo(String user, String group) {
		return groupReads.getOrDefault(user + "/" + group, "");
	}

	public String getHost() {
		return "127.0.0.1";
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The library's server-list address (SocketConst.NetInfo). */
	public String getServerListUrl() {
		return httpBase() + "/serverlist";
	}

	private String httpBase() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private void serverList(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("{\"server\":[");
		String[] envs = { "test", "sandbox", "product", "experience" };
		for (int i = 0; i < envs.length; i++) {
			sb.append(i > 0 ? "," : "").append("{\"env\":\"").append(envs[i]).append("\",\"ip\":{")
					.append("\"im_server_ip\":\"").append(getHost()).append("\",")
					.append("\"im_server_port\":").append(getPort()).append(',')
					.append("\"file_server_url\":\"").append(httpBase()).append("\",")
					.append("\"image_server_url\":\"").append(httpBase()).append("/image/\",")
					.append("\"log_server_url\":\"").append(httpBase()).append("/log\"}}");
		}
		answer(ex, sb.append("]}").toString());
	}

	/** A media upload (multipart, SmallStreamUpload): kept, unpacked when zlib-packed, under a new file id. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> parts = new HashMap<>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head > 0 && name > 0 && name < head) {
				parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
			}
		}
		byte[] file = parts.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
		try {
			Inflater inflater = new Inflater();
			inflater.setInput(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && inflater.needsInput()) {
					throw new DataFormatException("not packed");
				}
				out.write(buf, 0, n);
			}
			file = out.toByteArray();
		} catch (DataFormatException e) {
			// sent as it is (files and videos)
		}
		// under "im/", as the app tells a chat file from a group file (CollectFilePreviewActivity.getFileFrom)
		String id = "im/" + newMsgId() + "." + parts.getOrDefault("file_ext", "dat");
		synchronized (this) {
			files.put(id, file);
		}
		answer(ex, "{\"errcode\":\"0\",\"errmsg\":\"\",\"data\":{\"file_id\":\"" + id + "\"}}");
	}

	/** A download: image_server_url + file id (a thumbnail suffix after '@' aside), or ?file_id=. */
	private void download(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().substring("/image/".length());
		String query = ex.getRequestURI().getQuery();
		if (id.isEmpty() && query != null && query.contains("file_id=")) {
			id = query.substring(query.indexOf("file_id=") + 8).split("&")[0];
		}
		byte[] file;
		synchronized (this) {
			file = files.get(id.split("@")[0]);
		}
		if (file == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Compress", "0");
		ex.sendResponseHeaders(200, file.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(file);
		}
	}

	/** The bytes kept under a file id, or null. */
	public synchronized byte[] file(String id) {
		return files.get(id);
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Declares a group and its members (group chats go to every member but the sender). */
	public synchronized void addGroup(String groupName, String... members) {
		Set<String> set = groups.computeIfAbsent(groupName, k -> new LinkedHashSet<>());
		Collections.addAll(set, members);
	}

	/** Looks the members of groups made later up in directory, as the IM server shares the backend's groups. */
	public synchronized void setGroupDirectory(Function<String, Set<String>> directory) {
		groupDirectory = directory;
	}

	/**
	 * Pushes a system reminder to user (kept for a user who is not connected and sent at the next login, as
	 * receipts are): a SystemSendNotifyCmd whose text is the reminder's JSON URL-encoded, as the app decodes
	 * it, counted (count_flag 1) as a notice the user is to see.
	 */
	public void remind(String user, String json) throws java.io.UnsupportedEncodingException {
		remind(user, json, null);
	}

	/** remind under the message id given (the id under which the backend's history lists the same notice), or null for a new one. */
	public void remind(String user, String json, String msgId) throws java.io.UnsupportedEncodingException {
		String id = msgId == null ? newMsgId() : msgId;
		int time = now();
		synchronized (this) {
			notices.computeIfAbsent(user, k -> new ArrayList<>()).add(new Notice(id, typeOf(json), json, time));
		}
		deliverFrame(user, GatewayCommand.SystemSendNotifyCmd.newBuilder()
				.setProperty(prop(GatewayCommand.SystemSendNotifyCmd.Property.class))
				.setMsg(GatewayCommand.NotifyMsg.newBuilder().setMsgId(id).setNotifyType(1).setTimestamp(time).setCountFlag(1)
						.setNotifyText(java.net.URLEncoder.encode(json, "utf-8")))
				.build().toByteArray());
	}

	/** A notice's "type" (the app's handler picks by it), "" if it has none. */
	private static String typeOf(String json) {
		try {
			return new org.json.JSONObject(json).optString("type");
		} catch (Exception e) {
			return "";
		}
	}

	public synchronized boolean isOnline(String user) {
		return online.containsKey(user);
	}

	/** Chats (single and group) kept for a user until that user acknowledges them. */
	public synchronized int offlineCount(String user) {
		return sizeOf(offlineChats.get(user)) + sizeOf(offlineGroupChats.get(user));
	}

	public void stop() {
		running = false;
		http.stop(0);
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		List<Conn> conns;
		synchronized (this) {
			conns = new ArrayList<>(online.values());
			online.clear();
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	private static int sizeOf(List<?> l) {
		return l == null ? 0 : l.size();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = serverSocket.accept();
				Conn c = new Conn(s);
				Thread t = new Thread(c::readLoop, "im-standin-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One client connection. */
	private class Conn {
		final Socket socket;
		final OutputStream out;
		String user;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void readLoop() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] len = new byte[4];
				while (running) {
					in.readFully(len);
					int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
					if (n <= 0 || n > 525312) {
						break;
					}
					byte[] payload = new byte[n];
					in.readFully(payload);
					handle(this, payload);
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				close();
			}
		}

		synchronized void send(GeneratedMessageV3 cmd) {
			sendFrame(cmd.toByteArray());
		}

		synchronized void sendFrame(byte[] data) {
			byte[] frame = new byte[4 + data.length];
			int n = data.length;
			frame[0] = (byte) n;
			frame[1] = (byte) (n >>> 8);
			frame[2] = (byte) (n >>> 16);
			frame[3] = (byte) (n >>> 24);
			System.arraycopy(data, 0, frame, 4, n);
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			synchronized (ImServer.this) {
				if (user != null && online.get(user) == this) {
					online.remove(user);
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ------------------------------------------------------------------ dispatch

	/** The Property of a command class's default instance, as "major/minor". */
	private static String key(Class<?> cmdClass) {
		try {
			Class<?> prop = Class.forName(cmdClass.getName() + "$Property");
			Object def = prop.getMethod("getDefaultInstance").invoke(null);
			Method major = prop.getMethod("getMajorCmd");
			Method minor = prop.getMethod("getMinorCmd");
			return major.invoke(def) + "/" + minor.invoke(def);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean is(IBaseCommand.MessageProperty.Property p, Class<?> cmdClass) {
		return key(cmdClass).equals(p.getMajorCmd() + "/" + p.getMinorCmd());
	}

	private static <T> T prop(Class<T> propClass) {
		try {
			@SuppressWarnings("unchecked")
			T t = (T) propClass.getMethod("getDefaultInstance").invoke(null);
			// a built copy, so the defaults are sent on the wire
			Object b = propClass.getMethod("toBuilder").invoke(t);
			Method getMajor = propClass.getMethod("getMajorCmd");
			Method getMinor = propClass.getMethod("getMinorCmd");
			b.getClass().getMethod("setMajorCmd", IBaseCommand.MAJOR_ID.class).invoke(b, getMajor.invoke(t));
			b.getClass().getMethod("setMinorCmd", IBaseCommand.MINOR_ID.class).invoke(b, getMinor.invoke(t));
			@SuppressWarnings("unchecked")
			T built = (T) b.getClass().getMethod("build").invoke(b);
			return built;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private String newMsgId() {
		// the app reads a message's time from its id's first 14 digits (TimeUtils.getTimeStampByChatId)
		return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
				+ String.format("%06d", ids.incrementAndGet());
	}

	private void handle(Conn c, byte[] data) throws InvalidProtocolBufferException {
		IBaseCommand.MessageProperty.Property p = IBaseCommand.MessageProperty.parseFrom(data).getProperty();
		if (is(p, IBaseCommand.ClientHeartCmd.class)) {
			c.sendFrame(data);
		} else if (is(p, GatewayCommand.ConnectVerifyCmd.class)) {
			GatewayCommand.ConnectVerifyCmd in = GatewayCommand.ConnectVerifyCmd.parseFrom(data);
			c.send(GatewayCommand.ConnectVerifyRspCmd.newBuilder()
					.setProperty(prop(GatewayCommand.ConnectVerifyRspCmd.Property.class))
					.setHead(in.getHead()).setTimestamp(now()).build());
		} else if (is(p, GatewayCommand.InitDeviceInfoCmd.class)) {
			GatewayCommand.InitDeviceInfoCmd in = GatewayCommand.InitDeviceInfoCmd.parseFrom(data);
			int udid;
			synchronized (this) {
				udid = 1000 + devices.size() + 1;
				devices.add(udid);
			}
			c.send(GatewayCommand.InitDeviceInfoRspCmd.newBuilder()
					.setProperty(prop(GatewayCommand.InitDeviceInfoRspCmd.Property.class))
					.setHead(in.getHead()).setUdid(udid).build());
		} else if (is(p, GatewayCommand.UserVerifyCmd.class)) {
			verify(c, GatewayCommand.UserVerifyCmd.parseFrom(data));
		} else if (c.user == null) {
			// nothing else before the user is verified
		} else if (is(p, GatewayCommand.UserSendChatCmd.class)) {
			sendChat(c, GatewayCommand.UserSendChatCmd.parseFrom(data));
		} else if (is(p, GatewayCommand.UserSendGroupChatCmd.class)) {
			sendGroupChat(c, GatewayCommand.UserSendGroupChatCmd.parseFrom(data));
		} else if (is(p, GatewayCommand.UserRecvChatRspCmd.class)) {
			recvChatReceipt(c, GatewayCommand.UserRecvChatRspCmd.parseFrom(data));
		} else if (is(p, GatewayCommand.UserRecvGroupChatRspCmd.class)) {
			GatewayCommand.UserRecvGroupChatRspCmd in = GatewayCommand.UserRecvGroupChatRspCmd.parseFrom(data);
			if (in.getType() == 3) { // every chat of the group up to it read
				synchronized (this) {
					groupReads.merge(c.user + "/" + in.getOriginalGroupName(), in.getMsgId(), (a, b) -> a.compareTo(b) > 0 ? a : b);
				}
			}
			c.send(GatewayCommand.ServerRecvGroupChatRspToRspCmd.newBuilder()
					.setProperty(prop(GatewayCommand.ServerRecvGroupChatRspToRspCmd.Property.class))
					.setHead(in.getHead()).setMsgId(in.getMsgId()).setType(in.getType())
					.setOriginalGroupName(in.getOriginalGroupName()).build());
		} else if (is(p, GatewayCommand.UserRecvOfflineChatRspCmd.class)) {
			GatewayCommand.UserRecvOfflineChatRspCmd in = GatewayCommand.UserRecvOfflineChatRspCmd.parseFrom(data);
			synchronized (this) {
				removeRange(offlineChats.get(c.user), in.getStartMsgId(), in.getEndMsgId());
			}
			c.send(GatewayCommand.ServerRecvOfflineChatRspToRspCmd.newBuilder()
					.setProperty(prop(GatewayCommand.ServerRecvOfflineChatRspToRspCmd.Property.class))
					.setHead(in.getHead()).setStartMsgId(in.getStartMsgId()).setEndMsgId(in.getEndMsgId())
					.setType(2).build());
		} else if (is(p, GatewayCommand.UserRecvOfflineGroupChatRspCmd.class)) {
			GatewayCommand.UserRecvOfflineGroupChatRspCmd in = GatewayCommand.UserRecvOfflineGroupChatRspCmd.parseFrom(data);
			synchronized (this) {
				removeGroupRange(offlineGroupChats.get(c.user), in.getStartMsgId(), in.getEndMsgId());
			}
			c.send(GatewayCommand.ServerRecvOfflineGroupChatRspToRspCmd.newBuilder()
					.setProperty(prop(GatewayCommand.ServerRecvOfflineGroupChatRspToRspCmd.Property.class))
					.setHead(in.getHead()).setStartMsgId(in.getStartMsgId()).setEndMsgId(in.getEndMsgId())
					.setType(2).build());
		} else if (is(p, GatewayCommand.CheckOfflineMsg.class)) {
			sendOffline(c, true);
		} else if (is(p, GatewayCommand.UserSendAbortChatCmd.class)) {
			abortChat(c, GatewayCommand.UserSendAbortChatCmd.parseFrom(data));
		} else if (is(p, GatewayCommand.UserSendPublicChatCmd.class)) {
			GatewayCommand.UserSendPublicChatCmd in = GatewayCommand.UserSendPublicChatCmd.parseFrom(data);
			c.send(GatewayCommand.UserSendPublicChatRspCmd.newBuilder()
					.setProperty(prop(GatewayCommand.UserSendPublicChatRspCmd.Property.class))
					.setHead(in.getHead()).setErrorCode(0).setMsgId(newMsgId()).setTimestamp(now())
					.setRecver(in.getRecver()).build());
		} else if (is(p, GatewayCommand.QueryUserCmd.class)) {
			GatewayCommand.QueryUserCmd in = GatewayCommand.QueryUserCmd.parseFrom(data);
			GatewayCommand.QueryUserRspCmd.Builder rsp = GatewayCommand.QueryUserRspCmd.newBuilder()
					.setProperty(prop(GatewayCommand.QueryUserRspCmd.Property.class)).setHead(in.getHead());
			for (GatewayCommand.UserState s : in.getStateArrayList()) {
				boolean on = isOnline(s.getAccount());
				rsp.addStateArray(GatewayCommand.UserState.newBuilder().setAccount(s.getAccount())
						.setState(on ? 1 : 0).setOsType(on ? 1 : 0));
			}
			c.send(rsp.build());
		} else if (is(p, GatewayCommand.UserDelChatRecordCmd.class)) {
			GatewayCommand.UserDelChatRecordCmd in = GatewayCommand.UserDelChatRecordCmd.parseFrom(data);
			c.send(GatewayCommand.UserDelChatRecordRspCmd.newBuilder()
					.setProperty(prop(GatewayCommand.UserDelChatRecordRspCmd.Property.class))
					.setHead(in.getHead()).setMsgId(in.getMsgId()).build());
		} else if (is(p, GatewayCommand.UserReadSysNotifyRspCmd.class)) {
			// the notices of a kind read up to msgId (MassMessageActivity: SYSTEM, TaskDynamicActivity: TASK)
			GatewayCommand.UserReadSysNotifyRspCmd in = GatewayCommand.UserReadSysNotifyRspCmd.parseFrom(data);
			synchronized (this) {
				noticeReads.merge(c.user + "/" + in.getMessageType(), in.getMsgId(), (a, b) -> a.compareTo(b) > 0 ? a : b);
			}
		} else if (is(p, GatewayCommand.UserLoginOutCmd.class)) {
			c.close();
		}
		// the remaining commands (settings, device token, read-all) need no answer
	}

	// ------------------------------------------------------------------ jobs

	private void verify(Conn c, GatewayCommand.UserVerifyCmd in) {
		int code;
		boolean hadOffline;
		Conn old = null;
		synchronized (this) {
			if (in.getUserName().isEmpty()) {
				code = GatewayCommand.UserVerifyRespCmd.ErrorCode.ACC_NOTEXIST_ERROR.getNumber();
			} else if (in.getUserToken().isEmpty()) {
				code = GatewayCommand.UserVerifyRespCmd.ErrorCode.TOKEN_ERROR.getNumber();
			} else if (!devices.contains(in.getUdid())) {
				code = GatewayCommand.UserVerifyRespCmd.ErrorCode.UDID_ERROR.getNumber();
			} else {
				code = GatewayCommand.UserVerifyRespCmd.ErrorCode.SUCCESS.getNumber();
				c.user = in.getUserName();
				old = online.put(c.user, c);
			}
			hadOffline = c.user != null && offlineCount(c.user) > 0;
		}
		if (old != null && old != c) {
			old.close();
		}
		c.send(GatewayCommand.UserVerifyRespCmd.newBuilder()
				.setProperty(prop(GatewayCommand.UserVerifyRespCmd.Property.class))
				.setHead(in.getHead()).setErrorCode(code).setUid(in.getUdid())
				.setIsHadOfflineMsg(hadOffline ? 1 : 0).build());
		if (c.user != null) {
			sendOffline(c, false);
		}
	}

	/** Kept chats as one batch of each kind, then the receipts that waited. */
	private void sendOffline(Conn c, boolean evenIfEmpty) {
		List<GatewayCommand.Msg> chats;
		List<GatewayCommand.UserRecvGroupChatCmd> groupChats;
		List<byte[]> frames;
		synchronized (this) {
			chats = new ArrayList<>(offlineChats.getOrDefault(c.user, Collections.emptyList()));
			groupChats = new ArrayList<>(offlineGroupChats.getOrDefault(c.user, Collections.emptyList()));
			frames = pendingFrames.remove(c.user);
		}
		if (!chats.isEmpty() || evenIfEmpty) {
			c.send(GatewayCommand.OfflineMsgCmd.newBuilder()
					.setProperty(prop(GatewayCommand.OfflineMsgCmd.Property.class))
					.setRecver(c.user).addAllMsgArray(chats).setFinish(true).build());
		}
		if (!groupChats.isEmpty() || evenIfEmpty) {
			GatewayCommand.OfflineGroupMsgCmd.Builder b = GatewayCommand.OfflineGroupMsgCmd.newBuilder()
					.setProperty(prop(GatewayCommand.OfflineGroupMsgCmd.Property.class))
					.setRecver(c.user).setFinish(true);
			for (GatewayCommand.UserRecvGroupChatCmd g : groupChats) {
				b.addMsgArray(g.getMsg());
			}
			c.send(b.build());
		}
		if (frames != null) {
			// the kept reminders go as one OfflineSystemNotifyCmd, which the app handles in order (each one pushed
			// alone it handles at once, in any order)
			GatewayCommand.OfflineSystemNotifyCmd.Builder notices = GatewayCommand.OfflineSystemNotifyCmd.newBuilder()
					.setProperty(prop(GatewayCommand.OfflineSystemNotifyCmd.Property.class)).setFinish(true);
			for (byte[] f : frames) {
				try {
					if (is(IBaseCommand.MessageProperty.parseFrom(f).getProperty(), GatewayCommand.SystemSendNotifyCmd.class)) {
						notices.addMsg(GatewayCommand.SystemSendNotifyCmd.parseFrom(f).getMsg());
						continue;
					}
				} catch (InvalidProtocolBufferException e) {
					// not a command: sent as it is
				}
				c.sendFrame(f);
			}
			if (notices.getMsgCount() > 0) {
				c.send(notices.build());
			}
		}
	}

	private void sendChat(Conn c, GatewayCommand.UserSendChatCmd in) {
		String to = in.getRecver().isEmpty() ? in.getMsg().getRecver() : in.getRecver();
		GatewayCommand.Msg msg = in.getMsg().toBuilder().setMsgId(newMsgId()).setSender(c.user).setRecver(to)
				.setTimestamp(in.getMsg().getTimestamp() != 0 ? in.getMsg().getTimestamp() : now()).build();
		c.send(GatewayCommand.UserSendChatRspCmd.newBuilder()
				.setProperty(prop(GatewayCommand.UserSendChatRspCmd.Property.class))
				.setHead(in.getHead()).setErrorCode(GatewayCommand.UserSendChatRspCmd.ErrorCode.SUCCESS.getNumber())
				.setOriginalMsg(msg).setType(0).setMsgId(msg.getMsgId()).setRecver(to).setCCD(msg.getCCD()).build());
		GatewayCommand.UserRecvChatCmd relay = GatewayCommand.UserRecvChatCmd.newBuilder()
				.setProperty(prop(GatewayCommand.UserRecvChatCmd.Property.class))
				.setHead(IBaseCommand.Head.newBuilder().setSerialNumber(msg.getMsgId())).setRecver(to).setMsg(msg).build();
		Conn target;
		synchronized (this) {
			chatsById.put(msg.getMsgId(), msg);
			target = online.get(to);
			if (target == null) {
				offlineChats.computeIfAbsent(to, k -> new ArrayList<>()).add(msg);
			}
		}
		if (target != null) {
			target.send(relay);
		}
	}

	private void sendGroupChat(Conn c, GatewayCommand.UserSendGroupChatCmd in) {
		String group = in.getMsg().getGroupName();
		GatewayCommand.GroupMsg msg = in.getMsg().toBuilder().setMsgId(newMsgId()).setSender(c.user)
				.setTimestamp(in.getMsg().getTimestamp() != 0 ? in.getMsg().getTimestamp() : now()).build();
		List<String> members;
		Function<String, Set<String>> directory;
		synchronized (this) {
			Set<String> set = groups.get(group);
			members = set == null ? null : new ArrayList<>(set);
			directory = groupDirectory;
		}
		if (members == null && directory != null) {
			// asked without this server's lock: the backend pushes reminders here while it holds its own
			Set<String> set = directory.apply(group);
			members = set == null ? null : new ArrayList<>(set);
		}
		boolean member = members != null && members.contains(c.user);
		c.send(GatewayCommand.UserSendGroupChatRspCmd.newBuilder()
				.setProperty(prop(GatewayCommand.UserSendGroupChatRspCmd.Property.class))
				.setHead(in.getHead())
				.setErrorCode((member ? GatewayCommand.UserSendGroupChatRspCmd.ErrorCode.SUCCESS
						: GatewayCommand.UserSendGroupChatRspCmd.ErrorCode.NOT_GROUP_MEMBER).getNumber())
				.setOriginalMsg(msg).setMsgId(member ? msg.getMsgId() : "").setRecver(group).setCCD(msg.getCCD()).build());
		if (!member) {
			return;
		}
		synchronized (this) {
			groupChats.computeIfAbsent(group, k -> new ArrayList<>()).add(msg);
		}
		for (String to : members) {
			if (to.equals(c.user)) {
				continue;
			}
			GatewayCommand.UserRecvGroupChatCmd relay = GatewayCommand.UserRecvGroupChatCmd.newBuilder()
					.setProperty(prop(GatewayCommand.UserRecvGroupChatCmd.Property.class))
					.setHead(IBaseCommand.Head.newBuilder().setSerialNumber(msg.getMsgId())).setRecver(to).setMsg(msg).build();
			Conn target;
			synchronized (this) {
				target = online.get(to);
				if (target == null) {
					offlineGroupChats.computeIfAbsent(to, k -> new ArrayList<>()).add(relay);
				}
			}
			if (target != null) {
				target.send(relay);
			}
		}
	}

	/** A receive/read receipt: acknowledged to the reader, passed back to the chat's sender. */
	private void recvChatReceipt(Conn c, GatewayCommand.UserRecvChatRspCmd in) {
		c.send(GatewayCommand.ServerRecvChatRspToRspCmd.newBuilder()
				.setProperty(prop(GatewayCommand.ServerRecvChatRspToRspCmd.Property.class))
				.setHead(in.getHead()).setMsgId(in.getMsgId()).setType(in.getType())
				.setOriginalSender(in.getOriginalSender()).build());
		GatewayCommand.Msg original;
		synchronized (this) {
			original = chatsById.get(in.getMsgId());
			// 2: that chat read, 3: every chat from its sender up to it read
			for (GatewayCommand.Msg m : chatsById.values()) {
				if (original != null && m.getRecver().equals(c.user) && (in.getType() == 2 && m == original
						|| in.getType() == 3 && m.getSender().equals(original.getSender()) && m.getMsgId().compareTo(original.getMsgId()) <= 0)) {
					read.add(m.getMsgId());
				}
			}
		}
		if (original == null || !original.getRecver().equals(c.user)) {
			return;
		}
		byte[] receipt = GatewayCommand.UserSendChatRspCmd.newBuilder()
				.setProperty(prop(GatewayCommand.UserSendChatRspCmd.Property.class))
				.setHead(IBaseCommand.Head.newBuilder().setSerialNumber(in.getMsgId()))
				.setErrorCode(GatewayCommand.UserSendChatRspCmd.ErrorCode.SUCCESS.getNumber())
				.setOriginalMsg(original).setType(in.getType()).setMsgId(in.getMsgId()).setRecver(c.user)
				.build().toByteArray();
		deliverFrame(original.getSender(), receipt);
	}

	private void abortChat(Conn c, GatewayCommand.UserSendAbortChatCmd in) {
		GatewayCommand.AbortMsg abort = in.getMsg();
		c.send(GatewayCommand.UserSendAbortChatRspCmd.newBuilder()
				.setProperty(prop(GatewayCommand.UserSendAbortChatRspCmd.Property.class))
				.setHead(in.getHead()).setMsg(abort).setRetCode(0).build());
		List<String> targets = new ArrayList<>();
		synchronized (this) {
			GatewayCommand.Msg withdrawn = chatsById.get(abort.getMsgId());
			if (withdrawn != null) {
				// kept and later listed as withdrawn (the library reads abort_flag as a revocation)
				withdrawn = withdrawn.toBuilder().setAbortFlag(1).build();
				chatsById.put(abort.getMsgId(), withdrawn);
				List<GatewayCommand.Msg> kept = offlineChats.getOrDefault(withdrawn.getRecver(), new ArrayList<>());
				for (int i = 0; i < kept.size(); i++) {
					if (kept.get(i).getMsgId().equals(abort.getMsgId())) {
						kept.set(i, withdrawn);
					}
				}
			}
			if (abort.getRelationType() == 2) {
				targets.addAll(groups.getOrDefault(abort.getRelationId(), Collections.emptySet()));
			} else {
				targets.add(abort.getRelationId());
			}
		}
		byte[] frame = GatewayCommand.UserRecvAbortChatCmd.newBuilder()
				.setProperty(prop(GatewayCommand.UserRecvAbortChatCmd.Property.class))
				.setHead(in.getHead()).setMsg(abort).build().toByteArray();
		for (String to : targets) {
			if (!to.equals(c.user)) {
				deliverFrame(to, frame);
			}
		}
	}

	private void deliverFrame(String user, byte[] frame) {
		Conn target;
		synchronized (this) {
			target = online.get(user);
			if (target == null) {
				pendingFrames.computeIfAbsent(user, k -> new ArrayList<>()).add(frame);
			}
		}
		if (target != null) {
			target.sendFrame(frame);
		}
	}

	/** Removes the kept chats from start to end (inclusive), in the order they were kept. */
	private static void removeRange(List<GatewayCommand.Msg> list, String start, String end) {
		if (list == null) {
			return;
		}
		List<String> ids = new ArrayList<>();
		for (GatewayCommand.Msg m : list) {
			ids.add(m.getMsgId());
		}
		int from = ids.indexOf(start), to = ids.indexOf(end);
		if (from >= 0 && to >= from) {
			list.subList(from, to + 1).clear();
		}
	}

	private static void removeGroupRange(List<GatewayCommand.UserRecvGroupChatCmd> list, String start, String end) {
		if (list == null) {
			return;
		}
		List<String> ids = new ArrayList<>();
		for (GatewayCommand.UserRecvGroupChatCmd m : list) {
			ids.add(m.getMsg().getMsgId());
		}
		int from = ids.indexOf(start), to = ids.indexOf(end);
		if (from >= 0 && to >= from) {
			list.subList(from, to + 1).clear();
		}
	}
}
