/*
 * Web view client for the browser screen. It passes every constructor argument straight to
 * InjectWebViewClient and keeps a reference to the owning QuavavelBrowser.
 */
package net.quavavel.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import net.elririx.android.web.base.WebViewListener;
import net.elririx.android.web.base.WebViewLock;
import net.elririx.android.web.base.WebViewOption;
import net.elririx.android.web.widget.client.InjectWebViewClient;

class QuavavelWebViewClient extends InjectWebViewClient {

	final QuavavelBrowser browser;
	public QuavavelWebViewClient(QuavavelBrowser browser,Context context, WebViewListener listener,
			int loadMethod, WebViewOption initWebviewOption, String orgJS,
			String orgID, int delayInjectJS_ms, WebViewLock lock) {
		super(context, listener, loadMethod, initWebviewOption, orgJS, orgID,
				delayInjectJS_ms, lock);
		this.browser=browser;
	}

	
	/**
	 * This override and the two page callbacks below only call the superclass, so progress,
	 * page-start and page-finish events behave exactly as in InjectWebViewClient.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
	  @Override
	  public void onPageFinished(WebView view, String url) {
		  super.onPageFinished(view, url);
	  }
	  @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	    }


}
