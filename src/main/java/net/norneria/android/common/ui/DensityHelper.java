package net.norneria.android.common.ui;

import android.content.Context;

public class DensityHelper {
	private final float density;

	private DensityHelper(float density) {
		this.density = density;
	}

	public static DensityHelper getInstance(Context context) {
		return new DensityHelper(context.getResources().getDisplayMetrics().density);
	}

	public int dpToPx(int dp) {
		return (int) (dp * density + 0.5f);
	}
}
