package net.norneria.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.List;

import net.norneria.android.data.prefs.DeviceInfo;
import net.norneria.android.ecom.EcManager;
import net.norneria.android.ecom.floatwindow.FloatView;
import net.norneria.android.ecom.floatwindow.FloatWindowManager;
import net.norneria.android.ecom.model.ResponseData;
import net.norneria.android.ecom.state.ConnectionState;
import net.norneria.android.ecom.state.Links;
import net.norneria.android.ecom.state.Settings;
import net.norneria.android.ecom.ui.view.TitleBar;
import net.norneria.android.web.browser.BrowserParams;
import net.norneria.android.web.dialog.EcomWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.AppServer;

/**
 * Every WebView built in these tests gets PostingWebView as its shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EcomTest.PostingWebView.class)
public class EcomTest {
	private static final String KEY = "aca5522945c72310f9f22b333c68f2b3";

	/**
	 * Robolectric's web view keeps only GETs; this one also keeps what it was asked to post, and
	 * which web view loaded last.
	 */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static, so it keeps the last loader across tests; read it only right after the load
		 * being checked.
		 */
		static WebView lastLoader;
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void loadUrl(String url) {
			super.loadUrl(url);
			// realView is the WebView this shadow belongs to.
			lastLoader = (WebView) realView;
		}

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data;
		}
	}

	/** Params as the mall would hand them over for a post with title bar and loading view. */
	static class PostParams extends BrowserParams {
		private final String data;

		PostParams(String url, String data) {
			super(12, 32);
			setUrl(url);
			setFlags(0x30);
			this.data = data;
		}

		@Override
		public String getPostData() {
			return data;
		}

		/**
		 * With method 2 the browser posts getPostData when it is non-null; with null data it loads
		 * the URL instead.
		 */
		@Override
		public int getRequestMethod() {
			return 2;
		}

		@Override
		public int getCloseButtonPosition() {
			return 3;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// AsyncTasks then run inline on the calling thread, so their results are in place before
		// the next assert.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The ConnectionState counter is static and outlives each test; drain it to zero before
		// applying the state.
		while (ConnectionState.getCounter() > 0)
			ConnectionState.decrement();
		ConnectionState.applyState();
	}

	private EcomBrowser open(BrowserParams params) {
		// The params travel as a serializable extra under KEY, the same key nextBrowserParams
		// reads back.
		return Robolectric.buildActivity(EcomBrowser.class, new Intent(app, EcomBrowser.class).putExtra(KEY, params)).setup().get();
	}

	private static WebView webView(EcomBrowser browser) {
		// Child 2 of the browser's current view is taken as the web view; reordering that layout
		// breaks every test here.
		return (WebView) ((ViewGroup) browser.browserView.getCurrentView()).getChildAt(2);
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private BrowserParams nextBrowserParams() {
		// Pops one started activity per call; asserting the class first gives a clear failure
		// instead of a bad cast.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(EcomBrowser.class.getName(), intent.getComponent().getClassName());
		return (BrowserParams) intent.getSerializableExtra(KEY);
	}

	@Test
	public void floatingIconShowsWithTheServiceSnapsToAnEdgeOpensTheMallAndGoes() {
		EcManager.startFloatWindowService(app);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(FloatWindowService.class, service).create().startCommand(0, 1);
		assertTrue(PostingWebView.lastLoader instanceof EcomWebView); // the mall's quiet page, in the background
		assertEquals(Links.server + "/mall/views/slient.html?v=2", shadowOf(PostingWebView.lastLoader).getLastLoadedUrl());
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
		List<View> views = windows.getViews();
		assertTrue(FloatWindowManager.isShowing());
		FloatView icon = (FloatView) views.get(0);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getLayoutParams();
		int screenWidth = app.getResources().getDisplayMetrics().widthPixels;

		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, screenWidth - 20, 100);
		touch(icon, MotionEvent.ACTION_UP, screenWidth - 20, 100);
		// Released right of the middle, the icon snaps flush right.
		assertEquals(screenWidth - 50, at.x); // the 50dp drag icon against the right edge (mdpi)
		touch(icon, MotionEvent.ACTION_DOWN, 30, 30);
		touch(icon, MotionEvent.ACTION_MOVE, 20, 100);
		touch(icon, MotionEvent.ACTION_UP, 20, 100);
		// Released on the left half, it snaps to x = 0; neither drag opened anything.
		assertEquals(0, at.x);
		assertNull(shadowOf(app).getNextStartedActivity());

		// A down and up with no move in between counts as a tap and opens the home page.
		touch(icon, MotionEvent.ACTION_DOWN, 30, 30);
		touch(icon, MotionEvent.ACTION_UP, 30, 30);
		assertEquals(Links.homePage, nextBrowserParams().getUrl());

		EcManager.stopFloatWindowService(app);
		assertFalse(FloatWindowManager.isShowing());
		// Stopping the service removes every view it added to the window manager.
		assertTrue(windows.getViews().isEmpty());
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aResponseWithoutItemsStillParses() {
		ResponseData data = new ResponseData();
		// The JSON has no items at all, and parse must still return true.
		assertTrue(data.parse("{\"c\":0,\"html\":\"<p>\",\"rsd\":\"r1\"}"));
		assertEquals("r1", data.getRsd());
	}

	@Test
	public void showEcomViewOpensTheHomePageAndTheShopButtonItsShop() {
		EcManager.showEcomView(app);
		EcomBrowser browser = open(nextBrowserParams());
		assertEquals(1, ConnectionState.currentState());
		assertEquals(Links.homePage, shadowOf(webView(browser)).getLastLoadedUrl());

		browser.onShopClick();
		assertEquals(Settings.AccountInfo.getShopUrl(), nextBrowserParams().getUrl());
	}

	@Test
	public void requestMethod2PostsThePostDataElseTheUrlIsLoaded() {
		EcomBrowser browser = open(new PostParams("http://127.0.0.1:8080/mall/buy", "id=7&n=2"));
		PostingWebView web = Shadow.extract(webView(browser));
		assertEquals("http://127.0.0.1:8080/mall/buy", web.postedUrl);
		// The data is ASCII, so the platform default charset of getBytes gives the same bytes as
		// the app.
		assertArrayEquals("id=7&n=2".getBytes(), web.postedData);
		assertNull(web.getLastLoadedUrl());
		assertTrue(browser.findViewById(6) instanceof TitleBar);
		browser.closeButton.performClick();
		assertTrue(browser.isFinishing());

		// Same URL, but null post data: the page is loaded, not posted.
		web = Shadow.extract(webView(open(new PostParams("http://127.0.0.1:8080/mall/buy", null))));
		assertNull(web.postedUrl);
		assertEquals("http://127.0.0.1:8080/mall/buy", web.getLastLoadedUrl());
	}

	private static String report(AppServer server, int n) throws InterruptedException {
		// Polls up to 250 × 20 ms = 5 s for report n; if it never comes, get(n) throws.
		for (int i = 0; i < 250 && server.reports().size() <= n; i++)
			Thread.sleep(20);
		return server.reports().get(n);
	}

	@Test
	public void toolbarShopAndCloseSendTheirReportsAndNavigate() throws Exception {
		AppServer server = AppServer.start(0);
		String mall = Links.server;
		// Links.server is static; the finally block puts it back so later tests reach the usual
		// server.
		Links.server = server.url();
		try {
			BrowserParams params = new BrowserParams(12, 32);
			params.setFlags(0x8);
			EcomBrowser browser = open(params);
			ViewGroup toolbar = browser.findViewById(4);
			RelativeLayout.LayoutParams web = (RelativeLayout.LayoutParams) browser.browserView.getCurrentView().getLayoutParams();
			// The web view is laid out above the toolbar, view id 4.
			assertEquals(4, web.getRule(RelativeLayout.ABOVE));

			toolbar.getChildAt(0).performClick();
			assertEquals(Settings.AccountInfo.getShopUrl(), nextBrowserParams().getUrl());
			assertEquals("code=35&deviceId=&appId=&shopId=&extra=", report(server, 0));
			toolbar.getChildAt(1).performClick();
			assertTrue(browser.isFinishing());
			// Closing hides the toolbar as well as finishing the browser.
			assertEquals(View.GONE, toolbar.getVisibility());
			assertEquals("code=36&deviceId=&appId=&shopId=&extra=", report(server, 1));
		} finally {
			Links.server = mall;
			server.stop();
		}
	}

	private AlertDialog backOnLastBrowser() {
		EcomBrowser browser = open(new BrowserParams(12, 32));
		// true means back was consumed: the shortcut dialog shows instead of the browser just
		// closing.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("把我放到桌面，方便浏览哦", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void lastBackOffersTheShortcutOnceEitherAnswerClosesTheBrowser() {
		backOnLastBrowser().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle so the posted toast and shortcut work run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals(EcomBrowser.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
		assertEquals("添加成功，去看看吧", ShadowToast.getTextOfLatestToast());
		assertEquals("1", DeviceInfo.getShortcutState(app));
		assertEquals(0, ConnectionState.getCounter());

		// With the shortcut state now "1", a later last back shows no new dialog; the latest one
		// stays the same.
		AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		open(new BrowserParams(12, 32)).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(asked, ShadowAlertDialog.getLatestDialog());
		assertEquals(0, ConnectionState.getCounter());

		// Back to "0" makes it ask again; the neutral answer also ends with state "1" and one
		// pinned shortcut.
		DeviceInfo.setShortcutState(app, "0");
		backOnLastBrowser().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
		assertEquals("1", DeviceInfo.getShortcutState(app));
		assertEquals(0, ConnectionState.getCounter());
	}

	@Test
	public void pullingThePageDownRefreshesTheMallByScriptOtherPagesByReload() {
		ConnectionState.tag = "天天特价";
		WebView web = webView(open(new BrowserParams(12, 32)));
		// setPaused runs between pulls; across the two pulls the page gets one script refresh and
		// exactly one reload.
		for (int i = 0; i < 2; i++) {
			touch(web, MotionEvent.ACTION_DOWN, 50, 10);
			// A 190 px downward drag starting near the top counts as a pull.
			touch(web, MotionEvent.ACTION_MOVE, 50, 200);
			touch(web, MotionEvent.ACTION_UP, 50, 200);
			shadowOf(Looper.getMainLooper()).idle();
			ConnectionState.setPaused();
		}
		assertEquals("javascript:mall.refreshRecommend()", shadowOf(web).getLastLoadedUrl());
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
