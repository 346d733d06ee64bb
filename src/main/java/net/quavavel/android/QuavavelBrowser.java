package net.quavavel.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import net.elririx.android.web.base.WebViewListener;
import net.quavavel.android.task.NotifySmsTask;
import net.quavavel.android.ui.BaseActivity;
import net.quavavel.android.util.ResourceUtils;

/**
 * The pay screen: the payment server's cashier page for one order. The page ends the payment by
 * loading an address whose parameter quavavel_result is 1 (paid) or 2 (cancelled); an SMS payment also
 * names its source, order and status (src, oid, status), which are reported to the server. The back
 * key cancels. The outcome goes to the PayProcessListener.
 */
public class QuavavelBrowser extends BaseActivity implements WebViewListener {
	/**
	 * Intent extra holding the full cashier address that showPayView builds.
	 */
	static final String EXTRA_URL = "net.quavavel.android.url";

	View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(ResourceUtils.getIdentifier(this, "layout", "quavavel_layout_webview"));
		loadingView = findViewById(ResourceUtils.getIdentifier(this, "id", "quavavel_loading_progress_ly"));
		WebView web = (WebView) findViewById(ResourceUtils.getIdentifier(this, "id", "quavavel_webview_contentview"));
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new QuavavelWebViewClient(this, this, this, 0, null, null, null, 0, null));
		web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		Uri uri = Uri.parse(url);
		// An opaque URI such as mailto: has no query, and getQueryParameter would throw on it.
		String outcome = uri.isHierarchical() ? uri.getQueryParameter("quavavel_result") : null;
		if (outcome == null) {
			// Pages without quavavel_result only switch the loading view: 1 here, 0 in
			// onPageFinished.
			runOnUiThread(new VisibilityRunnable(this, 1));
			return;
		}
		// The SMS report goes out only when src is present. oid and status may be null.
		if (uri.getQueryParameter("src") != null) {
			new NotifySmsTask(getApplicationContext(), uri.getQueryParameter("src"), uri.getQueryParameter("oid"),
					uri.getQueryParameter("status")).executeTask();
		}
		finishWith(Integer.parseInt(outcome));
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		runOnUiThread(new VisibilityRunnable(this, 0));
	}

	@Override
	public void onBackPressed() {
		// The back key counts as cancelled (2).
		finishWith(2);
	}

	/**
	 * finish comes first, so the listener runs with the pay screen already closing.
	 */
	private void finishWith(int operationId) {
		finish();
		QuavaVelSDKManager.reportPay(operationId);
	}
}
