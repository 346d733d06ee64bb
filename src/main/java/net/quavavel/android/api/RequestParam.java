package net.quavavel.android.api;

import org.apache.http.message.BasicNameValuePair;

/**
 * One request field; its value may be null.
 */
public class RequestParam extends BasicNameValuePair {

	public RequestParam(String name, String value) {
		// The name must not be null, because BasicNameValuePair rejects it.
		super(name, value);
	}
}
