package net.elririx.android.ui.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.norneria.android.util.codec.ByteCodec;

public class BitmapLoader {

	public static Bitmap loadBitmap(String encoded) {
		byte[] buf;
		Bitmap ret = null;
		if (encoded != null) {
			try {
				buf = ByteCodec.decode(encoded);
				if (buf != null) {
					ret = BitmapFactory.decodeByteArray(buf, 0, buf.length);
				}
			} catch (Throwable e) {
			}
		}
		return ret;
	}

}
