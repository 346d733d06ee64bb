package net.norneria.android.ecom;

import android.content.Context;

import net.norneria.android.ecom.floatwindow.FloatWindowManager;
import net.norneria.android.ecom.launch.OpenUrlTask;
import net.norneria.android.ecom.launch.StartBrowserTask;

/**
 * The app's way into the shopping SDK: the floating shopping icon and the shopping browser.
 */
public class EcManager {

	public static void startFloatWindowService(Context context) {
		FloatWindowManager.startFloatService(context);
	}

	public static void stopFloatWindowService(Context context) {
		FloatWindowManager.stopFloatService(context);
	}

	/** Opens the browser on the mall's home page. */
	public static void showEcomView(Context context) {
		new StartBrowserTask(context).execute("home");
	}

	public static void showWebView(Context context, String url) {
		new OpenUrlTask(context).execute(url);
	}
}
