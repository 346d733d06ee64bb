package net.quavavel.android.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quavavel.android.GameParamInfo;
import net.quavavel.android.GameUserInfo;
import net.quavavel.android.api.ApiRequest;
import net.quavavel.android.api.ApiResponse;
import net.quavavel.android.config.SdkConfig;
import net.quavavel.android.callback.SdkCallbacks;
import net.quavavel.android.sms.SmsFilter;
import net.quavavel.android.order.OrderManager;
import net.quavavel.android.order.OrderRecord;
import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches SDK switches and the user session in one request, persists both, then reports via
 * SdkCallbacks.
 */
public class InitTask extends BaseTask<Void, Void, Boolean> {

	
	private Context context;
	private String appId;
	private String secret;
	private int errorCode = -1;
	private String errorMessage = "Default Error Message";
	private long startTime = 0L;
	private OrderRecord userSession;
	
	public InitTask(Context con, String id, String secret) {
		context = con;
		appId = id;
		this.secret = secret;
		// Reuses the stored record for this id if any, only replacing its secret.
		userSession = OrderManager.getInstance(con).findOrder(id);
		if(userSession == null){
			userSession = new OrderRecord(id, this.secret, 4);
		}else{
			userSession.setSecret(secret);
		}
		
		// Session lifetime is one day: 24*60*60 = 86400 seconds.
		userSession.setValidSeconds(24*60*60);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return initialize(params);
	}


	@Override
	protected void onPostExecute(Boolean success) {
		onResult(success);
	}
	
	protected Boolean initialize(Void... params) {
		
		startTime = System.currentTimeMillis();
		ApiResponse apiR = new ApiResponse();
		boolean result = false;
		try {
			String chennel = "0";
			String sub = "0";
			
			GameParamInfo paramInfo = GameParamInfo.getInstance(context);
			if(paramInfo.getChannelId() != null) chennel = paramInfo.getChannelId();
			if(paramInfo.getChildChannel() != null) sub = paramInfo.getChildChannel();
			
			// cmd 0 with empty extra; channel and sub-channel stay "0" when none was set.
			apiR = ApiRequest.sendRequest(context, 0, "", chennel, sub, appId, secret);
			if (apiR == null) {
				errorCode = -6;
				errorMessage = "获取初始配置失败";
				return false;
			}else{
				if (apiR.getCode() == 0) {
					JSONObject sdkSwitch = JsonUtil.getJSONObject(apiR.getData(), "config", (JSONObject) null);
					// Missing keys fall back to these defaults: iseal, iserp and isevm on, the
					// others off.
					int isEal = JsonUtil.getInt(sdkSwitch, "iseal", 1);
					int isErp = JsonUtil.getInt(sdkSwitch, "iserp", 1);
					int isEvp = JsonUtil.getInt(sdkSwitch, "isevp", 0);
					int isEqr = JsonUtil.getInt(sdkSwitch, "iseqr", 0);
					int isEvm = JsonUtil.getInt(sdkSwitch, "isevm", 1);
					int isEhs = JsonUtil.getInt(sdkSwitch, "https", 0);
					
					JSONArray jsonArray = JsonUtil.getJSONArray(sdkSwitch, "smsfilters", (JSONArray) null);
					List<SmsFilter> filters = new ArrayList<SmsFilter>();
					if(jsonArray != null){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = JsonUtil.getJSONObjectAt(jsonArray, i, (JSONObject) null);
							SmsFilter filter = new SmsFilter();
							// Entries that fail to parse (including null objects) are dropped
							// silently.
							if(filter.parseJson(object)){
								filters.add(filter);
							}
						}
					}
					
					SdkConfig sdkConfig = SdkConfig.getInstance(context);
					sdkConfig.setSmsFilters(filters);
					// Only the exact value 1 enables a switch; 2 or -1 count as off.
					sdkConfig.setEalEnabled(isEal == 1 ? true : false);
					sdkConfig.setErpEnabled(isErp == 1 ? true : false);
					sdkConfig.setEqrEnabled(isEqr == 1 ? true : false);
					sdkConfig.setEvpEnabled(isEvp == 1 ? true : false);
					sdkConfig.setEvmEnabled(isEvm == 1 ? true : false);
					sdkConfig.setHttpsEnabled(isEhs == 1 ? true : false);
					// Config is saved before the user block is checked, so it persists even when
					// init then fails.
					sdkConfig.save(context);
					
					JSONObject uData = JsonUtil.getJSONObject(apiR.getData(), "user", (JSONObject) null);
					if (uData == null) {
						errorCode = -6;
						errorMessage = "获取用户信息失败";
						return false;
					}else{
						GameUserInfo info = new GameUserInfo();
						String openid = JsonUtil.getString(uData, "openid", (String)null);
						String sign = JsonUtil.getString(uData, "sign", (String)null);
						int ts = JsonUtil.getInt(uData, "ts", (int)0);
						
						info.setUid(openid);
						info.setSign(sign);
						info.setTimestamp_s(ts);
						userSession.setGameUserInfo(info);
						
						String username = JsonUtil.getString(uData, "username", (String)null);
						String session = JsonUtil.getString(uData, "session", (String)null);
						String url = JsonUtil.getString(uData, "url", (String)null);
						int uid = JsonUtil.getInt(uData, "uid", (int)0);
						
						userSession.setUid(uid);
						userSession.setSession(session);
						userSession.setUrl(url);
						userSession.setUserName(username);
						userSession.setLoginTime(System.currentTimeMillis());
						
						// Becomes the current order before saving, so later requests see it.
						OrderManager.getInstance(context).setCurrentOrder(userSession);
						OrderManager.getInstance(context).saveOrder(userSession);
						result = true;
					} 	
				}else{
					errorCode = apiR.getCode();
					errorMessage = apiR.getMessage();
					return false;
				}
			}
		} catch (Throwable e) {
			// Exceptions set code -6 but leave the default message.
			errorCode = -6;
			
			try {
				Logger.logException(e);				
			} catch (Throwable e2) {
			}
		}
		return result;
	}
	
	/**
	 * Runs on the main thread; errorCode stays -1 only if no branch set it.
	 */
	protected void onResult(Boolean success) {
		super.onPostExecute(success);
		if (success) {
			SdkCallbacks.notifyInitSuccess(context,userSession);
		}else{
			SdkCallbacks.notifyInitFailed(errorCode, errorMessage);
		}
	}
}
