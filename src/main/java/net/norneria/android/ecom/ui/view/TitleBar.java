/*
 * Top bar of the browser screen, with a back button, a centred title, a shop button and a thin
 * bottom divider. Colours and the back-icon mode are static, shared by all bars and read only
 * while a bar is constructed, so the static setters affect only bars built after them. applyMode
 * then picks the title and shop-button visibility from ConnectionState.currentState(). Clicks
 * update ConnectionState before reaching the TitleBarListener.
 */
package net.norneria.android.ecom.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norneria.android.common.ui.DensityHelper;
import net.norneria.android.common.log.ErrorLogger;
import net.norneria.android.common.util.StringUtils;
import net.norneria.android.ecom.state.ConnectionState;
import net.norneria.android.ecom.state.Settings;
import net.norneria.android.widget.ShopButton;
import net.norneria.android.widget.ThumbnailButton;
import net.norneria.android.image.IconFactory;

public class TitleBar extends RelativeLayout implements View.OnClickListener
{

	private static String backgroundColor = "#f9f9f9";
	private static String textColor = "#444444";

	private static int mode = 1;
	
	private static int backButtonId = 1;
	private static int titleId = 2;
	private static int shopButtonId = 3;
	private static int dividerId = 4;

	View backButton;
	Button shopButton;
	TextView titleView;
	ImageView divider;
	
	Context context;
	
	TitleBarListener listener;

	public TitleBar(Context context, TitleBarListener listener)
	{
		super(context);

		try
		{
			this.listener = listener;
			this.context = context;
			
			setBackgroundColor(Color.parseColor(backgroundColor));
			
			initViews();
			
			applyMode();
		}
		catch (Throwable ex)
		{
			ErrorLogger.log(ex);
		}
	}
	
	/**
	 * Returns false and keeps the current colour for null or empty input. The string is not
	 * checked here, so a value Color.parseColor rejects fails only when the next bar is built,
	 * inside the constructor's logged catch.
	 */
	public static Boolean setBackgroundHex(String backgroundHex)
	{
		Boolean result = false;
		
		if (!StringUtils.isEmpty(backgroundHex))
		{
			backgroundColor = backgroundHex;

			result = true;
		}
		 
		return result;
	}
	
	/**
	 * Any value other than 1 selects the alternate back icon in initViews.
	 */
	public static Boolean setMode(int titleBarMode)
	{
		mode = titleBarMode;
		
		return true;
	}
	
	public static Boolean setTextHex(String textHex)
	{
		Boolean result = false;
		
		if (!StringUtils.isEmpty(textHex))
		{
			textColor = textHex;

			result = true;
		}
		 
		return result;
	}
	
	
	@SuppressLint("NewApi")
	private void initViews()
	{
		DensityHelper dh = DensityHelper.getInstance(context);
		
		// The back button is a 48dp square and the shop button is 48dp tall, both converted to
		// pixels for the screen density.
		int buttonHeightPx = dh.dpToPx(48);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(buttonHeightPx, buttonHeightPx);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		if (mode == 1){
			backButton = new ThumbnailButton(context, IconFactory.getBackIcon());			
		}else{
			backButton = new ThumbnailButton(context, IconFactory.getAltBackIcon());
		}
		
		backButton.setId(backButtonId);
		backButton.setOnClickListener(this);
		
		addView(backButton, backParams);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleParams.addRule(RelativeLayout.ALIGN_BASELINE);
		
		titleView = new TextView(context);
		titleView.setId(titleId);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.parseColor(textColor));
	
		addView(titleView, titleParams);
		
		RelativeLayout.LayoutParams shopParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeightPx);
		shopParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		shopParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		shopButton = new ShopButton(context);

		shopButton.setId(shopButtonId);
		shopButton.setText("店铺");
		shopButton.setTextSize(15);
		shopButton.setTextColor(Color.parseColor(textColor));
		shopButton.setOnClickListener(this);
		
		addView(shopButton, shopParams);
		
		
		// The divider is one pixel tall and full width, drawn black at 29% opacity along the
		// bottom edge.
		RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		divParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		
		divider = new ImageView(context);
		divider.setId(dividerId);

		divider.setBackgroundColor(Color.BLACK);
		divider.setAlpha(0.29f);
		addView(divider, divParams);
	}
	
	private void applyMode()
	{
		// Each listed state other than 2 hides the shop button and sets a fixed title; unlisted
		// states behave like state 1.
		switch (ConnectionState.currentState())
		{
		case 3:
			setEnableShop(false);
			setTitle("淘宝页面");
			break;
		case 1:
			setEnableShop(false);
			setTitle("天天特价");
			break;
		case 4:
			setEnableShop(false);
			setTitle("品牌专区");
			break;
		case 5:
			setEnableShop(false);
			setTitle("我的淘宝");
			break;
		// In state 2 the shop button shows only when an account user key exists. With no key the
		// title is left as it was, which is empty for a new bar.
		case 2:
			String userKey = Settings.AccountInfo.getUserKey();
			if (StringUtils.isEmpty(userKey)) {
				setEnableShop(false);
			} else {
				setEnableShop(true);
				setTitle("淘宝页面");
			}
			break;
		default:
			setEnableShop(false);
			setTitle("天天特价");
		}
	}
	
	@Override
	public void onClick(View view)
	{
		try
		{	
			if (listener != null)
			{
				// The back click applies the pending connection state and the shop click marks it
				// paused, both before the listener runs; with no listener neither happens.
				if (view.equals(backButton)){
					ConnectionState.applyState();
					listener.onBackClick();
				}else if (view.equals(shopButton)){
					ConnectionState.setPaused();
					
					listener.onShopClick();
				}
			}
		}
		catch (Throwable e)
		{
			
		}
	}
	
	public void setEnableBack(boolean enabled)
	{
		if (enabled)
		{
			backButton.setVisibility(View.VISIBLE);	
		}
		else
		{
			backButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout.
	 */
	public void setEnableShop(boolean enabled)
	{
		if (enabled)
		{
			shopButton.setVisibility(View.VISIBLE);	
		}
		else
		{
			shopButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setTitle(String title)
	{
		titleView.setText(title);
	}
}
