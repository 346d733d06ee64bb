/*
 * Image button whose picture is decoded from an encoded string and shown center-cropped through
 * ThumbnailDrawable, with a ThumbnailBackground behind it.
 */
package net.norneria.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import net.norneria.android.image.ImageDecoder;

public class ThumbnailButton extends ImageButton {

	public ThumbnailButton(Context ctx, String imageBase64) {
		super(ctx);
		try {
			setScaleType(ImageView.ScaleType.CENTER_CROP);
			Bitmap bm = ImageDecoder.decodeBitmap(imageBase64);
			// If decoding fails, no drawable or background is set, which leaves a plain
			// ImageButton.
			if ( bm != null ) {
				BitmapDrawable draw = new BitmapDrawable ( getResources(), bm );
				applyDrawables ( draw, draw );
			}
		} catch(Throwable e) {}
	}
	
	private void applyDrawables (Drawable faceDrawable, Drawable borderDrawable) {
		// Each step has its own try, so a failing image still lets the background be set.
		try {
			setImageDrawable ( new ThumbnailDrawable(this, faceDrawable, borderDrawable) );
		} catch ( Throwable e ) {
		}
		
		try {
			setBackgroundDrawable(new ThumbnailBackground(this));
		} catch (Throwable e ) {
		}
	}
}
