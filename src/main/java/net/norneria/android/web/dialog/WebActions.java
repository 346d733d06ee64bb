package net.norneria.android.web.dialog;

/** What a page's owner lets be done to its web view. */
public interface WebActions {
	boolean loadUrl(String url);

	/**
	 * postData is the body sent with the POST to url.
	 */
	boolean postUrl(String url, byte[] postData);

	boolean clearHistory();
}
