package net.norneria.android.web.browser;

public interface UrlLoadListener {
	void onUrlLoaded(String url);
}
