package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import yun.bao.baike.BaikeDetailActivity;
import yun.bao.baike.BaikeListActivity;
import yun.bao.baike.BaikeMainActivity;
import yun.bao.community.CommunityMainActivity;
import yun.bao.news.NewsDetailActivity;
import yun.bao.news.NewsListActivity;
import yun.bao.toolkit.KnowActivity;
import yun.bao.toolkit.VaccineActivity;

/** The More tab (tab 5) and what it opens; requests run on the test's thread, answers after the looper idles. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private AppServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Each test gets its own stub server, which tearDown stops, so no answer carries over
		// between tests.
		server = AppServer.start(0);
		// Pages, images and mp3 requests all go to the stub server, so every screen opened here
		// reads its data from it.
		Tool.API_DOMAIN = Tool.IMG_DOMAIN = Tool.MP3_DOMAIN = server.url();
		// AsyncTask work runs inline in execute(), and its results are posted to the main looper,
		// so a test must idle the looper before asserting on them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The same settings file the app uses, so values written here are what the screens read.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Config.SETTING_INFO, 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** Starts the activity that the given one asked for last, once the looper has run the answers. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Taking the intent consumes it, so each started activity is checked once and in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		// Delivers the answers the new screen requested during setup.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fromTheStartSignOutHidesItsButton() {
		// A stored "d" and memberId 5 make the logout button show. After logout memberId is -1,
		// and a freshly built screen hides the button.
		prefs.edit().putString("d", "2020-1-1").putInt("memberId", 5).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_menu_5).performClick();
		MoreActivity more = next(main, MoreActivity.class);
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_tab_logout).getVisibility());
		more.findViewById(R.id.more_tab_logout).performClick();
		assertEquals("退出成功.", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, prefs.getInt("memberId", 0));
		assertEquals(CommunityMainActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// A new instance reads the settings again, so this checks what was stored, not just the
		// old screen's state.
		assertEquals(View.GONE, more().findViewById(R.id.more_tab_logout).getVisibility());
	}

	@Test
	public void notificationSwitchPersists() {
		MoreActivity more = more();
		more.findViewById(R.id.notic_reply).performClick();
		// Default 1, so reading 0 proves the click wrote the value.
		assertEquals(0, prefs.getInt("notic", 1));
		TextView notic = (TextView) more().findViewById(R.id.notic_reply);
		// Index 2 of getCompoundDrawables() is the right-hand drawable. A new screen shows the
		// stored "off".
		assertEquals(R.drawable.setting_close, shadowOf(notic.getCompoundDrawables()[2]).getCreatedFromResId());
		notic.performClick();
		// Default 0, so reading 1 proves the second click wrote the value back.
		assertEquals(1, prefs.getInt("notic", 0));
	}

	@Test
	public void cleaningEmptiesTheCacheFolder() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "yunbao_cache");
		cache.mkdirs();
		new File(cache, "picture").createNewFile();
		more().clean(null);
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		// list() gives null once the folder itself is gone. That case counts as empty too.
		assertEquals(0, cache.list() == null ? 0 : cache.list().length);
	}

	@Test
	public void versionCheckSaysWhetherANewerOneExists() {
		// The stub server offers 1.0. With the package's default versionName nothing is newer, and
		// lowering it to 0.9 makes the dialog name 1.0.
		more().checkVersion(null);
		ShadowLooper.idleMainLooper();
		assertEquals("已经是最新版本.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Changes the version the PackageManager reports for the app's own package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("yun.bao").versionName = "0.9";
		more().checkVersion(null);
		ShadowLooper.idleMainLooper();
		assertEquals("发现新版本 1.0,请到应用市场更新.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static String blood(BloodtypeActivity a, int father, int mother) {
		((Spinner) a.findViewById(R.id.spBlood_1)).setSelection(father);
		((Spinner) a.findViewById(R.id.spBlood_2)).setSelection(mother);
		a.findViewById(R.id.btnBloodTypeSubmit).performClick();
		// Returns only the listed types, without the label.
		return text(a, R.id.txtBloodResul).replace("宝宝可能的血型: ", "");
	}

	@Test
	public void bloodTypeRule() {
		MoreActivity more = more();
		more.tool_Click_3(null);
		BloodtypeActivity a = next(more, BloodtypeActivity.class);
		// the spinners hold A, B, O, AB
		assertEquals("A、B、O、AB", blood(a, 0, 1));
		assertEquals("A、O", blood(a, 0, 0));
		assertEquals("O", blood(a, 2, 2));
		// AB with O gives A or B, never AB or O.
		assertEquals("A、B", blood(a, 3, 2));
		assertEquals("A、B、AB", blood(a, 3, 0));
	}

	@Test
	public void baoSwitchesBetweenMotherAndBaby() {
		MoreActivity more = more();
		more.tool_Click_2(null);
		BaoActivity a = next(more, BaoActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutMama).getVisibility());
		a.findViewById(R.id.btnBady).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.layoutMama).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBady).getVisibility());
		assertEquals("宝宝用品", text(a, R.id.tvTitleTips));
	}

	@Test
	public void knowAndVaccineShowTheirPages() {
		MoreActivity more = more();
		more.tool_Click_7(null);
		assertEquals("孕期须知", text(next(more, KnowActivity.class), R.id.tv_header_title));
		more.tool_Click_8(null);
		assertTrue(((ImageView) next(more, VaccineActivity.class).findViewById(R.id.imageView1)).getDrawable() != null);
	}

	@Test
	public void newsPagingAndDetail() {
		MoreActivity more = more();
		more.news(null);
		NewsListActivity news = next(more, NewsListActivity.class);
		ListView list = (ListView) news.findViewById(R.id.community_list_view);
		// Pull-to-refresh header and footer views are not data rows.
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		// 10 rows on the first page, then the second page adds 2, making 12.
		assertEquals(10, list.getAdapter().getCount() - extra);
		news.onLoadMore();
		// Advancing 2 s of looper time runs anything the list posted with a delay before the
		// answer is idled.
		shadowOf(news.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowLooper.idleMainLooper();
		assertEquals(12, list.getAdapter().getCount() - extra);
		// a refresh within 6 s reloads nothing and keeps the paging: the next page is the empty third
		news.onRefresh();
		shadowOf(news.getMainLooper()).idleFor(Duration.ofSeconds(2));
		news.onLoadMore();
		shadowOf(news.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowLooper.idleMainLooper();
		assertEquals(12, list.getAdapter().getCount() - extra);
		// past the 6 s but offline, a pull reloads nothing and keeps the paging too
		ReflectionHelpers.setField(news, "refresTime", 0L);
		ConnectivityManager cm = (ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored for the later load.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		news.onRefresh();
		shadowOf(news.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(cm).setActiveNetworkInfo(online);
		news.onLoadMore();
		shadowOf(news.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowLooper.idleMainLooper();
		assertEquals(12, list.getAdapter().getCount() - extra);

		int first = list.getHeaderViewsCount();
		// The first data row sits after the header views.
		list.performItemClick(null, first, list.getAdapter().getItemId(first));
		NewsDetailActivity detail = next(news, NewsDetailActivity.class);
		assertEquals("疾病与接种 第1篇", text(detail, R.id.tv_title));
		assertTrue(text(detail, R.id.tv_con).contains("疾病与接种的第1篇文章。"));
	}

	@Test
	public void encyclopediaEntryOpens() {
		MoreActivity more = more();
		more.baike(null);
		BaikeMainActivity main = next(more, BaikeMainActivity.class);
		main.findViewById(R.id.baike_2).performClick();
		BaikeListActivity list = next(main, BaikeListActivity.class);
		assertEquals("孕期百科", text(list, R.id.tv_header_title));
		ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.expandableListView);
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(1));
		// With group 0 collapsed, flat position 0 is group 0, 1 is group 1 and 2 is group 1's only
		// child, which the detail shows as entry 3.
		groups.expandGroup(1);
		groups.performItemClick(null, 2, 0);
		BaikeDetailActivity detail = next(list, BaikeDetailActivity.class);
		assertEquals("孕期百科 第3条", text(detail, R.id.tv_title));
		assertTrue(text(detail, R.id.tv_con).contains("孕期百科第3条的占位内容。"));
	}

	@Test
	public void feedbackReachesServer() {
		MoreActivity more = more();
		more.feedback(null);
		FeedbackActivity a = next(more, FeedbackActivity.class);
		// Empty content only warns and sends nothing.
		a.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入反馈内容.", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.etEmail)).setText("a@b.cn");
		((TextView) a.findViewById(R.id.et_write_content)).setText("很好用 100%");
		a.findViewById(R.id.tv_submit).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("提交成功,谢谢你的反馈.", ShadowToast.getTextOfLatestToast());
		// A successful submit closes the screen.
		assertTrue(a.isFinishing());
	}
}
