package net.norneria.android.web.dialog;

import android.content.Context;
import android.webkit.WebView;

/** A web view with no screen of its own, for pages loaded in the background. */
public class EcomWebView extends WebView {

	public EcomWebView(Context context, WebViewSettings settings) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(settings.webClient);
	}
}
