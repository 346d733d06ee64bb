package net.norneria.android;

import net.norneria.android.web.dialog.PullRefreshWebView;

/** Hands a pull-to-refresh on to the browser's handler as message 0. */
class RefreshListener implements PullRefreshWebView.OnRefreshListener {
	final EcomBrowser browser;

	RefreshListener(EcomBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onRefresh() {
		this.browser.handler.sendEmptyMessage(0);
	}
}
