package net.norneria.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.norneria.android.ecom.floatwindow.FloatWindowManager;
import net.norneria.android.ecom.webview.WebViewController;

/** Keeps the floating shopping icon on screen while it runs. */
public class FloatWindowService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// the mall's quiet page, in a background web view that outlives the caller
		new WebViewController(getApplicationContext()).loadHome();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FloatWindowManager.showFloatView(this);
		return START_NOT_STICKY;
	}
}
