package net.elririx.android.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import net.norneria.android.util.codec.ByteCodec;

public class FallbackImageView extends ImageView {
	public FallbackImageView(Context context) {
		super(context);
		try {
			byte[] buf = ByteCodec.decode("");
			setImageBitmap(BitmapFactory.decodeByteArray(buf, 0, buf.length));
		} catch (Throwable e) {
			try {
				setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			} catch (Throwable e1) {
			}
		}
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
}
