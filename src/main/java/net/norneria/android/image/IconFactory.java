package net.norneria.android.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** The SDK's pictures as base64 PNG text: plain one-colour placeholders. */
public class IconFactory {

	public static String getFloatIcon() {
		return solid(0xFFFF6600);
	}

	public static String getArrowIcon() {
		return solid(0xFF999999);
	}

	public static String getAlternateArrowIcon() {
		return solid(0xFFFF6600);
	}

	public static String getBackIcon() {
		return solid(0xFF444444);
	}

	public static String getAltBackIcon() {
		return solid(0xFF888888);
	}

	private static String solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
