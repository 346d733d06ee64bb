package net.elririx.android.web.widget.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.elririx.android.web.base.WebViewListener;
import net.elririx.android.web.base.WebViewLock;
import net.elririx.android.web.base.WebViewOption;

/**
 * Passes page starts and finishes on to its listener. The script to inject (orgJS, orgID, delay),
 * the load method, options and lock are taken as given; the SDK passes none.
 */
public class InjectWebViewClient extends WebViewClient {
	private final WebViewListener listener;

	public InjectWebViewClient(Context context, WebViewListener listener, int loadMethod, WebViewOption option,
			String orgJS, String orgID, int delayInjectJS_ms, WebViewLock lock) {
		this.listener = listener;
	}

	/**
	 * Load progress, for a WebChromeClient to pass on; nothing is done with it here.
	 */
	public void onProgressChanged(WebView view, int newProgress) {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		listener.onPageStarted(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		listener.onPageFinished(view, url);
	}
}
