package net.elririx.android.common.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Keeps text as Base64 of its UTF-8 bytes (encode/decode). The key the callers pass is stripped where
 * they pass it, and is not used. decrypt stands for the SDK's decryption of its hidden constants, which
 * stay hidden: it decrypts nothing and gives null.
 */
public class StringCodec {

	public static String encode(String text, String key) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text, String key) {
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	public static String decrypt(String data, String key) {
		return null;
	}
}
