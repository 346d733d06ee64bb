package net.norneria.android;

import android.content.DialogInterface;

import net.norneria.android.data.prefs.DeviceInfo;
import net.norneria.android.ecom.state.ConnectionState;

class NeutralClickListener implements DialogInterface.OnClickListener {
	final EcomBrowser browser;

	NeutralClickListener(EcomBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// Saving "1" stops the shortcut prompt from showing again, and the count is lowered
			// because this browser closes here.
			DeviceInfo.setShortcutState(this.browser, "1");
			ConnectionState.decrement();
			this.browser.closeBrowser();
			return;
		} catch (Throwable t) {
		}
	}
}
