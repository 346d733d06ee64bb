package net.elririx.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by PackageReceiver when a package is installed, with its name (IntentHelper.EXTRA_PACKAGE).
 * The downloads it would finish belong to the offers wall, which is not rebuilt, so it has nothing
 * to do for that package and stops.
 */
public class DownloadService2 extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
