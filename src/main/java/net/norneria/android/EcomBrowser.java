package net.norneria.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import net.norneria.android.common.log.ErrorLogger;
import net.norneria.android.common.util.StringUtils;
import net.norneria.android.common.ui.DensityHelper;
import net.norneria.android.data.prefs.DeviceInfo;
import net.norneria.android.ecom.EcManager;
import net.norneria.android.ecom.state.ConnectionState;
import net.norneria.android.ecom.state.Links;
import net.norneria.android.ecom.state.Settings;
import net.norneria.android.ecom.ui.view.LoadingView;
import net.norneria.android.ecom.ui.view.NavClickListener;
import net.norneria.android.ecom.ui.view.NavigationHandler;
import net.norneria.android.ecom.ui.view.TitleBar;
import net.norneria.android.ecom.ui.view.TitleBarListener;
import net.norneria.android.ui.web.WebClient;
import net.norneria.android.web.browser.BrowserParams;
import net.norneria.android.web.browser.UrlLoadListener;
import net.norneria.android.web.view.dialog.BrowserViewClient;
import net.norneria.android.web.dialog.PullRefreshWebView;
import net.norneria.android.web.dialog.WebActions;
import net.norneria.android.widget.CloseButton;

import org.apache.http.util.EncodingUtils;

/**
 * A full-screen browser whose bars, close button and first request are all driven by flags and
 * fields of the BrowserParams passed in the intent.
 */
