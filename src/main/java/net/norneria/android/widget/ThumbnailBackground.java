package net.norneria.android.widget;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/** A thumbnail button's background: clear, shaded while pressed. */
class ThumbnailBackground extends StateListDrawable {

	ThumbnailBackground(ThumbnailButton button) {
		// 0x33000000 is black at about 20% opacity.
		addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0x33000000));
		// The empty state set matches every state, so it must come last. StateListDrawable uses
		// the first match.
		addState(new int[0], new ColorDrawable(0));
	}
}
