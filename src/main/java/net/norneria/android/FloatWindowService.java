package net.norneria.android;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import net.norneria.android.ecom.floatwindow.FloatWindowManager;

/** Keeps the floating shopping icon on screen while it runs. */
public class FloatWindowService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// since Android 6 the user grants the overlay permission in the system settings
		if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))
			FloatWindowManager.showFloatView(this);
		return START_NOT_STICKY;
	}
}