public final class EcomBrowser extends Activity implements View.OnClickListener,
		UrlLoadListener, WebActions, BrowserViewClient, NavigationHandler,
		TitleBarListener {
	private static Boolean sDefaultFlag = Boolean.valueOf(false);
	protected PullRefreshWebView browserView;
	protected CloseButton closeButton;
	Handler handler = new BrowserHandler(this);
	LoadingView loadingView;
	private WebClient webClient;
	protected BrowserParams targetItem;
	private RelativeLayout rootLayout;
	private TitleBar topBar;
	private NavClickListener toolbar;

	/**
	 * With no target item the activity opens the ecom view and finishes, but onCreate keeps going,
	 * so the later steps meet a null item and end in their catch blocks.
	 */
	private void loadTargetItem() {
		try {
			// intent extra key of the serialized target item
			this.targetItem = ((BrowserParams) getIntent()
					.getSerializableExtra("aca5522945c72310f9f22b333c68f2b3"));
			if (this.targetItem == null) {
				ErrorLogger.log("============>>mBrowserTargetItem为空");
				EcManager.showEcomView(this);
				finish();
			}
		} catch (Throwable t) {
		}
	}

	private void loadInitialUrl() {
		// Post data is used only together with request method 2; a null body falls back to a plain
		// load of the same URL.
		String postData = this.targetItem.getPostData();
		// request method 2 posts the data, everything else is a plain load
		if ((this.targetItem.getRequestMethod() == 2) && (postData != null))
			this.browserView.postUrl(this.targetItem.getUrl(),
					EncodingUtils.getBytes(postData, "BASE64"));
		else
			this.browserView.loadUrl(this.targetItem.getUrl());
	}

	private void addTopBar() {
		// Flag 0x10 turns on the top bar; it gets id 6, which the loading view and web view use to
		// sit below it.
		if ((0x10 & this.targetItem.getFlags()) == 0)
			return;
		try {
			DensityHelper densityHelper = DensityHelper.getInstance(this);
			int barHeight = densityHelper.dpToPx(48);
			this.topBar = new TitleBar(this, this);
			this.topBar.setId(6);
			this.topBar.bringToFront();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
			// The bar is pinned to the parent's top, at 48dp high.
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.height = barHeight;
			this.rootLayout.addView(this.topBar, params);
			return;
		} catch (Throwable t) {
		}
	}

	private void addLoadingView() {
		try {
			// Flag 0x20 turns on the loading view, which fills the same area as the web view and
			// carries the item's loading message.
			if ((0x20 & this.targetItem.getFlags()) == 0)
				return;
			this.loadingView = new LoadingView(this);
			this.loadingView.setMessage(this.targetItem.getLoadingMessage());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if ((0x10 & this.targetItem.getFlags()) != 0)
				params.addRule(RelativeLayout.BELOW, 6);
			// Flag 0x8 places the view above id 4; the same two rules are repeated in
			// createWebView so both views keep one frame.
			if ((0x8 & this.targetItem.getFlags()) != 0)
				params.addRule(RelativeLayout.ABOVE, 4);
			this.rootLayout.addView(this.loadingView.getView(), params);
			return;
		} catch (Throwable t) {
		}
	}

	private void addToolbar() {
		try {
			// Flag 0x8 turns on the bottom toolbar, id 4, which the loading view and web view sit
			// above.
			if ((0x8 & this.targetItem.getFlags()) == 0)
				return;
			this.toolbar = new NavClickListener(this, this);
			this.toolbar.getContainer().setId(4);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.rootLayout.addView(this.toolbar.getContainer(), params);
		} catch (Throwable t) {
		}
	}

	private void createWebView() {
		try {
			this.webClient = new WebClient(this, this, this.targetItem);
			this.browserView = new PullRefreshWebView(this, this.webClient,
					this.targetItem.getFlags(), this,
					this.targetItem.getPageStyle(),
					this.targetItem.getPageOptions(),
					this.targetItem.getPageMode());
			this.browserView.setYoumiWebViewClient(this);
			this.browserView
					.setOnRefreshListener(new RefreshListener(this));
			this.browserView.setOnWebPageListener(new WebPageListener(this));
			// Id 3 is given to the web view inside the root layout.
			this.browserView.getCurrentView().setId(3);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if ((0x10 & this.targetItem.getFlags()) != 0)
				params.addRule(RelativeLayout.BELOW, 6);
			if ((0x8 & this.targetItem.getFlags()) != 0)
				params.addRule(RelativeLayout.ABOVE, 4);
			// The web view is added after the bars so it is stacked above the loading view.
			this.rootLayout.addView(this.browserView.getCurrentView(),
					params);
			return;
		} catch (Throwable t) {
		}
	}

	/**
	 * Added as content over the root layout after setContentView, so it floats above every other
	 * view.
	 */
	private void addCloseButton() {
		try {
			this.closeButton = new CloseButton(this);
			this.closeButton.setOnClickListener(this);
			DensityHelper densityHelper = DensityHelper.getInstance(this);
			int width = densityHelper.dpToPx(34);
			int height = densityHelper.dpToPx(34);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					width, height);
			// the position picks the corner of the close button
			if (this.targetItem != null) {
				// Positions 1 to 4 choose the top-left, bottom-left, top-right and bottom-right
				// corners; any other value hides the button, and a null item leaves the default
				// gravity.
				switch (this.targetItem.getCloseButtonPosition()) {
				case 1:
					params.gravity = Gravity.TOP | Gravity.LEFT;
					break;
				case 2:
					params.gravity = Gravity.BOTTOM | Gravity.LEFT;
					break;
				case 3:
					params.gravity = Gravity.TOP | Gravity.RIGHT;
					break;
				case 4:
					params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
					break;
				default:
					this.closeButton.setVisibility(View.GONE);
					break;
				}
			}
			addContentView(this.closeButton, params);
			this.closeButton.bringToFront();
		} catch (Throwable t) {
		}
	}

	public final void closeBrowser() {
		try {
			this.browserView.setProgressBarLoading(false);
			finish();
			return;
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		try {
			// Flag 0x40 lets a load error hide the toolbar container; with no toolbar nothing
			// happens.
			if ((0x40 & this.targetItem.getFlags()) == 0)
				return;
			if (this.toolbar == null)
				return;

			this.toolbar.getContainer().setVisibility(View.GONE);
			return;
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public final void onUrlLoaded(String url) {
	}

	@Override
	public final boolean postUrl(String url, byte[] postData) {
		try {
			if ((url == null) || (this.browserView == null))
				return false;
			this.browserView.postUrl(url, postData);
			return true;
		} catch (Throwable t) {
		}
		return false;
	}

	@Override
	public final boolean closeWindow() {
		try {
			ConnectionState.decrement();
			finish();
			return true;
		} catch (Throwable t) {
		}
		return false;
	}

	@Override
	public final boolean loadUrl(String url) {
		try {
			if ((url == null) || (this.browserView == null))
				return false;
			this.browserView.loadUrl(url);
			return true;
		} catch (Throwable t) {
		}
		return false;
	}

	@Override
	public final boolean clearHistory() {
		try {
			if (this.browserView != null) {
				this.browserView.clearHistory();
				return true;
			}
		} catch (Throwable t) {
		}
		return false;
	}

	@Override
	public final void onShopClick() {
		try {
			if (!StringUtils.isEmpty(Settings.AccountInfo.getShopUrl())) {
				this.browserView.setProgressBarLoading(false);
				EcManager.showWebView(this, Settings.AccountInfo.getShopUrl());
			}
			return;
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onBackClick() {
		try {
			this.browserView.setProgressBarLoading(false);
			// Each browser counts itself in ConnectionState on create and takes itself out when it
			// closes through back or a close button, so the count tracks open browsers.
			ConnectionState.decrement();
			finish();
			return;
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onHomeClick() {
		try {
			this.browserView.setProgressBarLoading(false);
			this.browserView.loadUrlQuietly(Links.homePage);
			this.browserView.clearHistory();
			return;
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onCartClick() {
		try {
			this.browserView.setProgressBarLoading(false);
			this.browserView
					.loadUrl("http://h5.m.taobao.com/awp/base/cart.htm#!/awp/base/cart.htm");
			this.browserView.clearHistory();
			return;
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onClick(View view) {
		try {
			this.browserView.setProgressBarLoading(false);
			ConnectionState.decrement();
			finish();
			return;
		} catch (Throwable t) {
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			loadTargetItem();
			// Order matters: bars are created before the web view so their ids exist for its
			// layout rules, and the close button needs the content view already set.
			this.rootLayout = new RelativeLayout(this);
			this.rootLayout.setBackgroundColor(Color.WHITE);
			addTopBar();
			addLoadingView();
			addToolbar();
			createWebView();
			setContentView(this.rootLayout);
			addCloseButton();
			loadInitialUrl();
			// The count goes up only once every step above has run without throwing.
			ConnectionState.increment();
			return;
		} catch (Throwable t) {
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				this.browserView.setProgressBarLoading(false);
				// Only the last open browser asks about a desktop shortcut, and only while the
				// stored state is not "1".
				if (ConnectionState.getCounter() == 1) {
					String shortcutState = DeviceInfo.getShortcutState(this);
					if (StringUtils.isEmpty(shortcutState))
						DeviceInfo.setShortcutState(this, "0");
					// When the stored state is empty it is saved as "0", but shortcutState keeps the value
					// read before, so an empty string still reaches this check and shows the
					// dialog.
					if (!shortcutState.equals("1")) {
						try {
							new AlertDialog.Builder(this)
									.setIcon(
											android.R.drawable.ic_dialog_info)
									.setTitle("把我放到桌面，方便浏览哦")
									.setPositiveButton(
											"试一下",
											new PositiveClickListener(
													this))
									.setNeutralButton(
											"不用了",
											new NeutralClickListener(
													this)).create().show();
							// the dialog's buttons close the browser
							return true;
						} catch (Throwable t2) {
							ErrorLogger.logThrowable(t2);
						}
					} else {
						// The last browser takes itself out of the count before the default back
						// handling finishes it.
						ConnectionState.decrement();
						return super.onKeyDown(keyCode, event);
					}
				} else {
					// For any browser other than the last, the state is applied and then the count
					// is lowered.
					ConnectionState.applyState();
					ConnectionState.decrement();
				}
			} catch (Throwable t) {
			}
		}

		return super.onKeyDown(keyCode, event);

	}
}
