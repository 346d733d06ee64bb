package net.elririx.android.common.env;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimState {

	public static boolean isReady(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
