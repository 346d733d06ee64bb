package net.norneria.android.bridge.callback;

import net.norneria.android.web.dialog.EcomWebView;

/** Holds the background web view so that it lives on after its creator. */
public class WebManager {
	private static final WebManager instance = new WebManager();
	private EcomWebView webView;

	public static WebManager getInstance() {
		return instance;
	}

	public void register(EcomWebView webView) {
		this.webView = webView;
	}
}
