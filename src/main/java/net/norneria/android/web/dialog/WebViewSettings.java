package net.norneria.android.web.dialog;

import net.norneria.android.ui.web.WebClient;

/** How an EcomWebView is set up. */
public class WebViewSettings {
	/**
	 * Package-private so the dialog's classes read these fields directly. Unset fields stay 0 or
	 * null.
	 */
	int mode;
	WebClient webClient;
	WebActions actions;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setWebClient(WebClient webClient) {
		this.webClient = webClient;
	}

	public void setActions(WebActions actions) {
		this.actions = actions;
	}
}
