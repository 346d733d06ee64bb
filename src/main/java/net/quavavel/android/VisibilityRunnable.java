package net.quavavel.android;

import android.view.View;

class VisibilityRunnable implements Runnable {
	final QuavavelBrowser self;

	final int visibility;
	VisibilityRunnable(QuavavelBrowser self,int visibility){
		this.self=self;
		this.visibility=visibility;
	}
	@Override
	public void run() {
		// A visibility of 0 hides the loading view and any other value shows it; nothing happens
		// if the view is null.
		if(self.loadingView!=null) self.loadingView.setVisibility(visibility==0?View.GONE : View.VISIBLE);
	}
}
