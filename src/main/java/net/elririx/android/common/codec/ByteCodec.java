package net.elririx.android.common.codec;

import android.util.Base64;

/**
 * Base64 text to bytes; an empty text gives null.
 */
public class ByteCodec {

	public static byte[] decode(String text) {
		return text.length() == 0 ? null : Base64.decode(text, Base64.DEFAULT);
	}
}
