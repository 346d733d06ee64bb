package net.norneria.android.ui.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.norneria.android.web.browser.BrowserParams;
import net.norneria.android.web.dialog.WebActions;
import net.norneria.android.web.view.dialog.BrowserViewClient;

/** Opens a page's links through its owner and tells the owner's view client of each load. */
public class WebClient extends WebViewClient {
	private final WebActions actions;
	private BrowserViewClient viewClient;

	public WebClient(Context context, WebActions actions, BrowserParams params) {
		this.actions = actions;
	}

	public void setViewClient(BrowserViewClient viewClient) {
		this.viewClient = viewClient;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return actions.loadUrl(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (viewClient != null)
			viewClient.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (viewClient != null)
			viewClient.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (viewClient != null)
			viewClient.onReceivedError(view, errorCode, description, failingUrl);
	}
}
