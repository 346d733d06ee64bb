package net.elririx.android.report.content;

import android.content.Context;

import org.json.JSONObject;

public class ReportBuilder {

	/**
	 * The report's text: its type, the reporting app and the '|'-joined entries.
	 */
	public static String build(Context context, int type, String entries) throws Exception {
		return new JSONObject().put("type", type).put("pn", context.getPackageName()).put("urls", entries).toString();
	}
}
