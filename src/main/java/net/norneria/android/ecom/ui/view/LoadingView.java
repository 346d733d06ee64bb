/*
 * Builds a full-screen placeholder holding one centred 20sp line of text. It is not a View itself,
 * so callers add the layout that getView returns. setMessage replaces the text and falls back to a
 * fixed Chinese default when given null or empty.
 */
package net.norneria.android.ecom.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norneria.android.common.util.StringUtils;

public class LoadingView
{

	private Context context;
	
	private RelativeLayout root;
	private TextView messageView;

	
	public LoadingView(Context context)
	{
		this.context = context;
		
		root = new RelativeLayout(context);
		root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


		messageView = new TextView(context);
		messageView.setTextSize(20);

		// Wrap-content size with CENTER_IN_PARENT keeps the text in the middle whatever its
		// length.
		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(messageView, messageParams);
	}
	
	public View getView()
	{
		return root;
	}
	
	public void setMessage(String message)
	{
		if (!StringUtils.isEmpty(message))
		{
			messageView.setText(message);	
		}
		else
		{
			messageView.setText("请稍候，商品马上就出来啦");
		}
	}
}
