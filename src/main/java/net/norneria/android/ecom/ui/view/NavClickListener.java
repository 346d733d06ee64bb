/*
 * Builds a horizontal toolbar with a shop button and a close button, and handles both clicks
 * itself. Each click first starts a RequestThread report, type 11 for shop and 12 for close, and
 * then calls the NavigationHandler; close also hides the toolbar. With no handler, clicks do
 * nothing, and no report is sent.
 */
package net.norneria.android.ecom.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.norneria.android.ecom.report.RequestThread;
import net.norneria.android.widget.ShopButton;

public class NavClickListener implements View.OnClickListener
{
	
	private static int MODE_FIRST = 1;
	private static int MODE_SECOND = 2;
	
	
	NavigationHandler navigator;
	Button shopButton;
	Button closeButton;
	Context context;
	LinearLayout container;
	
	/** The browser's bottom toolbar: the shop button and the close button. */
	public NavClickListener(Context context, NavigationHandler navigator)
	{
		this.context = context;
		this.navigator = navigator;
		container = new LinearLayout(context);
		shopButton = new ShopButton(context);
		shopButton.setText("店铺");
		shopButton.setOnClickListener(this);
		// Width 0 with weight 1 lets the shop button take all the space left after the close
		// button's natural width.
		container.addView(shopButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		closeButton = new Button(context);
		closeButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_close_clear_cancel, 0, 0, 0);
		closeButton.setOnClickListener(this);
		container.addView(closeButton);
	}
	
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
					// GONE removes the toolbar from layout, so it no longer takes up space in its
					// parent.
					container.setVisibility(View.GONE);
				}
			}
		}
		catch (Throwable e)
		{
			
		}
	}
}
