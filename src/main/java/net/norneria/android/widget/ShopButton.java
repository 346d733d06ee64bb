package net.norneria.android.widget;

import android.content.Context;
import android.widget.Button;

/** The title bar's shop button. */
public class ShopButton extends Button {

	/**
	 * Behaves exactly as a plain Button built with this context.
	 */
	public ShopButton(Context context) {
		super(context);
	}
}
