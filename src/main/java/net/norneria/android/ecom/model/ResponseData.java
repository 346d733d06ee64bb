/*
 * Parses a JSON response body into a status code, HTML, rsd, error text and an items array kept as
 * a JSON string; only rsd and the error text have getters.
 */
package net.norneria.android.ecom.model;

import org.json.JSONArray;
import org.json.JSONObject;

import net.norneria.android.common.log.ErrorLogger;
import net.norneria.android.common.util.JsonUtils;
import net.norneria.android.common.util.StringUtils;

public class ResponseData
{
	private int status;
	
	private String html;
	
	private String rsd;
	
	private String error;

	private String items;
	
	public ResponseData()
	{
		
	}
	
	public String getRsd()
	{
		return rsd;
	}
	
	/**
	 * Returns true only for a non-empty payload parsed without an exception. Missing keys fall
	 * back to -1 or "", and to "[]" for items.
	 */
	public boolean parse(String payload)
	{
		boolean result = false;
		
		try
		{
			if (!StringUtils.isEmpty(payload))
			{		
				JSONObject json = JsonUtils.toJsonObject(payload);
		
				status = JsonUtils.optInt(json, "c", -1);
				html = JsonUtils.optString(json, "html", "");
				rsd = JsonUtils.optString(json, "rsd", "");
				error = JsonUtils.optString(json, "e", "");
				items = JsonUtils.optJSONArray(json, "items", new JSONArray()).toString();
				
				result = true;
			}
		}
		catch (Throwable ex)
		{
			ErrorLogger.log(ex);
		}
		
		return result;
	}
	
	public String getErrorMessage()
	{
		return error;
	}
}
