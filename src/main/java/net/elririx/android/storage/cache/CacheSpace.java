package net.elririx.android.storage.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named storage space of the app; each version of it is a space of its own.
 */
public class CacheSpace {
	final SharedPreferences prefs;

	public CacheSpace(Context context, String name, int version) {
		prefs = context.getSharedPreferences(name + "." + version, Context.MODE_PRIVATE);
	}
}
