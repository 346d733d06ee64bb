// Stand-in for the Youmi offers wall SDK (net.youmi.android.offers), which can't be had: it shows no
// wall and credits nothing.
package net.youmi.android.offers;

import android.app.Activity;
import android.content.Context;

public class OffersManager {
	private static final OffersManager INSTANCE = new OffersManager();

	public static OffersManager getInstance(Context context) {
		return INSTANCE;
	}

	public void setCustomUserId(String userId) {
	}

	public void showOffersWallDialog(Activity activity) {
	}
}
