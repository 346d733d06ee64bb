package net.norneria.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static JSONObject toJsonObject(String text) throws JSONException {
		return new JSONObject(text);
	}

	public static int optInt(JSONObject json, String key, int fallback) {
		return json.optInt(key, fallback);
	}

	public static String optString(JSONObject json, String key, String fallback) {
		return json.optString(key, fallback);
	}

	public static JSONArray optJSONArray(JSONObject json, String key, JSONArray fallback) {
		JSONArray array = json.optJSONArray(key);
		return array != null ? array : fallback;
	}
}
