package server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AppServerTest {
	private AppServer server;

	@Before
	public void setUp() {
		// Port 0 lets the system pick a free port; url() reports the one chosen.
		server = AppServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JsonElement call(String path, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		if (post != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(post.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Each reply wraps its value in "<method>Result". "/Member.svc/Register" splits to "",
		// "Member.svc", "Register", so index 2; "/v1_1/Community.svc/GetNewCount/5" needs index 3.
		String method = path.split("/")[path.startsWith("/v1_1") ? 3 : 2];
		// Decoded as US-ASCII, so the Chinese text asserted below must arrive escaped; any raw
		// non-ASCII byte would turn into a replacement character.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.US_ASCII))
				.getAsJsonObject().get(method + "Result");
	}

	/** The body that Member.svc/Register and Login read (Login reads uname and pwd only). */
	private static String member(String uname, String email, String pwd) throws Exception {
		// Only uname is URL-encoded; email and pwd go in raw, so they must hold no quote or
		// backslash.
		return "{\"member\":{\"uname\":\"" + URLEncoder.encode(uname, "UTF-8") + "\",\"email\":\"" + email + "\",\"pwd\":\"" + pwd + "\"}}";
	}

	private int register(String uname, String email) throws Exception {
		return call("/Member.svc/Register", member(uname, email, "pwd")).getAsInt();
	}

	@Test
	public void registerRefusesTakenEmailAndNickname() throws Exception {
		int id = register("妈妈 一号", "a@b.cn");
		assertEquals(true, id > 0);
		assertEquals("-2", call("/Member.svc/Register", member("other", "A@b.cn", "pwd")).getAsString());
		assertEquals("-3", call("/Member.svc/Register", member("妈妈 一号", "c@d.cn", "pwd"))
				.getAsString());
		// Login takes the email in the uname field.
		JsonObject login = call("/Member.svc/Login", member("a@b.cn", "", "pwd")).getAsJsonObject();
		assertEquals(id, login.get("memberId").getAsInt());
		assertEquals("妈妈 一号", login.get("uname").getAsString());
		// A wrong password still answers an object, with memberId -1.
		assertEquals(-1, call("/Member.svc/Login", member("a@b.cn", "", "wrong")).getAsJsonObject().get("memberId").getAsInt());
	}

	@Test
	public void topicsArePagedNewestFirst() throws Exception {
		int me = register("poster", "p@b.cn");
		for (int n = 1; n <= 12; n++) {
			call("/Community.svc/AddCommunity", "{\"community\":{\"title\":\"" + URLEncoder.encode("话题 " + n, "UTF-8")
					+ "\",\"memberID\":" + me + ",\"con\":\"hi\",\"communitySortId\":2,"
					+ "\"createTime\":\"2024-01-02 03:04:05\",\"status\":1,\"picture\":[]}}");
		}
		// Read as page size 10, page 1 or 2, circle 2: twelve topics give pages of 10 and 2,
		// newest first.
		JsonArray page1 = call("/Community.svc/CommunityList/10/1/2/0", null).getAsJsonArray();
		JsonArray page2 = call("/Community.svc/CommunityList/10/2/2/0", null).getAsJsonArray();
		assertEquals(10, page1.size());
		assertEquals(2, page2.size());
		assertEquals("话题 12", URLDecoder.decode(page1.get(0).getAsJsonObject().get("Title").getAsString(), "UTF-8"));
		// The last row of the last page is the oldest topic.
		assertEquals("话题 1", URLDecoder.decode(page2.get(1).getAsJsonObject().get("Title").getAsString(), "UTF-8"));
		// Circle 1 got no topics, so its page is empty rather than an error.
		assertEquals(0, call("/Community.svc/CommunityList/10/1/1/0", null).getAsJsonArray().size());
	}

	@Test
	public void favouriteIsAddedAndRemoved() throws Exception {
		int me = register("fan", "f@b.cn");
		// AddCommunity answers the new topic's id, as a string, under "data".
		String data = call("/Community.svc/AddCommunity", "{\"community\":{\"title\":\"t\",\"memberID\":" + me
				+ ",\"con\":\"c\",\"communitySortId\":1,\"createTime\":\"2024-01-02 03:04:05\",\"status\":1,\"picture\":[]}}")
				.getAsJsonObject().get("data").getAsString();
		String body = "{\"collect\":{\"memberID\":" + me + ",\"communityID\":" + data + "}}";
		String list = "/Community.svc/CommunityListCollectByMemberId/10/1/" + me + "/0";
		assertEquals("0", call("/Community.svc/ExistsCollect", body).getAsString());
		assertEquals("1", call("/Community.svc/AddCollect", body).getAsString());
		assertEquals("1", call("/Community.svc/ExistsCollect", body).getAsString());
		assertEquals(data, call(list, null).getAsJsonArray().get(0).getAsJsonObject().get("CommunityId").getAsString());
		assertEquals("1", call("/Community.svc/DelCollect", body).getAsString());
		assertEquals("0", call("/Community.svc/ExistsCollect", body).getAsString());
		// Removing a favourite that is not there answers "0".
		assertEquals("0", call("/Community.svc/DelCollect", body).getAsString());
		assertEquals(0, call(list, null).getAsJsonArray().size());
	}

	@Test
	public void messagesBetweenTwoMembers() throws Exception {
		int a = register("ana", "ana@b.cn"), b = register("bea", "bea@b.cn");
		// "hi+there" checks that a plus survives encoding as a plus, not a space.
		String[][] sent = { { "" + a, "" + b, "你好" }, { "" + b, "" + a, "hi+there" }, { "" + a, "" + b, "再见" } };
		for (String[] m : sent) {
			assertEquals("1", call("/Message.svc/AddMessage", "{\"msg\":{\"fromMemberID\":" + m[0] + ",\"toMemberID\":"
					+ m[1] + ",\"con\":\"" + URLEncoder.encode(m[2], "UTF-8") + "\"}}").getAsString());
		}
		// Page size 2 of three messages: page 1 holds the newest two, oldest first; page 2 holds
		// the first. The ids are swapped between the two calls and both return the same
		// conversation.
		JsonArray chat = call("/Message.svc/MessageListByFromIdToId/2/1/" + b + "/" + a + "/0", null).getAsJsonArray();
		assertEquals(2, chat.size());
		assertEquals("hi+there", URLDecoder.decode(chat.get(0).getAsJsonObject().get("con").getAsString(), "UTF-8"));
		assertEquals("再见", URLDecoder.decode(chat.get(1).getAsJsonObject().get("con").getAsString(), "UTF-8"));
		assertEquals("你好", URLDecoder.decode(call("/Message.svc/MessageListByFromIdToId/2/2/" + a + "/" + b + "/0", null)
				.getAsJsonArray().get(0).getAsJsonObject().get("con").getAsString(), "UTF-8"));

		// One inbox row per sender, even though b got two messages from a.
		JsonArray inbox = call("/Message.svc/MessageList/10/1/" + b + "/0", null).getAsJsonArray();
		assertEquals(1, inbox.size());
		assertEquals("ana", inbox.get(0).getAsJsonObject().get("fromUname").getAsString());
		// b has two unread messages; UpdateMsgIsRead clears them, while a's one unread from b
		// stays.
		assertEquals(2, call("/v1_1/Community.svc/GetNewCount/" + b, null).getAsJsonObject().get("msg").getAsInt());
		call("/v1_1/Community.svc/UpdateMsgIsRead/" + b, null);
		assertEquals(0, call("/v1_1/Community.svc/GetNewCount/" + b, null).getAsJsonObject().get("msg").getAsInt());
		assertEquals(1, call("/v1_1/Community.svc/GetNewCount/" + a, null).getAsJsonObject().get("msg").getAsInt());
	}

	@Test
	public void mallPagesAreServed() throws Exception {
		// Only the status is checked; the body is never read.
		assertEquals(200, ((HttpURLConnection) new URL(server.url() + "/mall/views/slient.html").openConnection()).getResponseCode());
	}
}
