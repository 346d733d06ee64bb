/*
 * Turns an encoded image string into a Bitmap: ByteCodec yields the bytes and BitmapFactory
 * decodes them.
 */
package net.norneria.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.norneria.android.util.codec.ByteCodec;

public class ImageDecoder {
	
	public static Bitmap decodeBitmap(String base64Image) {
		Bitmap response = null;
		
		// Null input, failed decoding or any Throwable gives null.
		if ( base64Image != null ) {
			try {
				byte [] bin = ByteCodec.decode(base64Image);
				if (bin != null) {
					response = BitmapFactory.decodeByteArray(bin, 0, bin.length);
				}
			} catch (Throwable t) {}
		}
		
		return response;
	}
	
}
