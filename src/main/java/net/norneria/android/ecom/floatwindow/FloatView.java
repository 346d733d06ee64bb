/*
 * Draggable overlay button: a 60dp icon shown at rest and a 50dp icon shown while dragging, both
 * stacked in a FrameLayout inside this view. Touches move the window by rewriting the
 * WindowManager.LayoutParams passed in through setParams, which must happen before the first
 * touch. On release the view asks FloatWindowManager to snap to a screen edge and restores the
 * resting size. If the finger moved less than 5 pixels on both axes, it opens the Ecom view. The
 * constructor publishes the resting size in static fields that FloatWindowManager reads when it
 * builds the window parameters.
 */
package net.norneria.android.ecom.floatwindow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import net.norneria.android.ecom.EcManager;
import net.norneria.android.common.ui.DensityHelper;
import net.norneria.android.image.IconFactory;
import net.norneria.android.image.ImageDecoder;

public class FloatView extends LinearLayout {

	/**
	 * 记录 status bar 的高度
	 */
	private static int statusBarHeight;

	/**
	 * 设置外部为floatView设置icon, 当此变量>0时将使用外部设置的图标
	 */
	private static int                        iconResId   = -1;

	/**
	 * 拖动时显示的图标宽高
	 */
	private        int                        iconWidth;
	private        int                        iconHeight;

	/**
	 * 浮动窗口按钮大小
	 */
	public static  int                        buttonWidth;
	/**
	 * Each constructor sets these from the resting layout's params, which are WRAP_CONTENT, so at
	 * rest the window wraps the 60dp icon.
	 */
	public static  int                        buttonHeight;
	/**
	 * 记录当前按钮是否正在拖动
	 */
	private        boolean                    dragging;

	/**
	 * 记录系统窗口的窗口管理器
	 */
	private        WindowManager              windowManager;

	/**
	 * 显示的窗口布局
	 * 
	 */
	private        LinearLayout               expandedLayout;

	private        ImageView                  iconView;

	/**
	 * 记录系统窗口的窗口布局属性
	 */
	private        WindowManager.LayoutParams layoutParams;
	
	/**
	 * touchOffset is the finger's position inside the view at ACTION_DOWN; rawX/rawY is the latest
	 * screen position minus the status bar; downRaw is that screen position at ACTION_DOWN.
	 */
	private        float                      touchOffsetX;
	private        float                      touchOffsetY;
	private        float                      rawX;
	private        float                      rawY;
	private        float                      downRawX;
	private        float                      downRawY;

	/**
	 * 构造方法，完成相关初始化操作
	 */
	public FloatView(Context context) {
		super ( context );
		DensityHelper density = DensityHelper.getInstance(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		FrameLayout mainLayout = new FrameLayout(context);
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		expandedLayout = new LinearLayout(context);
		ImageView imageView = new ImageView(context);
		if (iconResId > 0) {  // 使用外部设置的icon
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), iconResId));
		} else {
			imageView.setImageBitmap(ImageDecoder.decodeBitmap(IconFactory.getFloatIcon()));
		}
		expandedLayout.addView(imageView, new LinearLayout.LayoutParams(density.dpToPx(60), density.dpToPx(60)));
		mainLayout.addView(expandedLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iconView = new ImageView(context);
		if (iconResId > 0) { // 使用外部设置的icon
			iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), iconResId));
		} else {
			iconView.setImageBitmap(ImageDecoder.decodeBitmap(IconFactory.getFloatIcon()));
		}
		iconView.setVisibility(View.GONE);
		mainLayout.addView(iconView, new FrameLayout.LayoutParams(density.dpToPx(50), density.dpToPx(50)));
		addView(mainLayout, mainParams);
		iconWidth = iconView.getLayoutParams().width;
		iconHeight = iconView.getLayoutParams().height;
		buttonWidth = expandedLayout.getLayoutParams().width;
		buttonHeight = expandedLayout.getLayoutParams().height;
	}
	
	/**
	 * The icon id is read only in the constructor, so it must be set before a FloatView is built;
	 * values of zero or below are refused.
	 */
	public static Boolean setIconResId(int resId) {
		if (resId > 0) {
			iconResId = resId;
			return true;
		}
		return false;
	}

	/**
	 * 重新设置按钮在屏幕中的位置
	 */
	private void updatePosition() {
		// Keeps the touched point under the finger: with offset (20, 30) and raw (400, 850), the
		// window moves to (380, 820).
		layoutParams.x = (int) (rawX - touchOffsetX);
		layoutParams.y = (int) (rawY - touchOffsetY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * 切换悬浮按钮展开/隐藏状态
	 */
	private void updateLayout() {
		// The visibility check makes the shrink happen once per drag, even though every
		// ACTION_MOVE calls this.
		if (dragging && iconView.getVisibility() != View.VISIBLE) {
			layoutParams.width = iconWidth;
			layoutParams.height = iconHeight;
			windowManager.updateViewLayout(this, layoutParams);
			expandedLayout.setVisibility(View.GONE);
			iconView.setVisibility(View.VISIBLE);
		} else if (!dragging) {
			// Snapping runs before the width is restored, so it uses the width in force during the
			// drag.
			FloatWindowManager.snapToEdge(getContext());
			layoutParams.width = buttonWidth;
			layoutParams.height = buttonHeight;
			windowManager.updateViewLayout(this, layoutParams);
			expandedLayout.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开 Ecom 视图
	 */
	private void openEcomView() {
		EcManager.showEcomView(getContext());
	}

	/**
	 * 获取系统状态栏的高度
	 * 
	 * @return 状态栏的高度
	 */
	private int getStatusBarHeight() {
		// The cache is static and 0 means not yet read, so a failed lookup is retried on the next
		// call and returns 0.
		if (statusBarHeight == 0) {
			try {
				// Looks up the platform's internal status_bar_height dimension by reflection.
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimens = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int resId = (Integer) field.get(dimens);
				statusBarHeight = getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 拦截屏幕触点事件
	 * 
	 * @param event
	 *            当前事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			touchOffsetX = event.getX();
			touchOffsetY = event.getY();
			downRawX = event.getRawX();
			// The status bar height is subtracted so these values share the coordinate space of
			// layoutParams.y.
			downRawY = event.getRawY() - getStatusBarHeight();
			rawX = event.getRawX();
			rawY = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			rawX = event.getRawX();
			rawY = event.getRawY() - getStatusBarHeight();
			updateLayout();
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			updateLayout();
			// ACTION_UP does not update rawX/rawY, so this compares against the last DOWN or MOVE
			// position; for example, down at (300, 750) and last move at (303, 748) counts as a
			// tap.
			if (Math.abs(downRawX - rawX) < 5 && Math.abs(downRawY - rawY) < 5) {
				openEcomView();
			}
			break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the following MOVE and UP events
		// coming to this view.
		return true;
	}

	/**
	 * 初始化悬浮按钮在屏幕中的位置信息
	 */
	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}
}
