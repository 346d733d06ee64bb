package net.norneria.android.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** A thumbnail's picture drawn over its border. */
class ThumbnailDrawable extends LayerDrawable {

	ThumbnailDrawable(ThumbnailButton button, Drawable face, Drawable border) {
		// Layers draw in array order, so the border goes first and the face lands on top.
		super(new Drawable[] { border, face });
	}
}
