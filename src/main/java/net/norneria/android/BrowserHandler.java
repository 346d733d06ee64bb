package net.norneria.android;

import android.os.Handler;
import android.os.Message;

import net.norneria.android.common.util.StringUtils;
import net.norneria.android.ecom.state.ConnectionState;
import net.norneria.android.web.dialog.PullRefreshWebView;

class BrowserHandler extends Handler {
	final EcomBrowser browser;

	BrowserHandler(EcomBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Only message 0 is handled; it stops the pull-refresh indicator before reloading.
		super.handleMessage(msg);
		// message 0 refreshes the page
		if (msg.what != 0)
			return;
		this.browser.browserView.cancelRefresh();
		// In state 1 the page's recommend list is refreshed by script rather than reloading the
		// whole page.
		if (ConnectionState.currentState() == 1) {
			PullRefreshWebView webView = this.browser.browserView;
			StringBuilder builder = new StringBuilder()
					.append(StringUtils.getJsPrefix())
					.append("mall.refreshRecommend()");
			webView.loadUrlQuietly(builder.toString());
			return;
		}
		this.browser.browserView.reload();
	}
}
