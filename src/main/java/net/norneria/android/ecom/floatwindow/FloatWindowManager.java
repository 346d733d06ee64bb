/*
 * Static holder for the single overlay: it creates the FloatView once, adds it to the cached
 * WindowManager with parameters built on the first show, and removes it again. The FloatView
 * shares the same LayoutParams object and moves the window by editing it. That object survives
 * removal, so a later show reuses the last position. It also starts and stops FloatWindowService.
 */
package net.norneria.android.ecom.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import net.norneria.android.FloatWindowService;

public class FloatWindowManager {

	private static WindowManager              windowManager;
	private static FloatView                  floatView;
	private static WindowManager.LayoutParams layoutParams;
	private static FloatPlaceholder           placeholder;
	
	/**
	 * 启动悬浮窗Service
	 */
	public static void startFloatService(Context context) {
		Intent intent = new Intent(context, FloatWindowService.class);
		context.startService(intent);
	}
	
	public static boolean isShowing() {
		// True while either view reference is held; the remove methods clear them.
		return (floatView != null) || (placeholder!= null);
	}
	
	/**
	 * 停止悬浮窗Service，并从WindowManager移除悬浮视图
	 */
	public static void stopFloatService(Context context) {
		removePlaceholder(context);
		removeFloatView(context);
		context.stopService(new Intent(context, FloatWindowService.class));
	}
	
	/**
	 * 显示悬浮视图
	 */
	public static void showFloatView(Context context) {
		WindowManager wm = getWindowManager(context);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		if (floatView == null) {
			// The FloatView must be built before the params below, since its constructor sets
			// FloatView.buttonWidth and buttonHeight.
			floatView = new FloatView(context);
			if (layoutParams == null) {
				layoutParams = new LayoutParams();
				// since Android 8 an app's overlay must be of the overlay type
				layoutParams.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
				layoutParams.format = PixelFormat.RGBA_8888;
				// Touches outside the overlay pass to the windows behind it, and the overlay does
				// not take key focus.
				layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.width = FloatView.buttonWidth;
				layoutParams.height = FloatView.buttonHeight;
				// With LEFT|TOP gravity the window starts at x equal to the screen width and y at
				// half the height, e.g. (1080, 960) on a 1080x1920 screen.
				layoutParams.x = screenWidth;
				layoutParams.y = screenHeight / 2;
			}
			floatView.setParams(layoutParams);
			wm.addView(floatView, layoutParams);
		}
	}
	
	/**
	 * 将悬浮视图从WindowManager移除
	 */
	public static void removeFloatView(Context context) {
		if (floatView != null) {
			WindowManager wm = getWindowManager(context);
			wm.removeView(floatView);
			floatView = null;
		}
	}
	
	public static void removePlaceholder(Context context) {
		if (placeholder != null) {
			WindowManager wm = getWindowManager(context);
			wm.removeView(placeholder);
			placeholder = null;
		}
	}
	
	
	/**
	 * 根据当前位置，贴边显示
	 */
	public static void snapToEdge(Context context) {
		WindowManager wm = getWindowManager(context);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Picks the nearer edge by the midpoint: on a 1080-wide screen, x 700 becomes 1080 minus
		// the width and x 400 becomes 0. Only x changes, and layoutParams must already exist.
		if (layoutParams.x > screenWidth / 2) {
			layoutParams.x = screenWidth - layoutParams.width;
		} else {
			layoutParams.x = 0;
		}
	}

	
	/**
	 * 返回当前程序的WindowManager
	 */
	private static WindowManager getWindowManager(Context context) {
		// The WindowManager from the first context passed is kept for all later calls.
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}
}
