package net.norneria.android.common.util;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** What a URL starts with to run script in the page. */
	public static String getJsPrefix() {
		return "javascript:";
	}
}
