package net.norneria.android.ecom.webview;

/** State kept for the background page between loads; it keeps none yet. */
class WebViewState {

	static void reset() {
	}
}
