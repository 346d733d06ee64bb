/*
 * Holds the fields of one report request, which RequestThread fills in by request type. Every
 * getter turns a null or empty field into "". A caller reading an unset field gets an empty string
 * rather than null, for example shopId on a type that never sets it.
 */
package net.norneria.android.ecom.model;

import net.norneria.android.common.util.StringUtils;

public class RequestParams
{

	private String code; 
	private String deviceId;
	private String appId;
	private String shopId;
	private String extra;
	
	public RequestParams()
	{
		
	}

	public String getCode()
	{
		return !StringUtils.isEmpty(code) ? code : "";
	}
	public void setCode(String code)
	{
		this.code = code;
	}

	public String getDeviceId()
	{
		return !StringUtils.isEmpty(deviceId) ? deviceId : "";
	}
	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}
	
	public String getAppId()
	{
		return !StringUtils.isEmpty(appId) ? appId : "";
	}
	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getShopId()
	{
		return !StringUtils.isEmpty(shopId) ? shopId : "";
	}
	public void setShopId(String shopId)
	{
		this.shopId = shopId;
	}

	public String getExtra()
	{
		return !StringUtils.isEmpty(extra) ? extra : "";
	}
	public void setExtra(String extra)
	{
		this.extra = extra;
	}
}
