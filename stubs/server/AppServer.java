// Stand-in for the app's own server, which can't be had: the WCF-style JSON services at Tool.API_DOMAIN
// (/Member.svc, /Community.svc, /v1_1/Community.svc, /Message.svc, /Record.svc, /News.svc, /Baike.svc),
// the pictures at Tool.IMG_DOMAIN (/upload/..., /food/...) and the audio at Tool.MP3_DOMAIN
// (/music/<category>/<file>, /story/<category>/<file>); also the shopping SDK's mall pages
// (/mall/views/<name>.html, one plain page each) and its report pings (/mall/report). Written from the
// app's callers: it stores what the app sends in memory and answers from that; circles, news,
// encyclopedia entries and the placeholder pictures and audio come from seed.json. Every answer is
// ASCII, since the app reads replies byte by byte.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class AppServer {
	static class Member { int id, score; String email, uname, pwd, avatar; }
	static class Topic { int id, sortId, memberId, views; String title, con, time; boolean picture; }
	static class Reply { int id, topicId, memberId, toMemberId, toReplyId; String con, time; boolean read; }
	static class Msg { int id, from, to; String con, time; boolean read; }
	static class Rec { int id, memberId, isPublic; String con, time; }

	private static final Set<String> POSTS = Set.of("ExistsCollect", "AddCollect", "DelCollect", "UploadPicture",
			"AddCommunity", "AddReply", "AddMessage", "AddRecord", "AddFeedback", "Register", "Login");

	private final HttpServer http;
	private final JsonObject seed;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final List<Member> members = new ArrayList<>();
	private final List<Topic> topics = new ArrayList<>();
	private final List<Reply> replies = new ArrayList<>();
	private final List<int[]> collects = new ArrayList<>(); // {memberId, topicId}, oldest first
	private final List<Msg> msgs = new ArrayList<>();
	private final List<Rec> records = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, byte[]> pngs = new HashMap<>();
	private final List<String> reports = new ArrayList<>(); // the shopping SDK's report pings, as queries
	private final byte[] audio;
	private int nextId = 1;

	private AppServer(int port) throws IOException {
		seed = JsonParser.parseReader(new InputStreamReader(AppServer.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		audio = silentMp3(seed.get("audioSeconds").getAsInt());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "AppServer");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server on 127.0.0.1 at the given port; 0 takes a free one. */
	public static AppServer start(int port) {
		try {
			return new AppServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The report pings received so far, oldest first. */
	public synchronized List<String> reports() {
		return new ArrayList<>(reports);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws InterruptedException {
		AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("AppServer serving at " + server.url());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/");
			for (int i = 0; i < seg.length; i++) {
				seg[i] = URLDecoder.decode(seg[i], StandardCharsets.UTF_8);
			}
			String host = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
					? ex.getRequestHeaders().getFirst("Host") : url().substring(7));
			if (seg.length == 2 && seg[0].equals("upload")) {
				String name = seg[1].replace("thumbnail_", "");
				byte[] b;
				synchronized (this) {
					b = uploads.get(name);
				}
				if (b != null) {
					send(ex, 200, "image/jpeg", b);
				} else if (seed.getAsJsonObject("pictures").has(name)) {
					send(ex, 200, "image/png", png(seed.getAsJsonObject("pictures").get(name).getAsString()));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes());
				}
			} else if (seg.length == 3 && seg[0].equals("mall") && seg[1].equals("views") && seg[2].endsWith(".html")) {
				// the shopping mall's pages; the browser's pull-to-refresh calls mall.refreshRecommend()
				send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + seg[2] + "</title><script>var mall={refreshRecommend:"
						+ "function(){location.reload();}};</script></head><body>" + seg[2] + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (seg.length == 2 && seg[0].equals("mall") && seg[1].equals("report")) {
				synchronized (this) {
					reports.add(ex.getRequestURI().getRawQuery());
				}
				send(ex, 200, "text/plain", "ok".getBytes());
			} else if (seg.length == 2 && seg[0].equals("food")) {
				send(ex, 200, "image/png", png(seed.get("foodPicture").getAsString()));
			} else if (seg.length == 3 && (seg[0].equals("music") || seg[0].equals("story"))) {
				send(ex, 200, "audio/mpeg", audio);
			} else {
				int svc = 0;
				while (svc < seg.length && !seg[svc].endsWith(".svc")) {
					svc++;
				}
				if (svc + 1 >= seg.length) {
					send(ex, 404, "text/plain", "not found".getBytes());
					return;
				}
				String method = seg[svc + 1];
				String key = String.join("/", Arrays.copyOfRange(seg, 0, svc + 2));
				String[] a = Arrays.copyOfRange(seg, svc + 2, seg.length);
				if (POSTS.contains(method) != ex.getRequestMethod().equals("POST")) {
					send(ex, 405, "text/plain", "method not allowed".getBytes());
					return;
				}
				JsonObject body = null;
				if (POSTS.contains(method)) {
					body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
							.getAsJsonObject();
				}
				Object result;
				synchronized (this) {
					result = call(key, a, body, host);
				}
				if (result == NONE) {
					send(ex, 404, "text/plain", "not found".getBytes());
					return;
				}
				Map<String, Object> answer = new LinkedHashMap<>();
				answer.put(method + "Result", result);
				send(ex, 200, "application/json; charset=utf-8", ascii(gson.toJson(answer)).getBytes(StandardCharsets.US_ASCII));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** JSON with every non-ASCII character as a \\u escape. */
	private static String ascii(String json) {
		StringBuilder b = new StringBuilder();
		for (char c : json.toCharArray()) {
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	private static final Object NONE = new Object();

	// ---- services ----

	private Object call(String key, String[] a, JsonObject body, String host) {
		switch (key) {
		case "Member.svc/Register": {
			JsonObject c = body.getAsJsonObject("member");
			return register(dec(c.get("uname").getAsString()), dec(c.get("email").getAsString()),
					dec(c.get("pwd").getAsString()));
		}
		case "Member.svc/Login": {
			JsonObject c = body.getAsJsonObject("member");
			String account = dec(c.get("uname").getAsString()), pwd = dec(c.get("pwd").getAsString());
			for (Member m : members) {
				if ((m.email.equalsIgnoreCase(account) || m.uname.equals(account)) && m.pwd.equals(pwd)) {
					return obj("memberId", m.id, "email", m.email, "uname", m.uname, "avatar", avatar(m, host));
				}
			}
			return obj("memberId", -1, "email", "", "uname", "", "avatar", "");
		}
		case "Member.svc/GetScoreById": {
			Member m = member(i(a[0]));
			return m == null ? 0 : m.score;
		}
		case "Member.svc/AddFeedback": {
			JsonObject f = body.getAsJsonObject("feedback");
			String con = dec(f.get("con").getAsString());
			if (con.trim().isEmpty()) {
				return "0";
			}
			feedback.add(new String[] { f.get("email").getAsString(), con });
			return "1";
		}
		case "Member.svc/CheckVersion": {
			String latest = seed.get("version").getAsString();
			return obj("hasNew", compareVersions(latest, a[0]) > 0 ? 1 : 0, "version", latest);
		}
		case "v1_1/Community.svc/SortList":
			return seed.get("circles");
		case "Community.svc/CommunityList":
			return topicRows(page(where(topics, t -> t.sortId == i(a[2])), a[0], a[1]), host);
		case "Community.svc/CommunityListByKw":
			return topicRows(page(where(topics, t -> t.title.contains(a[2])), a[0], a[1]), host);
		case "Community.svc/CommunityListCollectByMemberId": {
			List<Topic> list = new ArrayList<>();
			for (int[] c : collects) {
				if (c[0] == i(a[2])) {
					list.add(0, topic(c[1]));
				}
			}
			return topicRows(page(list, a[0], a[1]), host);
		}
		case "v1_1/Community.svc/CommunityDetail":
			return detail(i(a[0]), i(a[1]), topic(i(a[2])), i(a[3]), host);
		case "Community.svc/UpdateView": {
			Topic t = topic(i(a[0]));
			if (t == null) {
				return "0";
			}
			t.views++;
			return "1";
		}
		case "Community.svc/ExistsCollect":
		case "Community.svc/AddCollect":
		case "Community.svc/DelCollect":
			return collect(key.substring(key.indexOf('/') + 1), body.getAsJsonObject("collect"));
		case "Community.svc/UploadPicture": {
			byte[] b;
			try {
				b = Base64.getMimeDecoder().decode(body.getAsJsonObject("picture").get("data").getAsString());
			} catch (IllegalArgumentException e) {
				return "-1";
			}
			if (b.length == 0) {
				return "-1";
			}
			String name = (nextId++) + ".jpg";
			uploads.put(name, b);
			return host + "/upload/" + name;
		}
		case "Community.svc/AddCommunity": {
			JsonObject c = body.getAsJsonObject("community");
			String title = dec(c.get("title").getAsString());
			if (member(c.get("memberID").getAsInt()) == null || title.trim().isEmpty()) {
				return obj("status", 0, "data", "");
			}
			Topic t = new Topic();
			t.id = nextId++;
			t.sortId = c.get("communitySortId").getAsInt();
			t.memberId = c.get("memberID").getAsInt();
			t.title = title;
			t.con = withPictures(lines(c.get("con").getAsString()), c.getAsJsonArray("picture"));
			t.picture = c.getAsJsonArray("picture").size() > 0;
			t.time = c.get("createTime").getAsString();
			topics.add(0, t);
			return obj("status", 1, "data", String.valueOf(t.id));
		}
		case "v1_1/Community.svc/AddReply": {
			JsonObject c = body.getAsJsonObject("reply");
			if (member(c.get("memberId").getAsInt()) == null || topic(c.get("communityId").getAsInt()) == null) {
				return "0";
			}
			Reply r = new Reply();
			r.id = nextId++;
			r.topicId = c.get("communityId").getAsInt();
			r.memberId = c.get("memberId").getAsInt();
			r.toMemberId = c.get("toMemberId").getAsInt();
			r.toReplyId = c.get("toReplyId").getAsInt();
			r.con = withPictures(lines(c.get("con").getAsString()), c.getAsJsonArray("picture"));
			r.time = c.get("createTime").getAsString();
			replies.add(r);
			return "1";
		}
		case "v1_1/Community.svc/UpdateReplyIsRead":
			for (Reply r : replies) {
				if (r.toMemberId == i(a[0])) {
					r.read = true;
				}
			}
			return "1";
		case "v1_1/Community.svc/GetReplyToMemberList": {
			List<Reply> list = new ArrayList<>();
			for (Reply r : replies) {
				if (r.toMemberId == i(a[2]) && r.memberId != r.toMemberId) {
					list.add(0, r);
				}
			}
			List<Object> rows = new ArrayList<>();
			for (Reply r : page(list, a[0], a[1])) {
				Member from = member(r.memberId);
				Reply source = r.toReplyId > 0 ? reply(r.toReplyId) : null;
				rows.add(obj("communityId", r.topicId, "content", enc(r.con), "createTime", r.time,
						"fromMemberAvatar", avatar(from, host), "fromMemberId", from.id, "fromMemberUname", from.uname,
						"isRead", r.read ? 1 : 0,
						"sourceContent", enc(source != null ? source.con : topic(r.topicId).con)));
			}
			return rows;
		}
		case "v1_1/Community.svc/UpdateMsgIsRead":
			for (Msg m : msgs) {
				if (m.to == i(a[0])) {
					m.read = true;
				}
			}
			return "1";
		case "v1_1/Community.svc/GetNewCount": {
			int msg = 0, reply = 0;
			for (Msg m : msgs) {
				msg += m.to == i(a[0]) && !m.read ? 1 : 0;
			}
			for (Reply r : replies) {
				reply += r.toMemberId == i(a[0]) && r.memberId != r.toMemberId && !r.read ? 1 : 0;
			}
			return obj("msg", msg, "reply", reply);
		}
		case "Message.svc/MessageList": {
			// one row per conversation: its newest message, newest conversation first
			Map<Integer, Msg> last = new LinkedHashMap<>();
			int me = i(a[2]);
			for (int k = msgs.size() - 1; k >= 0; k--) {
				Msg m = msgs.get(k);
				if (m.from == me || m.to == me) {
					last.putIfAbsent(m.from == me ? m.to : m.from, m);
				}
			}
			List<Object> rows = new ArrayList<>();
			for (Msg m : page(new ArrayList<>(last.values()), a[0], a[1])) {
				Member from = member(m.from), to = member(m.to);
				rows.add(obj("con", enc(m.con), "fromAvatar", avatar(from, host), "fromMemberID", m.from,
						"fromUname", from.uname, "joinTime", m.time, "msgID", m.id, "toAvatar", avatar(to, host),
						"toMemberID", m.to, "toUname", to.uname, "isRead", m.read ? 1 : 0));
			}
			return rows;
		}
		case "Message.svc/MessageListByFromIdToId": {
			// pages count back from the newest message; each page is oldest first
			int x = i(a[2]), y = i(a[3]);
			List<Msg> list = new ArrayList<>();
			for (Msg m : msgs) {
				if (m.from == x && m.to == y || m.from == y && m.to == x) {
					list.add(0, m);
				}
			}
			List<Object> rows = new ArrayList<>();
			for (Msg m : page(list, a[0], a[1])) {
				rows.add(0, obj("con", enc(m.con), "fromMemberID", m.from, "joinTime", m.time, "msgID", m.id,
						"toMemberID", m.to));
			}
			return rows;
		}
		case "Message.svc/AddMessage": {
			JsonObject c = body.getAsJsonObject("msg");
			Msg m = new Msg();
			m.from = c.get("fromMemberID").getAsInt();
			m.to = c.get("toMemberID").getAsInt();
			m.con = dec(c.get("con").getAsString()); // kept as typed: the chat shows it as plain text, not through Html.fromHtml
			if (member(m.from) == null || member(m.to) == null || m.con.trim().isEmpty()) {
				return "0";
			}
			m.id = nextId++;
			m.time = now();
			msgs.add(m);
			return "1";
		}
		case "Record.svc/AddRecord": {
			JsonObject c = body.getAsJsonObject("record");
			Rec r = new Rec();
			r.memberId = c.get("memberId").getAsInt();
			r.con = dec(c.get("con").getAsString());
			if (member(r.memberId) == null || r.con.trim().isEmpty()) {
				return "0";
			}
			r.id = nextId++;
			r.con = lines(r.con);
			r.isPublic = c.get("isPublic").getAsInt();
			r.time = c.get("createTime").getAsString();
			records.add(0, r);
			return "1";
		}
		case "Record.svc/RecordListByMemberId": {
			List<Object> rows = new ArrayList<>();
			for (Rec r : page(where(records, r -> r.memberId == i(a[2])), a[0], a[1])) {
				rows.add(obj("recordId", r.id, "recordTime", r.time.split(" ")[0], "con", enc(r.con)));
			}
			return rows;
		}
		case "Record.svc/DelRecord":
			return records.removeIf(r -> r.memberId == i(a[0]) && r.id == i(a[1])) ? "1" : "0";
		case "Record.svc/RecordPublicList": {
			List<Object> rows = new ArrayList<>();
			for (Rec r : page(where(records, r -> r.isPublic == 1), a[0], a[1])) {
				Member m = member(r.memberId);
				rows.add(obj("con", enc(r.con), "avatar", enc(avatar(m, host)), "uname", enc(m.uname),
						"memberID", String.valueOf(m.id), "recordId", String.valueOf(r.id), "recordTime", enc(r.time)));
			}
			return rows;
		}
		case "News.svc/NewsListBySort": {
			List<Object> rows = new ArrayList<>();
			for (JsonObject n : page(seeded("news", "sort", i(a[2])), a[0], a[1])) {
				rows.add(obj("newsId", n.get("newsId").getAsInt(), "title", enc(n.get("title").getAsString())));
			}
			return rows;
		}
		case "News.svc/GetNewsById":
			for (JsonObject n : seeded("news", "newsId", i(a[0]))) {
				return obj("newsId", n.get("newsId").getAsInt(), "title", enc(n.get("title").getAsString()),
						"con", enc(n.get("con").getAsString()));
			}
			return null;
		case "Baike.svc/GetBaiKeList": {
			List<Object> rows = new ArrayList<>();
			for (JsonObject b : seeded("baike", "sortId", i(a[0]))) {
				rows.add(obj("_id", b.get("id").getAsInt(), "_group", enc(b.get("group").getAsString()),
						"_title", enc(b.get("title").getAsString())));
			}
			return rows;
		}
		case "Baike.svc/GetBaiKe":
			// _con goes out as plain HTML: BaikeDetailActivity escapes every % before decoding it
			for (JsonObject b : seeded("baike", "id", i(a[0]))) {
				return obj("_id", b.get("id").getAsInt(), "_title", enc(b.get("title").getAsString()),
						"_con", b.get("con").getAsString());
			}
			return null;
		}
		return NONE;
	}

	private String register(String uname, String email, String pwd) {
		for (Member m : members) {
			if (m.email.equalsIgnoreCase(email)) {
				return "-2";
			}
		}
		for (Member m : members) {
			if (m.uname.equals(uname)) {
				return "-3";
			}
		}
		Member m = new Member();
		m.id = nextId++;
		m.uname = uname;
		m.email = email;
		m.pwd = pwd;
		m.avatar = seed.get("avatar").getAsString();
		m.score = seed.get("memberScore").getAsInt();
		members.add(m);
		return String.valueOf(m.id);
	}

	private String collect(String method, JsonObject c) {
		int memberId = c.get("memberID").getAsInt(), topicId = c.get("communityID").getAsInt();
		int at = -1;
		for (int k = 0; k < collects.size(); k++) {
			if (collects.get(k)[0] == memberId && collects.get(k)[1] == topicId) {
				at = k;
			}
		}
		switch (method) {
		case "AddCollect":
			if (at < 0 && (member(memberId) == null || topic(topicId) == null)) {
				return "0";
			}
			if (at < 0) {
				collects.add(new int[] { memberId, topicId });
			}
			return "1";
		case "DelCollect":
			if (at < 0) {
				return "0";
			}
			collects.remove(at);
			return "1";
		default:
			return at < 0 ? "0" : "1";
		}
	}

	/** The topic as row 0, then its replies; isBack 1 gives the topic and its newest pageSize replies. */
	private Object detail(int size, int index, Topic t, int isBack, String host) {
		if (t == null) {
			return null;
		}
		List<Reply> list = where(replies, r -> r.topicId == t.id);
		List<Object> rows = new ArrayList<>();
		rows.add(replyRow(0, t.memberId, t.con, t.time, host));
		for (Reply r : list) {
			rows.add(replyRow(r.id, r.memberId, r.con, r.time, host));
		}
		if (isBack == 1) {
			List<Object> newest = new ArrayList<>(rows.subList(Math.max(1, rows.size() - size), rows.size()));
			newest.add(0, rows.get(0));
			rows = newest;
		} else {
			rows = page(rows, String.valueOf(size), String.valueOf(index));
		}
		return obj("Title", enc(t.title), "ReplyCount", String.valueOf(list.size()), "ViewCount",
				String.valueOf(t.views), "PubMemberId", t.memberId, "ReplyList", rows);
	}

	private Map<String, Object> replyRow(int replyId, int memberId, String con, String time, String host) {
		Member m = member(memberId);
		return obj("Con", enc(con), "Uname", enc(m.uname), "Avatar", enc(avatar(m, host)), "CreateTime", enc(time),
				"MemberId", enc(String.valueOf(m.id)), "ReplyId", String.valueOf(replyId));
	}

	private List<Object> topicRows(List<Topic> list, String host) {
		List<Object> rows = new ArrayList<>();
		for (Topic t : list) {
			Member m = member(t.memberId);
			rows.add(obj("CommunityId", t.id, "Title", enc(t.title), "Uname", m.uname, "Avatar", avatar(m, host),
					"ReplyCount", where(replies, r -> r.topicId == t.id).size(), "CreateTime", t.time,
					"MemberId", m.id, "IsPicture", t.picture ? 1 : 0, "IsTop", 0, "IsCream", 0, "IsHot", 0));
		}
		return rows;
	}

	/** The text as stored: each line break kept as <br>, which the app's readers show through Html.fromHtml. */
	private static String lines(String text) {
		return text.replaceAll("\r?\n", "<br>");
	}

	/** Appends each uploaded picture as "[img <thumbnail url> size=480x300 img]". */
	private static String withPictures(String con, JsonArray pictures) {
		StringBuilder b = new StringBuilder(con);
		for (JsonElement p : pictures) {
			String url = p.getAsString();
			int slash = url.lastIndexOf('/') + 1;
			b.append("[img ").append(url, 0, slash).append("thumbnail_").append(url.substring(slash))
					.append(" size=480x300 img]");
		}
		return b.toString();
	}

	// ---- store helpers ----

	private Member member(int id) {
		for (Member m : members) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	private Topic topic(int id) {
		for (Topic t : topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	private Reply reply(int id) {
		for (Reply r : replies) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	private List<JsonObject> seeded(String list, String field, int value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(field).getAsInt() == value) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private static <T> List<T> where(List<T> list, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : list) {
			if (p.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	/** Page pageIndex (from 1) of pageSize items. */
	private static <T> List<T> page(List<T> list, String pageSize, String pageIndex) {
		int size = i(pageSize), from = (i(pageIndex) - 1) * size;
		if (size <= 0 || from < 0 || from >= list.size()) {
			return Collections.emptyList();
		}
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static String avatar(Member m, String host) {
		return host + "/upload/" + m.avatar;
	}

	private static int compareVersions(String x, String y) {
		String[] p = x.split("\\."), q = y.split("\\.");
		for (int k = 0; k < Math.max(p.length, q.length); k++) {
			int d = Integer.compare(k < p.length ? i(p[k]) : 0, k < q.length ? i(q[k]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	private static int i(String s) {
		return Integer.parseInt(s.trim());
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- placeholder media ----

	/** A 16x16 PNG of one colour ("#rrggbb"). */
	private synchronized byte[] png(String colour) {
		return pngs.computeIfAbsent(colour, c -> {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 16; y++) {
				for (int x = 0; x < 16; x++) {
					img.setRGB(x, y, Integer.parseInt(c.substring(1), 16));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	/** Silent MPEG-1 Layer III, 32 kbit/s mono at 44.1 kHz: 104-byte frames, about 38 a second. */
	private static byte[] silentMp3(int seconds) {
		int frames = seconds * 39;
		byte[] b = new byte[frames * 104];
		for (int f = 0; f < frames; f++) {
			b[f * 104] = (byte) 0xFF;
			b[f * 104 + 1] = (byte) 0xFB;
			b[f * 104 + 2] = (byte) 0x10;
			b[f * 104 + 3] = (byte) 0xC4;
		}
		return b;
	}
}
