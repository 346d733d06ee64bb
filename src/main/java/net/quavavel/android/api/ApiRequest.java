package net.quavavel.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.elririx.android.sdk.app.AppInfo;
import net.elririx.android.common.DeviceUtils;
import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.common.log.Logger;
import net.elririx.android.common.net.NetworkType;
import net.elririx.android.common.net.NetworkUtils;
import net.elririx.android.common.env.ScreenInfo;
import net.elririx.android.common.env.SimState;
import net.quavavel.android.GameParamInfo;
import net.quavavel.android.QuavavelOrderInfo;
import net.quavavel.android.callback.SdkCallbacks;
import net.quavavel.android.order.OrderManager;
import net.quavavel.android.order.OrderRecord;

import org.json.JSONObject;

/**
 * Builds signed requests for the SDK commands and wraps each reply in an ApiResponse.
 */
public class ApiRequest {
	
	private static int cmdLogin = 0x300;
	private static int cmdRegister = 0x301;
	private static int cmdPay = 0x302;
	private static int cmdQuery = 0x303;
	private static int cmdRefresh = 0x304;
	private static int cmdConfig = 0x305;
	private static int cmdOrderList = 0x306;
	private static int cmdNotify = 0x307;
	
	
	/**
	 * Each field is added in its own try block, so one failing probe only omits that parameter.
	 */
	public static ApiResponse sendRequest(Context context,int cmd,String extra,String chennel,String subchennel,String openId,String token){
		
		final ApiResponse apiResponse = new ApiResponse();
		int attrFlags = 0;
		final List<RequestParam> params = new ArrayList<RequestParam>();
		try {
			try {	
				//po
				String po = DeviceUtils.getProductInfo();
				params.add(new RequestParam("po",po));
			} catch (Throwable e) {
				Logger.logException(e);
			}
			
			final ScreenInfo screen = ScreenInfo.getInstance(context);
			try {	
				//sw
				final String sw = Integer.toString(screen.getWidth());
				params.add(new RequestParam("sw",sw));
			} catch (Throwable e) {
			}
			try {	
				//sh
				final String sh = Integer.toString(screen.getHeight());
				params.add(new RequestParam("sh", sh));
			} catch (Throwable e) {
			}
			try {	
				//sd
				final String sd = Integer.toString(screen.getDensity());
				params.add(new RequestParam("sd",sd));
				
			} catch (Throwable e) {
			}
			try {		
				//------------System.information-----------------
				
				//pn
				String pn = context.getPackageName();
				params.add(new RequestParam("pn",pn));
			} catch (Throwable e) {
				Logger.logException(e);
			}
			
			
			try {	
				//av
				String av = AppInfo.getVersionName(context);
				params.add(new RequestParam("av",av));
			} catch (Throwable e) {
				Logger.logException(e);
			}
			try {	
				//avc
				String avc = Integer.toString(AppInfo.getVersionCode(context));
				params.add(new RequestParam("avc",avc));
			} catch (Throwable e) {
				Logger.logException(e);
			}
			try {	
				//chn
				params.add(new RequestParam("chn",chennel));
			} catch (Throwable e) {
			}
			try {	
				//subchn
				params.add(new RequestParam("subchn",subchennel));
				
			} catch (Throwable e) {
			}
			try {	
				//apn
				String apn = NetworkType.getNetworkType(context);
				params.add(new RequestParam("apn",apn));
			} catch (Throwable e) {
				Logger.logException(e);
			}
			try {
				//cn   
				String cn = DeviceUtils.getCarrierName(context);
				params.add(new RequestParam("cn",cn));
			} catch (Throwable e) {
				Logger.logException(e);
			}
			try {	
				//sds
				final String sds = (SimState.isReady(context) ? "1" : "0");
				params.add(new RequestParam("sds",sds));
			} catch (Throwable e) {
				Logger.logException(e);
			}
			try {					
				//attr   current statuses
				//networkConnect
				if(NetworkUtils.isNetworkAvailable(context)){
					try {
						Logger.logDebug("networkconnected:True");
					} catch (Throwable e) {
					}
					// attr is a bit set: 0x3 connected, 0x8 wifi, 0x20 always set. Connected on
					// wifi gives 0x2B = 43.
					attrFlags |= 0x3;
				} else{
					Logger.logDebug("networkConnected:false");
				}
				
								
				//mobile or wifi
				if (NetworkType.getNetworkType(context).equals("wifi")) {
					attrFlags |= 0x8;
				}
							
				attrFlags |= 0x20; 
				final String attr = Integer.toString(attrFlags);
				params.add(new RequestParam("attr",attr));
				//end attr
			} catch (Throwable e) {
				Logger.logException(e);
			}
			
			try {	
				//cc   country code
				String cc = Locale.getDefault().getCountry();
				params.add(new RequestParam("cc",cc));
			} catch (Throwable e) {
				Logger.logException(e);
			}
			
	
			
			try {	
				//lc  lanuage code
				String lc = Locale.getDefault().getLanguage();
				params.add(new RequestParam("lc",lc));
			} catch (Throwable e) {
				Logger.logException(e);
			}	
			
			try {	
				//openid
				if(openId != null)
				{				
					params.add(new RequestParam("openid",openId));
				}
			} catch (Throwable e) {
				Logger.logException(e);
			}	
			
			try {	
				//token
				if(token != null)
				{				
					params.add(new RequestParam("token",token));
				}
			} catch (Throwable e) {
				Logger.logException(e);
			}	
			
			try {	
				//service
				String service = "2";
				if(service != null)
				{				
					params.add(new RequestParam("service",service));
				}
			} catch (Throwable e) {
				Logger.logException(e);
			}	
			String url = null;
			// With no parameters url stays null and parseResponse yields code -999 or -3.
			if (params.size() > 0) {
				
				RequestParam[] nvps = new RequestParam[params.size()];
				for (int i = 0; i < params.size(); i++)
				{
					nvps[i] = params.get(i);
				}
				String appId = AppInfo.getAppId(context);
				String appSecret = AppInfo.getAppSecret(context);
				
				// Test mode becomes the last flag, 1 or 0.
				String testMode = (GameParamInfo.getInstance(context).isTestMode())?"1":"0";
				int sdkver = 221;
				Logger.logDebug("jni chn=%s,subchn=%s",chennel,subchennel);
				
				url =  SignedRequestBuilder.deviceCmd(context, appId, appSecret,cmd,extra, nvps,sdkver ,!testMode.equals("0") ? 1 : 0);
			}
			apiResponse.parseResponse(context, url);
		} catch (Throwable e) {
			Logger.logException(e);
			apiResponse.markFailed();
		}
		
		return apiResponse;
	}
	
