package net.norneria.android.ecom.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.norneria.android.ecom.report.RequestThread;

public class NavClickListener implements View.OnClickListener
{
	
	private static int MODE_FIRST = 1;
	private static int MODE_SECOND = 2;
	
	
	NavigationHandler navigator;
	Button shopButton;
	Button closeButton;
	Context context;
	LinearLayout container;
	
	public View getContainer()
	{
		return container;
	}
	
	@Override
	public void onClick(View view)
	{
		try
		{	
			if (navigator != null)
			{
				if (view.equals(shopButton)){
					new RequestThread(context, 11).start();
					navigator.onShopClick();
				} else if (view.equals(closeButton)) {
					new RequestThread(context, 12).start();
					navigator.closeWindow();		
					container.setVisibility(View.GONE);
				}
			}
		}
		catch (Throwable e)
		{
			
		}
	}
}
