package net.norneria.android.util.codec;

import android.util.Base64;

/** Base64 text to bytes; null when there is nothing in it. */
public class ByteCodec {

	public static byte[] decode(String text) {
		byte[] bytes = Base64.decode(text, Base64.DEFAULT);
		return bytes.length == 0 ? null : bytes;
	}
}
