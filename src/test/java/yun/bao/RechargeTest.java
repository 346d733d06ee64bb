package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elririx.android.DownloadService2;
import net.elririx.android.PackageReceiver;
import net.elririx.android.task.install.IntentHelper;
import net.quavavel.android.QuavavelBrowser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import payment.PayServer;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private PayServer pay;
	private AppServer app;

	@Before
	public void startServers() throws Exception {
		// AsyncTask work runs on the calling thread, so one idle() of the main looper finishes a
		// task and delivers its result before the next assert.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 lets each server take a free port. Its url() is known only after start, so the
		// property and API_DOMAIN are set from it before any activity is built.
		pay = PayServer.start(0);
		System.setProperty("quavavel.server", pay.url());
		app = AppServer.start(0);
		Tool.API_DOMAIN = app.url();
	}

	@After
	public void stopServers() {
		pay.stop();
		app.stop();
		// Cleared so a later test never sees the address of a server that has stopped.
		System.clearProperty("quavavel.server");
	}

	/**
	 * Runs every task queued on the main looper, including results that background work posts
	 * back.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RechargeActivity openRecharge() {
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		idle();
		return recharge;
	}

	/** Clicks a top-up button and opens the pay screen it starts. */
	private static WebView payScreen(RechargeActivity recharge, int button) {
		recharge.findViewById(button).performClick();
		idle();
		// This is null when the click started nothing, and the next line then fails with a
		// NullPointerException.
		Intent started = shadowOf(recharge).getNextStartedActivity();
		assertEquals(QuavavelBrowser.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(QuavavelBrowser.class, started).setup().get().findViewById(R.id.quavavel_webview_contentview);
	}

	@Test
	public void theMembersScoreShows() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(app.url() + "/Member.svc/Register").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write("{\"member\":{\"uname\":\"mama\",\"email\":\"m@a.cn\",\"pwd\":\"pwd\"}}".getBytes());
		String registered = new String(c.getInputStream().readAllBytes(), "UTF-8");
		int memberId = new JSONObject(registered).getInt("RegisterResult");
		// The member id must be saved before the screen is built, because setup() runs its
		// creation and the score is read then.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.SETTING_INFO, 0).edit().putInt("memberId", memberId).commit();
		TextView score = openRecharge().findViewById(R.id.tv_score);
		assertEquals("积分:100", score.getText().toString());
	}

	@Test
	public void payScreenShowsTheOrderAndTellsTheOutcome() {
		RechargeActivity recharge = openRecharge();
		WebView web = payScreen(recharge, R.id.pay1);
		Uri cashier = Uri.parse(shadowOf(web).getLastLoadedUrl());
		// Compares only the part before '?', since the order details are checked one query
		// parameter at a time.
		assertEquals(pay.url() + "/pay", cashier.toString().substring(0, cashier.toString().indexOf('?')));
		assertEquals("2", cashier.getQueryParameter("money"));
		assertEquals("200积分", cashier.getQueryParameter("desc"));
		assertEquals("200", cashier.getQueryParameter("tradeno"));
		// The result page is reported straight to the web view client. A quavavel_result of 1 is
		// expected to give the completed toast.
		shadowOf(web).getWebViewClient().onPageStarted(web, pay.url() + "/pay/result?oid=1&quavavel_result=1", null);
		assertEquals("充值完成！请耐心等候充值结果", ShadowToast.getTextOfLatestToast());

		// A second top-up from the same recharge screen. The web view's context is the browser
		// activity that holds it.
		QuavavelBrowser browser = (QuavavelBrowser) payScreen(recharge, R.id.pay4).getContext();
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		assertEquals("取消充值！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyAPaidOrderIsDeliveredAndOnlyOnce() throws Exception {
		WebView web = payScreen(openRecharge(), R.id.pay2);
		// What the web view shows: the cashier page records the order, unpaid; the user pays by SMS.
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		Matcher sms = Pattern.compile("href=\"([^\"]*src=sms[^\"]*)\"").matcher(page);
		assertTrue(sms.find());
		shadowOf(web).getWebViewClient().onPageStarted(web, sms.group(1), null);
		idle();
		// Counted after the SMS link is followed, so only toasts from later openings of the
		// recharge screen are compared.
		int toasts = ShadowToast.shownToastCount();

		openRecharge();
		// The order is still unpaid, so reopening delivers nothing and shows no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());

		pay.markPaid(Uri.parse(sms.group(1)).getQueryParameter("oid"));
		// Once paid, the next opening shows exactly one toast with the order number, channel and
		// amount.
		openRecharge();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		String tips = ShadowToast.getTextOfLatestToast();
		assertTrue(tips, tips.contains("外部订单号:500") && tips.contains("支付通道:sms") && tips.contains("金额:5.0￥"));

		// A third opening adds no toast, so a paid order is told only once.
		openRecharge();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void initFailureIsToldAsMinusTwo() {
		// With the pay server down before the screen opens, setup fails and the network message is
		// shown.
		pay.stop();
		openRecharge();
		assertEquals("没法进行充值,请检查网络或与管理员联系.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInstalledPackageGoesToTheDownloadService() {
		Application context = RuntimeEnvironment.getApplication();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		// Robolectric keeps no data scheme of a manifest receiver's filter, so the system's delivery is played by hand.
		ActivityInfo receiver = context.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo;
		assertEquals(PackageReceiver.class.getName(), receiver.name);
		// Called directly because the data-scheme filter is not matched here, as the comment above
		// explains.
		new PackageReceiver().onReceive(context, added);
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(DownloadService2.class.getName(), started.getComponent().getClassName());
		assertEquals("com.example.game", started.getStringExtra(IntentHelper.EXTRA_PACKAGE));
	}
}
