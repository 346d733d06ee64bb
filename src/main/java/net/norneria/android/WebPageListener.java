package net.norneria.android;

import android.view.View;

import net.norneria.android.web.dialog.PullRefreshWebView;

/** Takes the loading view away once a page has loaded. */
class WebPageListener implements PullRefreshWebView.OnWebPageListener {
	final EcomBrowser browser;

	WebPageListener(EcomBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onPageLoaded(String url) {
		if (this.browser.loadingView != null)
			this.browser.loadingView.getView().setVisibility(View.GONE);
	}
}
