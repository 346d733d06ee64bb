// Stand-in for the shopping SDK's report sender, which talks to its maker's stats server: it sends
// nothing.
package net.norneria.android.browser.launch;

import android.content.Context;

public class BrowserLauncher {

	public static void launch(Context context, String payload) {
	}
}
