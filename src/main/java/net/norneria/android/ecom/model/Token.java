/*
 * Wraps one token string; getToken returns "" instead of null or empty when unset.
 */
package net.norneria.android.ecom.model;

import net.norneria.android.common.util.StringUtils;

public class Token
{

	private String token;

	public Token()
	{
		
	}

	
	public String getToken()
	{
		return !StringUtils.isEmpty(token) ? token : "";
	}
	public void setToken(String token)
	{
		this.token = token;
	}
}
