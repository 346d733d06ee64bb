package yun.bao.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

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

import server.AppServer;
import yun.bao.Config;
import yun.bao.MainActivity;
import yun.bao.R;
import yun.bao.Tool;
import yun.bao.member.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start(0);
		// All three domains point at this test's server, so text, image and audio requests reach
		// it.
		Tool.API_DOMAIN = Tool.IMG_DOMAIN = Tool.MP3_DOMAIN = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Registers a new member over HTTP and saves its id and name as the signed-in member.
	 */
	private void signIn(String uname) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/Member.svc/Register").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"member\":{\"uname\":\"" + uname + "\",\"email\":\"" + uname + "@yun.bao\",\"pwd\":\"pwd\"}}").getBytes());
		String reply = new String(c.getInputStream().readAllBytes());
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.SETTING_INFO, 0).edit()
				.putInt("memberId", new JSONObject(reply).getInt("RegisterResult")).putString("uname", uname).commit();
	}

	/**
	 * Polls up to 250 × 20 ms = 5 s, idling the main looper each round so results posted back are
	 * handled. It fails if the condition never holds.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> expected) {
		// Cleared so an intent left from an earlier click is not taken for this one.
		shadowOf(from).clearNextStartedActivities();
		from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static RecordActivity recordTab() {
		return open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.bottom_menu_3, RecordActivity.class);
	}

	private static void save(NewRecordActivity write, boolean isPublic) throws InterruptedException {
		// Records are private unless the public toggle is tapped.
		if (isPublic) {
			write.findViewById(R.id.iv_public).performClick();
		}
		write.findViewById(R.id.btnSubmit).performClick();
		// The toast is checked only after the screen finishes, which happens once the save has
		// succeeded.
		waitFor(write::isFinishing);
		assertEquals("保存成功.", ShadowToast.getTextOfLatestToast());
	}

	private static void save(String con, boolean isPublic) throws InterruptedException {
		save(Robolectric.buildActivity(NewRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewRecordActivity.class).putExtra("c", con)).setup().get(), isPublic);
	}

	@Test
	public void pickerSentenceIsSavedListedAndDeleted() throws Exception {
		signIn("mama");
		RecordActivity hub = recordTab();
		// The weight picker's default of 50.0 is written into the sentence passed on to the record
		// screen.
		NewRecordActivity write = open(open(hub, R.id.sixBtn_2, WeightActivity.class), R.id.btnSubmit, NewRecordActivity.class);
		assertEquals("今天我的体重是50.0公斤。", ((EditText) write.findViewById(R.id.etCon)).getText().toString());
		save(write, false);

		MyRecordListActivity mine = open(hub, R.id.sixBtn_7, MyRecordListActivity.class);
		waitFor(() -> mine.list.size() == 1);
		// A row is built straight from the adapter to read what the list would show.
		View row = mine.simpleAdapter.getView(0, null, mine.mListView);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
		assertEquals("今天我的体重是50.0公斤。", ((TextView) ((LinearLayout) row.findViewById(R.id.body)).getChildAt(0)).getText().toString());
		row.findViewById(R.id.tv_delete).performClick();
		// Deleting asks first. Only the positive button sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> mine.list.isEmpty());
		assertEquals("删除成功.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publicRecordsShowOnTheSquareAndRefreshReloads() throws Exception {
		signIn("square");
		save("公开的记录", true);
		save("自己看的记录", false);
		RecordActivity hub = recordTab();
		hub.findViewById(R.id.square_rad).performClick();
		RecordSquareActivity square = Robolectric.buildActivity(RecordSquareActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		// Only the public record is listed. The private one never reaches the square.
		waitFor(() -> square.list.size() == 1);
		View row = square.simpleAdapter.getView(0, null, square.mSquare_list);
		assertEquals("square", ((TextView) row.findViewById(R.id.uname)).getText().toString());
		assertEquals("公开的记录", ((TextView) ((LinearLayout) row.findViewById(R.id.body)).getChildAt(0)).getText().toString());

		save("又一条公开的记录", true);
		square.onRefresh();
		// Advances the main looper clock by 2 s, so posts delayed by the refresh run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> square.list.size() == 2);
		// The newest record comes first.
		assertEquals("又一条公开的记录", square.list.get(0).get("con"));

		server.stop(); // a failed refresh keeps the rows shown
		square.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> square.error.getVisibility() == View.VISIBLE);
		assertEquals(2, square.list.size());
	}

	@Test
	public void unknownInlineImageIsShownAndOfflineRefreshKeepsThePage() throws Exception {
		signIn("faces");
		save("开心<img src='/assets/face0.png'/>", true);
		RecordActivity hub = recordTab();
		MyRecordListActivity mine = open(hub, R.id.sixBtn_7, MyRecordListActivity.class);
		hub.findViewById(R.id.square_rad).performClick();
		RecordSquareActivity square = Robolectric.buildActivity(RecordSquareActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		// Page index 2 means the first page of each list has loaded.
		waitFor(() -> mine.pageIndex == 2 && square.pageIndex == 2);
		for (View row : new View[] { mine.simpleAdapter.getView(0, null, mine.mListView), square.simpleAdapter.getView(0, null, square.mSquare_list) }) {
			assertTrue(((TextView) ((LinearLayout) row.findViewById(R.id.body)).getChildAt(0)).getText().toString().startsWith("开心"));
		}

		// No active network counts as offline.
		shadowOf(hub.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		mine.onRefresh();
		square.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, mine.pageIndex); // nothing was reloaded, so load-more goes on with page 2
		assertEquals(2, square.pageIndex);
	}

	@Test
	public void refreshAfterTheLastPageOffersLoadMoreAgain() throws Exception {
		signIn("many");
		// Eleven records: a full first page of 10 and a last page of 1.
		for (int i = 1; i <= 11; i++) {
			save("记录" + i, false);
		}
		MyRecordListActivity mine = open(recordTab(), R.id.sixBtn_7, MyRecordListActivity.class);
		waitFor(() -> mine.list.size() == 10);
		// The clickable footer is the parent of its content view.
		View footer = (View) mine.mListView.findViewById(R.id.xlistview_footer_content).getParent();
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> mine.list.size() == 11);
		assertFalse(footer.performClick()); // the short last page switched load-more off
		mine.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Refresh reloads only the first page and turns load-more back on.
		waitFor(() -> mine.list.size() == 10);
		assertTrue(footer.performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> mine.list.size() == 11);
	}

	@Test
	public void skippedRefreshKeepsThePageAndFailuresAreShown() throws Exception {
		signIn("pages");
		save("记录", false);
		MyRecordListActivity mine = open(recordTab(), R.id.sixBtn_7, MyRecordListActivity.class);
		waitFor(() -> mine.pageIndex == 2);
		for (int i = 0; i < 2; i++) { // the second refresh comes within 6 s and is skipped
			mine.onRefresh();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(() -> mine.pageIndex == 2);
		}

		server.stop();
		// With the server stopped, the delete fails and the row stays. The progress dialog is
		// cleared either way.
		mine.simpleAdapter.getView(0, null, mine.mListView).findViewById(R.id.tv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> mine.progressDialog == null);
		assertEquals(1, mine.list.size());

		NewRecordActivity write = Robolectric.buildActivity(NewRecordActivity.class).setup().get();
		// Empty content is refused with a toast before any request is sent.
		write.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请写下记录的内容.", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.etCon)).setText("记录");
		write.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "保存失败.".equals(ShadowToast.getTextOfLatestToast()));
		// A failed save leaves the screen open, so the text is not lost.
		assertFalse(write.isFinishing());
	}

	@Test
	public void parentingModeHubOpensTheBabyPickers() {
		// Status "2" makes the hub show the baby buttons.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.SETTING_INFO, 0).edit().putString("status", "2").commit();
		RecordActivity hub = recordTab();
		open(hub, R.id.six_btn_baby_check, BabyCheckUptActivity.class);
		open(hub, R.id.six_btn_fun, BabyFunActivity.class);
		open(hub, R.id.six_btn_other_feed, BabyOtherFeedActivity.class);
		BabyFeedActivity feed = open(hub, R.id.six_btn_feed, BabyFeedActivity.class);
		feed.findViewById(R.id.btnSubmit).performClick();
		// The feed screen's default choices are turned into this sentence and passed on as extra
		// "c".
		assertEquals("宝宝刚刚喝了母乳,右则母乳，23分钟。", shadowOf(feed).getNextStartedActivity().getStringExtra("c"));
	}

	@Test
	public void signedOutMemberIsSentToSignIn() {
		RecordActivity hub = recordTab();
		// No member id is saved here, so both screens send the user to sign in and then finish.
		for (Class<? extends Activity> c : Arrays.asList(NewRecordActivity.class, MyRecordListActivity.class)) {
			Activity screen = open(hub, c == NewRecordActivity.class ? R.id.sixBtn_8 : R.id.sixBtn_7, c);
			assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}
}
