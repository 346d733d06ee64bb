// Stand-in for the shopping SDK's report sender, which talks to its maker's stats server: it sends
// the report that PayloadBuilder made, an address on the mall's server here, with a plain GET.
package net.norneria.android.browser.launch;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BrowserLauncher {

	public static void launch(Context context, String payload) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(payload).openConnection();
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
		}
	}
}
