/*
 * Sends one report on a background thread. buildRequest maps the request type to a code, plus
 * optional device, app or shop IDs and the stored key. PayloadBuilder turns that into a payload,
 * which goes to BrowserLauncher. Callers create one thread per event and call start.
 */
package net.norneria.android.ecom.report;

import android.content.Context;

import net.norneria.android.browser.launch.BrowserLauncher;
import net.norneria.android.common.log.ErrorLogger;
import net.norneria.android.common.util.StringUtils;
import net.norneria.android.ecom.model.RequestParams;
import net.norneria.android.ecom.state.Settings;

public class RequestThread extends Thread
{

	private Context appContext;
	private int requestType;

	public RequestThread(Context context, int requestType)
	{
		// Keeping the application context means the thread holds no Activity after its screen goes
		// away.
		appContext = context.getApplicationContext();
		this.requestType = requestType;
	}

	@Override
	public void run()
	{
		super.run();
		try
		{
			// Any exception is dropped here rather than reaching the thread's uncaught-exception
			// handler.
			sendRequest();
		}
		catch (Throwable ex)
		{
			
		}
	}
	
	public void sendRequest()
	{
		RequestParams params = buildRequest();
		
		String payload = PayloadBuilder.buildPayload(appContext, params);
		// A null or empty payload sends nothing.
		if (!StringUtils.isEmpty(payload))
		{
			BrowserLauncher.launch(appContext, payload);
		}
	}

	private RequestParams buildRequest()
	{
		RequestParams params = null;
		try
		{
			params = new RequestParams();
			// maps the action type to its report code; unknown types give no request
			switch (requestType)
			{
			case 1:
				params.setCode("0");
				break;
			case 2:
				params.setCode("1");
				params.setDeviceId(Settings.DeviceInfo.getDeviceId());
				params.setAppId(Settings.DeviceInfo.getAppId());
				break;
			case 3:
				params.setCode("39");
				params.setShopId(Settings.ChannelInfo.getShopId());
				break;
			case 11:
				params.setCode("35");
				params.setDeviceId(Settings.DeviceInfo.getDeviceId());
				params.setAppId(Settings.DeviceInfo.getAppId());
				break;
			case 12:
				params.setCode("36");
				params.setDeviceId(Settings.DeviceInfo.getDeviceId());
				params.setAppId(Settings.DeviceInfo.getAppId());
				break;
			case 13:
				params.setCode("38");
				break;
			case 14:
				params.setCode("37");
				params.setDeviceId(Settings.DeviceInfo.getDeviceId());
				params.setAppId(Settings.DeviceInfo.getAppId());
				break;
			case 21:
				params.setCode("70");
				break;
			case 22:
				params.setCode("71");
				break;
			case 23:
				params.setCode("0");
				break;
			case 24:
				params.setCode("50");
				break;
			case 25:
				params.setCode("51");
				break;
			case 26:
				params.setCode("52");
				break;
			default:
				return null;
			}
			
			// Reached only for listed types, since the default branch returns first. For example,
			// type 11 ends with code "35", device and app IDs, and the stored key as extra.
			params.setExtra(Settings.loadKey());
		}
		catch (Throwable ex)
		{
			ErrorLogger.log(ex);
			// On any exception the whole request is discarded rather than sent partly filled.
			params = null;
		}
		return params;
	}
}
