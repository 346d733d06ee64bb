package net.quavavel.android.util;

import android.content.Context;

public class ResourceUtils {

	/**
	 * The host app's resource of that type and name, 0 when it has none.
	 */
	public static int getIdentifier(Context context, String type, String name) {
		// Looks the name up in the host app's package, not in this library's resources.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
