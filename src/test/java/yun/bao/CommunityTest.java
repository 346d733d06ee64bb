package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import model.CommunitySort;
import model.Dal;
import model.Member;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import yun.bao.community.CommunityDetailActivity;
import yun.bao.community.CommunityListActivity;
import yun.bao.community.CommunityMainActivity;
import yun.bao.community.CommunityNewActivity;
import yun.bao.community.CommunityPictureActivity;
import yun.bao.community.CommunitySearchActivity;
import yun.bao.member.CollectActivity;
import yun.bao.member.LoginActivity;
import yun.bao.member.MemberInfoActivity;
import yun.bao.member.MessageListActivity;
import yun.bao.member.MessageMainActivity;
import yun.bao.member.RegisterActivity;
import yun.bao.member.ReplyActivity;

/** Community circles and topics, members, favourites, replies and private messages, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	private AppServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = AppServer.start(0);
		// These domains are static; each setUp points all three at this test's fresh server.
		Tool.API_DOMAIN = Tool.IMG_DOMAIN = Tool.MP3_DOMAIN = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper (and its clock) until cond holds, while the app's requests run on their threads. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 400 rounds of 10 ms real sleep plus 50 ms of looper time; the final assert fails
		// the test if cond never held.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(cond.getAsBoolean());
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Only the latest toast counts, so two cases waiting on the same text in a row would pass
		// at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the activity that the given one asked for last. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the start; building with the same intent carries its extras into the new activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass replaces any component already set on the intent.
		return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
	}

	private CommunityNewActivity newTopic(CommunitySort sort) {
		return open(CommunityNewActivity.class, new Intent().putExtra("flag", "ADD").putExtra("sort", sort));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int rows(ListView l) {
		// Header and footer views are not data, so they are left out; no adapter yet means 0 rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int i) {
		// Positions are shifted past the headers; a null convertView makes the adapter build a
		// fresh row.
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	private static void click(ListView l, int i) {
		l.performItemClick(null, l.getHeaderViewsCount() + i, i);
	}

	/** Publishes the new topic and opens it once its first floor shows. */
	private static CommunityDetailActivity publish(CommunityNewActivity write, String title, String con) throws InterruptedException {
		type(write, R.id.etTitle, title);
		type(write, R.id.etCon, con);
		write.findViewById(R.id.btnPublish).performClick();
		// The writer finishes only once the server has taken the topic.
		waitFor(write::isFinishing);
		CommunityDetailActivity detail = next(write, CommunityDetailActivity.class);
		// The first floor is the topic itself.
		waitFor(() -> rows((ListView) detail.findViewById(R.id.community_detail_refresh_view)) == 1);
		return detail;
	}

	/** The result of one call to the stub server, done here as the server's other users would. */
	private Object call(String path, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		if (post != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(post.getBytes(StandardCharsets.UTF_8));
			}
		}
		JSONObject json = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Every reply here has a single key such as "RegisterResult", so its first value is the
		// answer.
		return json.get(json.keys().next());
	}

	private int member(String name) throws Exception {
		// Register answers the id as a string. The name is also the email's local part, so it must
		// be valid there.
		return Integer.parseInt((String) call("/Member.svc/Register",
				"{\"member\":{\"uname\":\"" + name + "\",\"email\":\"" + name + "@x.cn\",\"pwd\":\"pwd\"}}"));
	}

	private void signIn(int id, String name) {
		Member m = new Member();
		m.memberId = id;
		m.uname = name;
		// Signs in by writing the member to the local store only; the server is not asked.
		new Dal(app).updateCurrentMember(m);
	}

	private int topic(int memberId, String title, String con) throws Exception {
		// AddCommunity answers an object whose "data" holds the new id as a string.
		return Integer.parseInt(((JSONObject) call("/Community.svc/AddCommunity", "{\"community\":{\"title\":\"" + title
				+ "\",\"memberID\":" + memberId + ",\"con\":\"" + con + "\",\"communitySortId\":1,"
				+ "\"createTime\":\"2024-01-01 10:00:00\",\"status\":1,\"picture\":[]}}")).getString("data"));
	}

	@Test
	public void registerThenSignIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.et_email, "mama@x.cn");
		type(register, R.id.et_un, "mama");
		type(register, R.id.et_ps, "123");
		type(register, R.id.et_repeatps, "123");
		register.submit(null);
		waitFor(register::isFinishing);
		Dal dal = new Dal(app);
		int id = dal.getMemberId();
		assertTrue(id > 0);
		assertEquals("mama", text(next(register, MemberInfoActivity.class), R.id.tv_username));

		dal.loginOut();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "mama@x.cn");
		type(login, R.id.et_password, "124");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("账号或密码错误.");
		type(login, R.id.et_password, "123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(id, dal.getMemberId());
		assertEquals("mama", dal.geCurrentMember().uname);
		// After login the stored member holds an empty password.
		assertEquals("", dal.geCurrentMember().pwd);
	}

	@Test
	public void registerChecksFieldsThenTakenNames() throws Exception {
		member("mama");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each case breaks one rule with the other fields valid; the last two pass the local
		// checks and are refused by the server. Their toasts all differ, so no wait passes on the
		// one before.
		String[][] cases = { { "mama", "baba", "123", "123", "请正确输入电子邮件." }, { "b@x.cn", "ba", "123", "123", "昵称至少需3个字符." },
				{ "b@x.cn", "baba", "12", "12", "密码至少需3个字符." }, { "b@x.cn", "baba", "123", "124", "密码两次不一致." },
				{ "mama@x.cn", "baba", "123", "123", "亲，电子邮件已存在." }, { "b@x.cn", "mama", "123", "123", "亲，昵称已存在." } };
		for (String[] c : cases) {
			type(register, R.id.et_email, c[0]);
			type(register, R.id.et_un, c[1]);
			type(register, R.id.et_ps, c[2]);
			type(register, R.id.et_repeatps, c[3]);
			register.submit(null);
			waitForToast(c[4]);
		}
		// -1 means nobody is signed in.
		assertEquals(-1, new Dal(app).getMemberId());
		assertFalse(register.isFinishing());
	}

	@Test
	public void tabFourShowsCirclesAndKeepsThemForOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is what the app sees as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		CommunityMainActivity offline = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
		assertEquals("亲,网络不给力", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.error).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.getSharedPreferences(Config.SETTING_INFO, 0).edit().putString("d", "2020-1-1").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_menu_4).performClick();
		ListView circles = (ListView) next(main, CommunityMainActivity.class).findViewById(R.id.mainlist);
		// The stub serves four circles.
		waitFor(() -> rows(circles) == 4);
		assertEquals("备孕交流", text(row(circles, 0), R.id.circle_name));

		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline again, the four circles come from what the online load kept.
		CommunityMainActivity cached = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
		ListView copy = (ListView) cached.findViewById(R.id.mainlist);
		assertEquals(4, rows(copy));
		assertEquals("达人圈", text(row(copy, 3), R.id.circle_name));
		// Back on this screen shows a dialog instead of finishing.
		cached.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		cached.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(cached.isFinishing());
	}

	@Test
	public void postTopicInCircleThenReplyWithEmoticon() throws Exception {
		signIn(member("mama"), "mama");
		CommunityMainActivity main = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
		ListView circles = (ListView) main.findViewById(R.id.mainlist);
		waitFor(() -> rows(circles) == 4);
		click(circles, 0);
		CommunityListActivity circle = next(main, CommunityListActivity.class);
		assertEquals("备孕交流", text(circle, R.id.tv_title));
		circle.toWrite(null);
		CommunityDetailActivity detail = publish(next(circle, CommunityNewActivity.class), "第一帖", "列个清单吧\n待产包要准备什么");
		ListView floors = (ListView) detail.findViewById(R.id.community_detail_refresh_view);
		assertEquals("第一帖", text(detail, R.id.tvTitle));
		assertEquals("楼主", text(row(floors, 0), R.id.floor));
		assertEquals("列个清单吧\n待产包要准备什么", ((TextView) ((LinearLayout) row(floors, 0).findViewById(R.id.body)).getChildAt(0)).getText().toString());
		detail.findViewById(R.id.reply_tx).performClick();
		// Peek before next(), which pops the start; the request is needed to hand the result back.
		Intent ask = shadowOf(detail).peekNextStartedActivityForResult().intent;
		CommunityNewActivity reply = next(detail, CommunityNewActivity.class);
		type(reply, R.id.etCon, "欢迎");
		((GridView) reply.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		reply.findViewById(R.id.btnPublish).performClick();
		waitFor(reply::isFinishing);
		// The result is delivered by hand, since the two activities were built apart.
		shadowOf(detail).receiveResult(ask, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		waitFor(() -> rows(floors) == 2);
		assertEquals("浏览:1", text(detail, R.id.tv_views));
		View floor = row(floors, 1);
		assertEquals("1楼", text(floor, R.id.floor));
		Spanned body = (Spanned) ((TextView) ((LinearLayout) floor.findViewById(R.id.body)).getChildAt(0)).getText();
		assertTrue(body.toString().startsWith("欢迎"));
		assertEquals("/assets/face1.png", body.getSpans(0, body.length(), ImageSpan.class)[0].getSource());
	}

	@Test
	public void circleCostingMorePointsThanTheMemberHasOpensTopUp() throws Exception {
		signIn(member("mama"), "mama");
		CommunitySort sort = new CommunitySort();
		// The same sort object is changed after the first writer is built: at 100 points the first
		// stays open, at 101 the second finishes.
		sort.isScore = 1;
		sort.score = 100;
		CommunityNewActivity enough = newTopic(sort);
		sort.score = 101;
		CommunityNewActivity poor = newTopic(sort);
		waitFor(poor::isFinishing);
		assertEquals("亲,发表需要101积分,请先充值.", ShadowToast.getTextOfLatestToast());
		assertEquals(RechargeActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
		assertFalse(enough.isFinishing());
	}

	@Test
	public void favouriteNeedsSignInThenIsAddedAndRemoved() throws Exception {
		int id = member("mama");
		Intent topic = new Intent().putExtra("id", topic(id, "title", "con") + "");
		CommunityDetailActivity detail = open(CommunityDetailActivity.class, topic);
		detail.findViewById(R.id.iv_is_favorit).performClick();
		assertEquals("需要登录才能收藏.", ShadowToast.getTextOfLatestToast());
		// Consumes the login start so it is not left for later checks.
		next(detail, LoginActivity.class);

		signIn(id, "mama");
		open(CommunityDetailActivity.class, topic).findViewById(R.id.iv_is_favorit).performClick();
		waitForToast("收藏成功");
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.community_list_view);
		waitFor(() -> rows(list) == 1);
		assertEquals("title", text(row(list, 0), R.id.title));
		click(list, 0);
		View favourite = next(collect, CommunityDetailActivity.class).findViewById(R.id.iv_is_favorit);
		// The on drawable shows once the detail knows the topic is a favourite.
		waitFor(() -> shadowOf(favourite.getBackground()).getCreatedFromResId() == R.drawable.xiang_icon_08_on);
		favourite.performClick();
		waitForToast("取消收藏");
		ListView none = (ListView) Robolectric.buildActivity(CollectActivity.class).setup().get().findViewById(R.id.community_list_view);
		// Waiting for the adapter makes 0 rows an answered load, not one still pending.
		waitFor(() -> none.getAdapter() != null);
		assertEquals(0, rows(none));
	}

	@Test
	public void searchFindsTitlesAndDropsOldResults() throws Exception {
		int id = member("mama");
		topic(id, "apple pie", "x");
		topic(id, "banana", "y");
		CommunityMainActivity main = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
		main.search_click(null);
		CommunitySearchActivity search = next(main, CommunitySearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.community_list_view);
		type(search, R.id.search_edit, "apple");
		search.findViewById(R.id.search_btn).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("apple pie", text(row(list, 0), R.id.title));
		// rows() counts the adapter; looking for a title view checks what the list actually shows.
		waitFor(() -> list.findViewById(R.id.title) != null);

		type(search, R.id.search_edit, "cherry");
		search.findViewById(R.id.search_btn).performClick();
		waitForToast("亲,没有找到相关内容");
		// A search with no hits clears the old rows as well as showing the toast.
		waitFor(() -> list.findViewById(R.id.title) == null);

		type(search, R.id.search_edit, "apple");
		search.findViewById(R.id.search_btn).performClick();
		waitFor(() -> list.findViewById(R.id.title) != null);
		type(search, R.id.search_edit, "cherry");
		ReflectionHelpers.setField(search, "refresTime", 0L); // past the 6 s refresh throttle
		search.onRefresh(); // a pull whose first page is empty drops the old rows too
		waitFor(() -> list.findViewById(R.id.title) == null);
	}

	@Test
	public void circlePulledUpTwiceAddsTheNextPageOnce() throws Exception {
		int id = member("mama");
		for (int i = 0; i < 15; i++) {
			topic(id, "t" + i, "c");
		}
		CommunitySort sort = new CommunitySort();
		sort.sortId = 1;
		CommunityListActivity circle = open(CommunityListActivity.class, new Intent().putExtra("sort", sort));
		ListView list = (ListView) circle.findViewById(R.id.community_list_view);
		waitFor(() -> rows(list) == 10);
		// Two load-more calls back to back must add the second page once: 10 + 5 = 15.
		circle.onLoadMore();
		circle.onLoadMore();
		waitFor(() -> rows(list) == 15);
		// A pause and idle so a second append, if any, would land before the count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, rows(list));
	}

	@Test
	public void replyToATopicThatFailedToLoadShowsIt() throws Exception {
		int id = member("mama");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		CommunityDetailActivity detail = open(CommunityDetailActivity.class, new Intent().putExtra("id", topic(id, "title", "con") + ""));
		// Opened offline, the topic fails to load and shows the error view.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.error).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		detail.findViewById(R.id.reply_tx).performClick();
		// A reply result makes the detail load again, now online, and show the topic.
		shadowOf(detail).receiveResult(shadowOf(detail).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> rows((ListView) detail.findViewById(R.id.community_detail_refresh_view)) == 1);
	}

	@Test
	public void favouriteSaysSoWhenTheRequestFails() throws Exception {
		int id = member("mama");
		signIn(id, "mama");
		CommunityDetailActivity detail = open(CommunityDetailActivity.class, new Intent().putExtra("id", topic(id, "title", "con") + ""));
		Tool.API_DOMAIN = "http://127.0.0.1:1"; // nothing listens there
		detail.findViewById(R.id.iv_is_favorit).performClick();
		waitForToast("连接出错");
	}

	@Test
	public void publishSaysSoWhenTheRequestFails() throws Exception {
		signIn(member("mama"), "mama");
		CommunitySort sort = new CommunitySort();
		sort.sortId = 1;
		CommunityNewActivity write = newTopic(sort);
		type(write, R.id.etTitle, "title");
		type(write, R.id.etCon, "con");
		Tool.API_DOMAIN = "http://127.0.0.1:1"; // nothing listens there
		write.findViewById(R.id.btnPublish).performClick();
		waitForToast("发布失败.");
		// The writer stays open on failure so the typed text is not lost.
		assertFalse(write.isFinishing());
	}

	@Test
	public void messageShowsInBothMembersLists() throws Exception {
		int mama = member("mama"), baba = member("baba");
		signIn(mama, "mama");
		Member to = new Member();
		to.memberId = baba;
		to.uname = "baba";
		MemberInfoActivity info = open(MemberInfoActivity.class, new Intent().putExtra("member", to));
		assertEquals("baba", text(info, R.id.tv_username));
		info.findViewById(R.id.tv_send_msg).performClick();
		MessageListActivity chat = next(info, MessageListActivity.class);
		type(chat, R.id.et_message, "你好");
		chat.findViewById(R.id.tv_send).performClick();
		waitForToast("发送成功.");
		ListView lines = (ListView) chat.findViewById(R.id.message_list);
		waitFor(() -> rows(lines) == 1);
		assertEquals("你好", text(row(lines, 0), R.id.content));
		ListView sent = (ListView) Robolectric.buildActivity(MessageMainActivity.class).setup().get().findViewById(R.id.message_list);
		waitFor(() -> rows(sent) == 1);
		assertEquals("baba", text(row(sent, 0), R.id.nickname));

		signIn(baba, "baba");
		MemberInfoActivity me = Robolectric.buildActivity(MemberInfoActivity.class).setup().get();
		waitFor(() -> text(me, R.id.tvNewMsg).equals("1"));
		me.findViewById(R.id.tv_msg).performClick();
		MessageMainActivity inbox = next(me, MessageMainActivity.class);
		ListView got = (ListView) inbox.findViewById(R.id.message_list);
		waitFor(() -> rows(got) == 1);
		assertEquals("mama", text(row(got, 0), R.id.nickname));
		assertEquals("你好", text(row(got, 0), R.id.content));
		click(got, 0);
		ListView thread = (ListView) next(inbox, MessageListActivity.class).findViewById(R.id.message_list);
		waitFor(() -> rows(thread) == 1);
	}

	@Test
	public void chatPullDownLoadsEachOlderMessageOnce() throws Exception {
		int mama = member("mama"), baba = member("baba");
		for (int i = 1; i <= 12; i++) {
			// Twelve messages from baba; the first page shows the newest ten, m3 to m12.
			call("/Message.svc/AddMessage", "{\"msg\":{\"fromMemberID\":" + baba + ",\"toMemberID\":" + mama + ",\"con\":\"m" + i + "\"}}");
		}
		signIn(mama, "mama");
		Member to = new Member();
		to.memberId = baba;
		MessageListActivity chat = open(MessageListActivity.class, new Intent().putExtra("toMember", to));
		ListView lines = (ListView) chat.findViewById(R.id.message_list);
		waitFor(() -> rows(lines) == 10);
		assertEquals("m3", text(row(lines, 0), R.id.content));
		chat.onRefresh();
		waitFor(() -> rows(lines) > 10);
		// Idling a further second checks that the pull adds m1 and m2 once, for 12 rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(12, rows(lines));
		assertEquals("m1", text(row(lines, 0), R.id.content));
		assertEquals("m12", text(row(lines, 11), R.id.content));
	}

	@Test
	public void chatKeepsItsLinesAndSaysSoWhenTheServerFails() throws Exception {
		int mama = member("mama"), baba = member("baba");
		call("/Message.svc/AddMessage", "{\"msg\":{\"fromMemberID\":" + baba + ",\"toMemberID\":" + mama + ",\"con\":\"hi\"}}");
		signIn(mama, "mama");
		Member to = new Member();
		to.memberId = baba;
		MessageListActivity chat = open(MessageListActivity.class, new Intent().putExtra("toMember", to));
		ListView lines = (ListView) chat.findViewById(R.id.message_list);
		waitFor(() -> rows(lines) == 1);
		server.stop();
		chat.onLoadMore(); // reloads the newest page, which fails
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		type(chat, R.id.et_message, "你好");
		chat.findViewById(R.id.tv_send).performClick(); // runs after the reload, on the same queue
		waitForToast("发送失败.");
		// The failed send adds no line.
		assertEquals(1, rows(lines));
	}

	@Test
	public void inboxKeepsItsPagesWhenAPullCannotReload() throws Exception {
		int mama = member("mama");
		// Eleven senders, so the inbox has eleven rows: ten on page one, one on page two.
		for (int i = 1; i <= 11; i++) {
			call("/Message.svc/AddMessage", "{\"msg\":{\"fromMemberID\":" + member("m" + i) + ",\"toMemberID\":" + mama + ",\"con\":\"hi\"}}");
		}
		signIn(mama, "mama");
		MessageMainActivity inbox = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.message_list);
		waitFor(() -> rows(list) == 10);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ReflectionHelpers.setField(inbox, "refresTime", 0L); // past the 6 s refresh throttle
		inbox.onRefresh(); // offline: nothing is reloaded
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(cm).setActiveNetworkInfo(online);
		inbox.onLoadMore();
		// After the offline pull, load more still adds the eleventh row.
		waitFor(() -> rows(list) == 11);

		server.stop();
		ReflectionHelpers.setField(inbox, "refresTime", 0L);
		inbox.onRefresh();
		// A failed pull shows the error view but keeps both pages of rows.
		waitFor(() -> inbox.findViewById(R.id.error).getVisibility() == View.VISIBLE);
		assertEquals(11, rows(list));
	}

	@Test
	public void repliesToMeAreCountedAndListed() throws Exception {
		int mama = member("mama"), baba = member("baba");
		int topic = topic(mama, "title", "mine");
		// toMemberId marks this reply as one to mama, so it counts as new for her.
		call("/v1_1/Community.svc/AddReply", "{\"reply\":{\"communityId\":" + topic + ",\"memberId\":" + baba + ",\"con\":\"ok\","
				+ "\"createTime\":\"2024-01-01 10:00:00\",\"status\":1,\"toMemberId\":" + mama + ",\"toReplyId\":0,\"picture\":[]}}");
		signIn(mama, "mama");
		MemberInfoActivity me = Robolectric.buildActivity(MemberInfoActivity.class).setup().get();
		waitFor(() -> text(me, R.id.tvNewReply).equals("1"));
		me.findViewById(R.id.tv_reply).performClick();
		ReplyActivity replies = next(me, ReplyActivity.class);
		ListView list = (ListView) replies.findViewById(R.id.community_list_view);
		waitFor(() -> rows(list) == 1);
		View reply = row(list, 0);
		assertEquals("baba", text(reply, R.id.nickname));
		assertEquals("ok", ((TextView) ((LinearLayout) reply.findViewById(R.id.body)).getChildAt(0)).getText().toString());
		// sbody shows the text being replied to, here the topic's content.
		assertEquals("mine", ((TextView) ((LinearLayout) reply.findViewById(R.id.sbody)).getChildAt(0)).getText().toString());
		click(list, 0);
		// The click opens the topic, its id passed as a string extra.
		assertEquals(topic + "", shadowOf(replies).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void uploadedPictureOpensFullSizeAndSaves() throws Exception {
		signIn(member("mama"), "mama");
		CommunitySort sort = new CommunitySort();
		sort.sortId = 1;
		CommunityNewActivity write = newTopic(sort);
		write.findViewById(R.id.iv_picture).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(null, 1, 1);
		Intent pick = shadowOf(write).getNextStartedActivity();
		Uri photo = Uri.parse("content://media/external/images/media/1");
		// Reading that Uri yields the bundled face1.png bytes.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> getClass().getResourceAsStream("/assets/face1.png"));
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		waitForToast("上传成功.");
		assertEquals(1, ((LinearLayout) write.findViewById(R.id.img_layout)).getChildCount());
		CommunityDetailActivity detail = publish(write, "pic", "look");
		ListView floors = (ListView) detail.findViewById(R.id.community_detail_refresh_view);
		LinearLayout body = (LinearLayout) row(floors, 0).findViewById(R.id.body);
		body.getChildAt(1).performClick();
		CommunityPictureActivity picture = next(detail, CommunityPictureActivity.class);
		// The full-size picture opens, not its thumbnail_ copy.
		assertFalse(picture.getIntent().getStringExtra("url").contains("thumbnail_"));
		waitFor(() -> ((android.widget.ImageView) picture.findViewById(R.id.img_show)).getDrawable() != null);
		picture.findViewById(R.id.iv_save).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存到"));
	}
}
