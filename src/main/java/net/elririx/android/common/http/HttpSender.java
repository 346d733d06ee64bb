package net.elririx.android.common.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.elririx.android.common.log.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpSender {

	/**
	 * POSTs the pairs as a form and gives back the response body, or null when the exchange fails.
	 */
	public static String post(Context context, String url, List<? extends NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
