/*
 * Opens a given URL in the EcomBrowser activity off the UI thread. doInBackground takes the first
 * argument as the URL, and buildIntent packs it into a BrowserParams extra. The activity starts
 * only when an intent comes back.
 */
package net.norneria.android.ecom.launch;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.norneria.android.EcomBrowser;
import net.norneria.android.web.browser.BrowserParams;
import net.norneria.android.common.util.StringUtils;

public class OpenUrlTask extends AsyncTask<String, Void, Void>
{

	private Context context;
	
	public OpenUrlTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params)
	{	
		Intent intent = buildIntent(context, params[0]);
		if (intent != null)
		{			
			context.startActivity(intent);
		}

		return null;
	}
	
	private Intent buildIntent(Context context, String url)
	{
		Intent intent = null;

		try
		{
			if (!StringUtils.isEmpty(url))
			{
				BrowserParams params = new BrowserParams(12, 32);
	
				params.setUrl(url);
				params.setType(49);
				params.setFlags(0);
	
				intent = new Intent(context, EcomBrowser.class);
	
				intent.putExtra("aca5522945c72310f9f22b333c68f2b3", params);
				// The task's context may not be an Activity, and Android requires a new task to
				// start an activity from a non-Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} 
		catch (Throwable e)
		{
		}

		// Null when the URL is null or empty, or when any step above threw; the caller then skips
		// startActivity.
		return intent;
	}

}
