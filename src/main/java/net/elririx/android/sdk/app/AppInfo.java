package net.elririx.android.sdk.app;

import android.content.Context;
import android.content.pm.PackageManager;

import net.quavavel.android.GameParamInfo;

/**
 * The host app's version, and the app id and secret it gave the payment SDK.
 */
public class AppInfo {

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getAppId(Context context) {
		return GameParamInfo.getInstance(context).getAppId();
	}

	public static String getAppSecret(Context context) {
		return GameParamInfo.getInstance(context).getAppSecret();
	}
}
