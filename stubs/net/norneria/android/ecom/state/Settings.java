// Stand-in for the shopping mall's settings, which the SDK's maker hands out from its own server:
// each mall function is a page beside Links.homePage, the shop is one page there too, and no
// account, device, channel or report key is registered.
package net.norneria.android.ecom.state;

import android.content.Context;

public class Settings {

	/** The page of a mall function, e.g. "home". */
	public static String loadKeyFor(Context context, String function) {
		return Links.MALL + function + ".html";
	}

	public static String loadKey() {
		return "";
	}

	public static class AccountInfo {
		public static String getShopUrl() {
			return Links.MALL + "shop.html";
		}

		public static String getUserKey() {
			return "";
		}
	}

	public static class DeviceInfo {
		public static String getDeviceId() {
			return "";
		}

		public static String getAppId() {
			return "";
		}
	}

	public static class ChannelInfo {
		public static String getShopId() {
			return "";
		}
	}
}
