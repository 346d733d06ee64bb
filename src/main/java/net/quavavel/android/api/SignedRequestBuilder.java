package net.quavavel.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elririx.android.common.http.HttpSender;

import org.apache.http.NameValuePair;

/**
 * Sends the SDK's requests to the payment server as form POSTs to /sdk and gives back the reply's
 * text, null when the exchange fails. The real service (its address and its signing) can't be had:
 * the address is the setting "quavavel.server", default http://127.0.0.1:8090, where the stand-in
 * stubs/payment/PayServer answers.
 */
class SignedRequestBuilder {

	private static String address() {
		// The property is read on every call, so a changed quavavel.server applies from the next
		// request.
		return System.getProperty("quavavel.server", "http://127.0.0.1:8090") + "/sdk";
	}

	private static List<NameValuePair> form(String appId, String appSecret, int cmd, int sdkver, int testMode) {
		// This is a mutable copy. Arrays.asList alone is fixed-size, and the callers add fields to
		// it.
		return new ArrayList<NameValuePair>(Arrays.asList(new RequestParam("appid", appId),
				new RequestParam("appsecret", appSecret), new RequestParam("cmd", Integer.toString(cmd)),
				new RequestParam("sdkver", Integer.toString(sdkver)), new RequestParam("testmode", Integer.toString(testMode))));
	}

	/**
	 * Init: the device's fields go as they are.
	 */
	static String deviceCmd(Context context, String appId, String appSecret, int cmd, String extra, RequestParam[] params, int sdkver, int testMode) {
		List<NameValuePair> form = form(appId, appSecret, cmd, sdkver, testMode);
		form.add(new RequestParam("extra", extra));
		// params follow extra, in the order given.
		form.addAll(Arrays.asList(params));
		return HttpSender.post(context, address(), form);
	}

	/**
	 * A command of a signed-in user: its fields go as JSON in "p".
	 */
	static String cmd(Context context, String appId, String appSecret, int uid, String session, int sdkver, int cmd, String gameParam, int testMode) {
		List<NameValuePair> form = form(appId, appSecret, cmd, sdkver, testMode);
		form.add(new RequestParam("uid", Integer.toString(uid)));
		// The common fields come first, then the user's. Every value is sent as text.
		form.add(new RequestParam("session", session));
		form.add(new RequestParam("p", gameParam));
		return HttpSender.post(context, address(), form);
	}
}
