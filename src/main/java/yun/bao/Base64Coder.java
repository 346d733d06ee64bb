package yun.bao;

import java.util.Base64;

/** Base64 text of pictures sent to the server. */
public class Base64Coder {
	/** Base64 of in, broken into lines of 76 characters. */
	public static String encodeLines(byte[] in) {
		// Lines are separated by "\n", with no separator after the last line.
		return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(in);
	}
}
