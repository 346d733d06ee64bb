package net.quavavel.android.sms;

import org.json.JSONObject;

/**
 * One SMS filter rule from the server's config, kept as sent: nothing on this side reads its fields.
 */
public class SmsFilter {
	JSONObject rule;

	public boolean parseJson(JSONObject json) {
		rule = json;
		// The rule is stored even when null. The result says whether one was given.
		return json != null;
	}

	public JSONObject toJson() {
		return rule;
	}
}
