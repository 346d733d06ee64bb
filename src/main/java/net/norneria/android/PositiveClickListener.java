package net.norneria.android;

import android.content.DialogInterface;

import net.norneria.android.common.ui.ShortcutHelper;
import net.norneria.android.data.prefs.DeviceInfo;
import net.norneria.android.ecom.state.ConnectionState;
import net.norneria.android.ui.toast.ToastHelper;

class PositiveClickListener implements DialogInterface.OnClickListener {
	final EcomBrowser browser;

	PositiveClickListener(EcomBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// The state is saved as "1" after adding the shortcut, so the prompt is not shown
			// again; the count is lowered before closing, the same as the back path.
			ShortcutHelper.addShortcut(this.browser);
			new ToastHelper(this.browser).show("添加成功，去看看吧", 1000);
			DeviceInfo.setShortcutState(this.browser, "1");
			ConnectionState.decrement();
			this.browser.closeBrowser();
			return;
		} catch (Throwable t) {
		}
	}
}
