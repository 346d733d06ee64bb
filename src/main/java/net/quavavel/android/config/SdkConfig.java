package net.quavavel.android.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.quavavel.android.sms.SmsFilter;

import org.json.JSONArray;

/**
 * The switches and SMS filters the payment server sends at init, kept in the app's preferences.
 * Account passwords are not saved.
 */
public class SdkConfig {
	/**
	 * Loaded from preferences on the first getInstance. Later calls ignore their context.
	 */
	private static SdkConfig instance;

	private List<SmsFilter> smsFilters = new ArrayList<SmsFilter>();
	private boolean ealEnabled, erpEnabled, eqrEnabled, evpEnabled, evmEnabled, httpsEnabled;
	/**
	 * savePassword has no setter and isn't stored, so it stays false.
	 */
	private boolean savePassword;

	public static SdkConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SdkConfig();
			SharedPreferences prefs = prefs(context);
			// With nothing saved, eal, erp and evm are on, and eqr, evp and https are off.
			instance.ealEnabled = prefs.getBoolean("eal", true);
			instance.erpEnabled = prefs.getBoolean("erp", true);
			instance.eqrEnabled = prefs.getBoolean("eqr", false);
			instance.evpEnabled = prefs.getBoolean("evp", false);
			instance.evmEnabled = prefs.getBoolean("evm", true);
			instance.httpsEnabled = prefs.getBoolean("https", false);
			// Bad saved filter JSON is ignored. Filters read before the error stay.
			try {
				JSONArray filters = new JSONArray(prefs.getString("smsfilters", "[]"));
				for (int i = 0; i < filters.length(); i++) {
					SmsFilter filter = new SmsFilter();
					filter.parseJson(filters.getJSONObject(i));
					instance.smsFilters.add(filter);
				}
			} catch (Exception e) {
			}
		}
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("quavavel_config", Context.MODE_PRIVATE);
	}

	/**
	 * All switches and filters go in one commit. It writes synchronously and returns whether it
	 * succeeded.
	 */
	public boolean save(Context context) {
		JSONArray filters = new JSONArray();
		for (SmsFilter filter : smsFilters) {
			filters.put(filter.toJson());
		}
		return prefs(context).edit().putBoolean("eal", ealEnabled).putBoolean("erp", erpEnabled)
				.putBoolean("eqr", eqrEnabled).putBoolean("evp", evpEnabled).putBoolean("evm", evmEnabled)
				.putBoolean("https", httpsEnabled).putString("smsfilters", filters.toString()).commit();
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	/**
	 * The list is kept, not copied, so later changes by the caller show up here and in save.
	 */
	public void setSmsFilters(List<SmsFilter> smsFilters) {
		this.smsFilters = smsFilters;
	}

	public void setEalEnabled(boolean enabled) {
		ealEnabled = enabled;
	}

	public void setErpEnabled(boolean enabled) {
		erpEnabled = enabled;
	}

	public void setEqrEnabled(boolean enabled) {
		eqrEnabled = enabled;
	}

	public void setEvpEnabled(boolean enabled) {
		evpEnabled = enabled;
	}

	public void setEvmEnabled(boolean enabled) {
		evmEnabled = enabled;
	}

	public void setHttpsEnabled(boolean enabled) {
		httpsEnabled = enabled;
	}
}
