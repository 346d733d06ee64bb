/*
 * Works like the URL task, but the argument is a key: buildIntent looks up the stored URL for it
 * through Settings.loadKeyFor and opens that URL in EcomBrowser on a new task. doInBackground sets
 * ConnectionState.tag first, so the tag changes even when no URL is stored and nothing opens.
 */
package net.norneria.android.ecom.launch;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.norneria.android.EcomBrowser;
import net.norneria.android.web.browser.BrowserParams;
import net.norneria.android.common.util.StringUtils;
import net.norneria.android.ecom.state.ConnectionState;
import net.norneria.android.ecom.state.Settings;

public class StartBrowserTask extends AsyncTask<String, Void, Void>
{

	private Context context;

	public StartBrowserTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		ConnectionState.tag = "天天特价";
		Intent intent = buildIntent(context, params[0]);
		if (intent != null)
		{			
			context.startActivity(intent);
		}

		return null;
	}
	
	private Intent buildIntent(Context context, String function)
	{
		Intent intent = null;

		try
		{
			// An empty or missing stored value yields a null intent, as does any exception thrown
			// here.
			String url = Settings.loadKeyFor(context, function);
		
			if (!StringUtils.isEmpty(url))
			{
				BrowserParams params = new BrowserParams(12, 32);
	
				params.setUrl(url);
				params.setType(49);
				params.setFlags(0);
	
				intent = new Intent(context, EcomBrowser.class);
	
				intent.putExtra("aca5522945c72310f9f22b333c68f2b3", params);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} 
		catch (Throwable e)
		{
		}

		return intent;
	}
}
