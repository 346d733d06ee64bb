package net.norneria.android.widget;

import android.content.Context;
import android.widget.ImageView;

/** The browser's close button: the platform's close picture on a dark shade. */
public class CloseButton extends ImageView {

	public CloseButton(Context context) {
		super(context);
		setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// 0x66000000 is black at alpha 0x66, about 40% opaque.
		setBackgroundColor(0x66000000);
	}
}
