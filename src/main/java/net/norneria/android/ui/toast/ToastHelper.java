package net.norneria.android.ui.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	private final Context context;

	public ToastHelper(Context context) {
		this.context = context;
	}

	/** Shows the text for about durationMs milliseconds. */
	public void show(String text, int durationMs) {
		Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
