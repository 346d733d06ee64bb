package net.norneria.android.web.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import net.norneria.android.common.ui.DensityHelper;
import net.norneria.android.ecom.pullrefresh.PullRefreshHeader;
import net.norneria.android.ui.web.WebClient;
import net.norneria.android.web.browser.UrlLoadListener;
import net.norneria.android.web.view.dialog.BrowserViewClient;

/**
 * The browser's web view with a load progress bar and a header that a pull down from the top of
 * the page shows; letting go past the header's height asks for a refresh.
 */
public class PullRefreshWebView {

	/**
	 * Called once when a pull is let go past pullDistance. Pulls stay blocked until cancelRefresh
	 * is called.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Called each time load progress reaches 100, with the view's address at that moment.
	 */
	public interface OnWebPageListener {
		void onPageLoaded(String url);
	}

	private final LinearLayout container;
	private final PullRefreshHeader header;
	private final ProgressBar progressBar;
	private final WebView webView;
	private final WebClient webClient;
	private final UrlLoadListener urlListener;
	private final int pullDistance;
	private OnRefreshListener refreshListener;
	private OnWebPageListener pageListener;
	/**
	 * downY is where the current touch went down. armed is true while the pull is past
	 * pullDistance. refreshing blocks new pulls until cancelRefresh.
	 */
	private float downY;
	private boolean armed;
	private boolean refreshing;

	public PullRefreshWebView(Context context, WebClient webClient, int flags, UrlLoadListener urlListener,
			int pageStyle, int pageOptions, int pageMode) {
		this.webClient = webClient;
		this.urlListener = urlListener;
		DensityHelper dh = DensityHelper.getInstance(context);
		// 60 dp in pixels, e.g. 120 px at a density of 2. A pull must go further than this to arm
		// a refresh.
		pullDistance = dh.dpToPx(60);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		header = new PullRefreshHeader(context, pageStyle, "松开刷新", "下拉刷新", "正在刷新…");
		header.setVisibility(View.GONE);
		container.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setVisibility(View.GONE);
		container.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dh.dpToPx(3)));
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The bar stays shown until progress reaches 100, whatever loadUrl or postUrl set.
				setProgressBarLoading(progress < 100);
				if (progress == 100 && pageListener != null)
					pageListener.onPageLoaded(view.getUrl());
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onPull(event);
			}
		});
		container.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns true only while pulling down or when an armed pull is released, so the web view
	 * doesn't also scroll. It ignores touches while refreshing or once the page is scrolled.
	 */
	private boolean onPull(MotionEvent event) {
		if (refreshing || webView.getScrollY() > 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// A move at or above the down point goes to the page.
			if (event.getY() <= downY)
				return false;
			// The header is reset only when it first appears in a pull.
			if (header.getVisibility() != View.VISIBLE) {
				header.reset();
				header.setVisibility(View.VISIBLE);
			}
			boolean ready = event.getY() - downY > pullDistance;
			// The header changes state only when the pull crosses the threshold, not on every
			// move.
			if (ready != armed) {
				armed = ready;
				if (ready)
					header.releaseToRefresh();
				else
					header.pullToRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A release short of the threshold hides the header again.
			if (!armed) {
				cancelRefresh();
				return false;
			}
			refreshing = true;
			header.refreshing();
			if (refreshListener != null)
				refreshListener.onRefresh();
			return true;
		}
		return false;
	}

	public void setYoumiWebViewClient(BrowserViewClient viewClient) {
		webClient.setViewClient(viewClient);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnWebPageListener(OnWebPageListener listener) {
		pageListener = listener;
	}

	public View getCurrentView() {
		return container;
	}

	public void loadUrl(String url) {
		// The bar shows before the load starts, and the listener is told after.
		setProgressBarLoading(true);
		webView.loadUrl(url);
		urlListener.onUrlLoaded(url);
	}

	public void postUrl(String url, byte[] postData) {
		setProgressBarLoading(true);
		webView.postUrl(url, postData);
		urlListener.onUrlLoaded(url);
	}

	/** Loads without the progress bar or telling the listener, as for a script. */
	public void loadUrlQuietly(String url) {
		webView.loadUrl(url);
	}

	public void clearHistory() {
		webView.clearHistory();
	}

	public void reload() {
		webView.reload();
	}

	public void setProgressBarLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Must be called when a refresh is done. Otherwise onPull keeps ignoring every pull.
	 */
	public void cancelRefresh() {
		refreshing = false;
		armed = false;
		header.setVisibility(View.GONE);
	}
}
