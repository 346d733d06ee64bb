package net.elririx.android.task.install;

import android.content.Intent;

/**
 * Carries an installed package's name to DownloadService2.
 */
public class IntentHelper {
	public static final String EXTRA_PACKAGE = "net.elririx.android.package";

	private final String packageName;

	public IntentHelper(String packageName) {
		this.packageName = packageName;
	}

	public Intent writeTo(Intent intent) {
		return intent.putExtra(EXTRA_PACKAGE, packageName);
	}
}
