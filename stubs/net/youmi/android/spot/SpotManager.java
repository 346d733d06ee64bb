// Stand-in for the Youmi interstitial ad SDK (net.youmi.android.spot), which can't be had: it shows no ad.
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {
	private static final SpotManager INSTANCE = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return INSTANCE;
	}

	public void showSpotAds(Context context) {
	}

	public void unregisterSceenReceiver() {
	}
}
