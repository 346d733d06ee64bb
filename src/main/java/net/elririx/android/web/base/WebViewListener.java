package net.elririx.android.web.base;

import android.webkit.WebView;

/**
 * Told by an InjectWebViewClient when a page starts and finishes loading.
 */
public interface WebViewListener {
	void onPageStarted(WebView view, String url);

	void onPageFinished(WebView view, String url);
}
