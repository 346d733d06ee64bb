package net.norneria.android.web.view.dialog;

import android.graphics.Bitmap;
import android.webkit.WebView;

/** Told of the browser's page loads. */
public interface BrowserViewClient {
	/**
	 * Parameters match the platform WebViewClient callbacks of the same names.
	 */
	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	void onPageFinished(WebView view, String url);

	void onPageStarted(WebView view, String url, Bitmap favicon);
}
