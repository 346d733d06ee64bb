package net.elririx.android.cache;

import org.json.JSONObject;

/**
 * A server response parsed by a ResponseReader, kept in a CacheEntry in its JSON form.
 */
public interface ResponseParser {
	JSONObject toJson();
}
