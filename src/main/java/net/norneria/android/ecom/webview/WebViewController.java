/*
 * Owns one EcomWebView aimed at a fixed home page and acts as both its BridgeCallback and its
 * WebActions. The constructor builds BrowserParams with the home URL, hands them with this
 * controller to a WebClient, and registers the web view with the WebManager singleton. The action
 * methods then drive that view, returning false when it or the URL is null or when a call throws.
 */
package net.norneria.android.ecom.webview;

import android.content.Context;

import net.norneria.android.bridge.core.BridgeCallback;
import net.norneria.android.web.browser.BrowserParams;
import net.norneria.android.bridge.core.LoadResult;
import net.norneria.android.bridge.callback.WebManager;
import net.norneria.android.web.dialog.EcomWebView;
import net.norneria.android.web.dialog.WebActions;
import net.norneria.android.web.dialog.WebViewSettings;
import net.norneria.android.ui.web.WebClient;
import net.norneria.android.common.task.TaskDispatcher;
import net.norneria.android.ecom.state.Links;

public class WebViewController implements BridgeCallback, WebActions {
	
	private EcomWebView webView;
	private BrowserParams params;

	public WebViewController(Context context) {
		params = new BrowserParams(12, 32);

		params.setType(1);
		// Links.server is read once here, so loadHome keeps using the server that was set when the
		// controller was built.
		params.setUrl(getHomeUrl());
		
		WebClient webClient = new WebClient(context, this, params);
		WebViewSettings settings = new WebViewSettings();
		settings.setMode(1);
		settings.setWebClient(webClient);

		settings.setActions(this);

		webView = new EcomWebView(context, settings);
		
		WebManager.getInstance().register(webView);
	}
	
	private String getHomeUrl() {
		return Links.server + "/mall/views/slient.html?v=2";
	}

	@Override
	public LoadResult getLoadResult() {
		return null;
	}

	@Override
	public boolean runTask(Runnable task) {
		boolean result = false;
		try {
			// Returns whatever TaskDispatcher reports, or false if it throws.
			result = TaskDispatcher.getInstance().execute(task);
		} catch (Throwable ex) {
		}
		return result;
	}

	@Override
	public boolean postUrl(String url, byte[] data) {
		try {
			if ((this.webView != null) && (url != null)) {
				this.webView.postUrl(url, data);
				return true;
			}
		} catch (Throwable ex) {
		}
		return false;
	}

	@Override
	public boolean cancel() {
		// Cancelling only resets WebViewState and reports success unless that reset throws.
		WebViewState.reset();
		return true;
	}

	@Override
	public boolean loadUrl(String url) {
		try {
			if ((this.webView != null) && (url != null)) {
				this.webView.loadUrl(url);
				return true;
			}
		} catch (Throwable ex) {
		}
		return false;
	}

	@Override
	public boolean clearHistory() {
		try {
			if (this.webView != null) {
				this.webView.clearHistory();
				return true;
			}
		} catch (Throwable ex) {
		}
		return false;
	}
	
	public void loadHome() {
		try {
			this.webView.loadUrl(this.params.getUrl());
		} catch (Throwable ex) {
		}
	}
}
