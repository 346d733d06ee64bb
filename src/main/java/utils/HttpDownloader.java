package utils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Blocking HTTP GET for the app's server calls.
 */
public class HttpDownloader {

	/** Returns the body as UTF-8 text, or null when the request fails. */
	public String download(String urlStr) {
		try {
			// The body is decoded as UTF-8, whatever charset the server states.
			Reader in = new InputStreamReader(new URL(urlStr).openStream(), "UTF-8");
			try {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					sb.append(buf, 0, n);
				}
				return sb.toString();
			} finally {
				// The reader closes even when reading throws. The exception then turns into a null
				// return.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
