package net.elririx.android.device.info;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * The phone's IMEI, or "" where the system does not give it to apps.
	 */
	public String getImei() {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}
}
