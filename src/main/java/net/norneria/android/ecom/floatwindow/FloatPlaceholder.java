/*
 * A LinearLayout that adds nothing of its own; its protected constructor limits creation to this
 * package and to subclasses.
 */
package net.norneria.android.ecom.floatwindow;

import android.content.Context;
import android.widget.LinearLayout;

public class FloatPlaceholder extends LinearLayout {
	
	/**
	 * 此View将渲染为空白LinearLayout
	 */
	protected FloatPlaceholder (Context context) {
		super(context);
	}
}
