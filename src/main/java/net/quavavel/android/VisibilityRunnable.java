package net.quavavel.android;

import android.view.View;

class VisibilityRunnable implements Runnable {
	final QuavavelBrowser browser;

	final int show;
	VisibilityRunnable(QuavavelBrowser browser,int show){
		this.browser=browser;
		this.show=show;
	}
	@Override
	public void run() {
		// 0 hides the loading view and any other value shows it; nothing happens
		// if the view is null.
		if(browser.loadingView!=null) browser.loadingView.setVisibility(show==0?View.GONE : View.VISIBLE);
	}
}
