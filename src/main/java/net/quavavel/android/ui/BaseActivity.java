package net.quavavel.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.quavavel.android.util.ResourceUtils;

/**
 * Hosts subclass content inside a shared base layout with a loading overlay; every view lookup
 * goes through ResourceUtils by name, so a missing resource only leaves fields null.
 */
public abstract class BaseActivity extends Activity {
	RelativeLayout contentView;
	
	ViewGroup loadingLayout;
	ProgressBar loadingProgress;
	TextView loadingText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any failure here is swallowed, so contentView and loadingLayout may stay null; later
			// methods rely on their own try blocks.
			setContentView(ResourceUtils.getIdentifier(this, "layout", "quavavel_base"));
			
			contentView = (RelativeLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "quavavel_base_content"));
			
			loadingLayout = (ViewGroup) findViewById(ResourceUtils.getIdentifier(this, "id", "quavavel_loading_progress_ly"));
			loadingProgress = (ProgressBar) loadingLayout.findViewById(ResourceUtils.getIdentifier(this, "id", "quavavel_loading_pregressbar"));
			loadingText = (TextView) loadingLayout.findViewById(ResourceUtils.getIdentifier(this, "id", "quavavel_loading_textview"));
			
			// The overlay starts hidden; showLoadingView is the only way shown to reveal it.
			loadingLayout.setVisibility(View.GONE);
			
		} catch (Throwable e) {
		}
	}
	
	protected void inflateContent(int layoutResID) {
		try {
			
			View view = View.inflate(this, layoutResID, null);
			// Replaces any earlier content, so calling inflateContent twice keeps only the last
			// layout.
			contentView.removeAllViews();
			contentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
		} catch (Throwable e) {
		}

		// Outside the try block: if onCreate failed, loadingLayout is null and this throws.
		// Re-raising keeps the overlay above the newly added content.
		loadingLayout.bringToFront();
	}
	
	/**
	 * Returns false on any error, including a null overlay.
	 */
	public boolean isLoadingViewVisible(){
		try {
			if (loadingLayout.getVisibility()==View.VISIBLE) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}
	
	public void showLoadingView(boolean show,String message){
		
		try {
			
			if (show) {
				// Bring to front before showing so freshly inflated content cannot cover the
				// overlay.
				loadingLayout.bringToFront();
				loadingLayout.setVisibility(View.VISIBLE);
				loadingText.setText(message);
			}else{
				loadingLayout.setVisibility(View.GONE);
			}
			
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Short toast centred on screen; toastL is the same with LENGTH_LONG.
	 */
	public void toast(String message) {
		Toast shortT = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		shortT.setGravity(Gravity.CENTER, 0, 0);
		shortT.show();
	}
	
	public void toastL(String message) {
		Toast longT = Toast.makeText(this, message, Toast.LENGTH_LONG);
		longT.setGravity(Gravity.CENTER, 0, 0);
		longT.show();
	}
	
}
