package net.elririx.android.common.env;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {
	private final DisplayMetrics metrics;

	private ScreenInfo(DisplayMetrics metrics) {
		this.metrics = metrics;
	}

	public static ScreenInfo getInstance(Context context) {
		return new ScreenInfo(context.getResources().getDisplayMetrics());
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}

	public int getDensity() {
		return metrics.densityDpi;
	}
}
