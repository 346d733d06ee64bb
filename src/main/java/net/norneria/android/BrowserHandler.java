package net.norneria.android;

import android.os.Handler;
import android.os.Message;

import net.norneria.android.common.util.StringUtils;
import net.norneria.android.ecom.state.ConnectionState;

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
			this.browser.browserView.loadUrlQuietly(StringUtils.getJsPrefix()
					+ "mall.refreshRecommend()");
			return;
		}
		this.browser.browserView.reload();
	}
}