	public static ApiResponse notifyOrder(Context context,String source, String orderId, String status) {
		
		ApiResponse apiResponse = new ApiResponse();
		try {
			JSONObject gameParam = buildGameParams(context);
			JSONObject authParam = buildAuthParams(context);

			String appID = JsonUtil.getString(authParam, "appid", "");
			String secret = JsonUtil.getString(authParam, "appsecret", "");
			if (!isValidAppInfo(appID, secret)) {
				apiResponse.markInvalidAppInfo();
				return apiResponse;
			}
			
			OrderRecord order = OrderManager.getInstance(context).getCurrentOrder();
			// Requires an initialized SDK and an unexpired current order, else code -1.
			if (!SdkCallbacks.isInitialized() || order == null || order.isExpired()) {
				apiResponse.markCancelled();
				return apiResponse;
			}
			gameParam.put("src", source);
			gameParam.put("oid", orderId);
			gameParam.put("status", status);
			// Parameters are added to the game params after the checks pass.
			gameParam.put("exp", "");

			String responseStr = SignedRequestBuilder.cmd(context, 
											JsonUtil.getString(authParam, "appid", ""), 
											JsonUtil.getString(authParam, "appsecret", ""),
											JsonUtil.getInt(authParam, "uid", 0),
											JsonUtil.getString(authParam, "session", ""),
											JsonUtil.getInt(authParam, "sdkver", 0),
											cmdNotify, gameParam.toString(),
											JsonUtil.getInt(authParam, "testmode", 0));
			apiResponse.parseResponse(context, responseStr);
		
		} catch (Throwable e) {
			Logger.logException(e);
			apiResponse.markFailed();
		}
		
		return apiResponse;
	}
	
	public static ApiResponse queryOrders(Context context, List orders,int f) {
		
		ApiResponse apiResponse = new ApiResponse();
		try {
			JSONObject gameParam = buildGameParams(context);
			JSONObject authParam = buildAuthParams(context);

			OrderRecord order = OrderManager.getInstance(context).getCurrentOrder();
			if (!SdkCallbacks.isInitialized() || order == null || order.isExpired()) {
				apiResponse.markCancelled();
				return apiResponse;
			}
			String orderList = "";
			// Joins order ids with commas and drops the trailing one: ids A and B give "A,B". A
			// list of only nulls leaves the builder empty and gives "".
			if(orders != null && orders.size() >0){
				StringBuilder builder = new StringBuilder();
				for (Object object : orders) {
					QuavavelOrderInfo od = (QuavavelOrderInfo)object;
					if (od != null) {
						builder.append(od.getOid()+",");
					}
				}
				if (builder.length() > 0) builder.deleteCharAt(builder.lastIndexOf(","));
				orderList = builder.toString();
			}
			
			gameParam.put("uid", order.getUid());
			gameParam.put("from", f);
			gameParam.put("oids", orderList);

			String responseStr = SignedRequestBuilder.cmd(context, 
											JsonUtil.getString(authParam, "appid", ""), 
											JsonUtil.getString(authParam, "appsecret", ""),
											JsonUtil.getInt(authParam, "uid", 0),
											JsonUtil.getString(authParam, "session", ""),
											JsonUtil.getInt(authParam, "sdkver", 0),
											cmdOrderList, gameParam.toString(),
											JsonUtil.getInt(authParam, "testmode", 0));
			apiResponse.parseResponse(context, responseStr);
		
		} catch (Throwable e) {
			Logger.logException(e);
			apiResponse.markFailed();
		}
		
		return apiResponse;
	}
	
