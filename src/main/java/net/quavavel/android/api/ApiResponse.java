package net.quavavel.android.api;

import android.content.Context;

import net.elririx.android.common.net.NetworkUtils;
import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.common.log.Logger;

import org.json.JSONObject;

/**
 * Holds code, data and message; -999 means not parsed, -1 cancelled, -2 bad app info, -3 no
 * network, -4 no "c" field, -6 failure.
 */
public class ApiResponse {
	
	private int code = -999;
	
	private JSONObject data;
	
	private String message;
	
	ApiResponse parseResponse(Context context, String responseText) {
		try {
			
			JSONObject resp = JsonUtil.parse(responseText);
			// A null parse with the network up leaves code at -999 and message null.
			if (resp != null) {
				this.code = JsonUtil.getInt(resp, "c", -4);
				this.data = JsonUtil.getJSONObject(resp, "d", (JSONObject) null);
				this.message = JsonUtil.getString(resp, "m", (String) null);
			} else if (!NetworkUtils.isNetworkAvailable(context)) {
				this.code = -3;
				this.data = null;				
				this.message = "无法访问网络";
			}
		} catch (Throwable e) {
			
			try {
				Logger.logException(e);
			} catch (Throwable e2) {
			}
		}
		// Returns itself so callers can chain after construction.
		return this;
	}
	
	public JSONObject getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}
	
	ApiResponse markCancelled() {
		this.code = -1;
		return this;
	}

	ApiResponse markInvalidAppInfo() {
		this.code = -2;
		return this;
	}
	
	ApiResponse markFailed() {
		this.code = -6;
		return this;
	}
}
