package net.elririx.android.common.util;

import android.text.TextUtils;

public class SchemeUtil {

	public static boolean isEmpty(String value) {
		return TextUtils.isEmpty(value);
	}

	/**
	 * The value trimmed, or null when nothing is left.
	 */
	public static String normalize(String value) {
		String trimmed = value == null ? "" : value.trim();
		return trimmed.length() == 0 ? null : trimmed;
	}
}