	public static JSONObject buildAuthParams(Context con) {
		
		JSONObject params = new JSONObject();
		String appID = AppInfo.getAppId(con);
		String secret = AppInfo.getAppSecret(con);
		String session = "";
		int uid = 0;
		int isTestMode = GameParamInfo.getInstance(con).isTestMode() ? 1:0;

		OrderRecord order = OrderManager.getInstance(con).getCurrentOrder();
		// Session and uid are filled only while the current order is unexpired; otherwise they stay
		// "" and 0.
		if (order != null && SdkCallbacks.isInitialized() && !order.isExpired()) {
			session = order.getSession();
			uid = order.getUid();
		}
		try {

			params.put("appid", appID);
			params.put("appsecret", secret);
			params.put("session", session);
			params.put("uid", uid);
			params.put("sdkver", Integer.valueOf(221));
			params.put("testmode", Integer.valueOf(isTestMode));
		} catch (Exception e) {
		}
		return params;
	}
	
	/**
	 * Both values must be non-null and non-blank; the first failing check is logged.
	 */
	private static boolean isValidAppInfo(String appID, String secret) {
		boolean valid = false;
		try {
			if (appID == null) {
				Logger.logError("Please set a valid AppID");
			} else if (appID.trim().length() == 0) {
				Logger.logError("Please set a valid AppID");
			} else if (secret == null) {
				Logger.logError("Please set a valid AppSecret");
			} else if (secret.trim().length() == 0) {
				Logger.logError("Please set a valid AppSecret");
			} else{
				valid = true;
			}
		} catch (Throwable e) {
			Logger.logException(e);
		}
		return valid;
	}
	

	public static JSONObject buildGameParams(Context context) {
		JSONObject params = new JSONObject();
		String gsid = "";
		int chn = 0;
		int subchn = 0;
		
		GameParamInfo gameParamInfo = GameParamInfo.getInstance(context);
		if(gameParamInfo != null){
			gsid = gameParamInfo.getServerId();
		}
		
		// gsid defaults to "" so it is never null in the request.
		if (gsid == null) {
			gsid = "";
		}
		
		
		try {
			// Non-numeric or missing channel ids leave 0; a null gameParamInfo also throws here
			// and is absorbed.
			chn = Integer.valueOf(gameParamInfo.getChannelId());
		} catch (Throwable e) {
		}
    
		try {
			subchn = Integer.valueOf(gameParamInfo.getChildChannel());

		} catch (Throwable e) {
		}
		
		try {
			params.put("chn", chn);
			params.put("subchn", subchn);
			params.put("gsid", gsid);
		} catch (Exception e) {
			Logger.logException(e);
		}
	
		return params;
	}

	public static ApiResponse fetchConfig(Context context){
		ApiResponse response = new ApiResponse();
		try {
			String appID = "";
			String secret = "";
			int uid = 0;
			int testmode = 0;
			String session = "";
			int sdkVer = 0;
			JSONObject gameParam = buildGameParams(context);
			JSONObject authParam = buildAuthParams(context);
			
			
			appID = JsonUtil.getString(authParam, "appid", appID);
			secret = JsonUtil.getString(authParam, "appsecret", secret);
			
			// Invalid app info returns code -2 without any network call.
			if (!isValidAppInfo(appID, secret)) {
				response.markInvalidAppInfo();
				return response;
			}
			
			uid = JsonUtil.getInt(authParam, "uid", uid);
			testmode = JsonUtil.getInt(authParam, "testmode", testmode);
			session = JsonUtil.getString(authParam, "session", session);
			sdkVer = JsonUtil.getInt(authParam, "sdkver", sdkVer);
			
			String responseStr = SignedRequestBuilder.cmd(context, appID, secret, uid, session, sdkVer, cmdConfig, gameParam.toString(), testmode);
			response.parseResponse(context, responseStr);
			
		} catch (Throwable e) {
			Logger.logException(e);
			
			response.markFailed();
		}
		return response;
	}
	
}
