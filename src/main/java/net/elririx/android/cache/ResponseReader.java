package net.elririx.android.cache;

import org.json.JSONObject;

/**
 * Reads a cached response back into a ResponseParser (the one held so far is passed in).
 */
public interface ResponseReader {
	ResponseParser read(JSONObject json, ResponseParser current);
}
