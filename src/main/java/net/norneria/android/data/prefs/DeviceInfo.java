package net.norneria.android.data.prefs;

import android.content.Context;

/** What the SDK keeps on this device: whether the home-screen shortcut was offered ("1"). */
public class DeviceInfo {
	private static final String PREFS = "norneria";

	public static String getShortcutState(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("shortcut", "");
	}

	public static void setShortcutState(Context context, String state) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("shortcut", state).commit();
	}
}
