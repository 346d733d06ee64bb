package net.elririx.android.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.elririx.android.common.codec.StringCodec;
import net.elririx.android.common.http.HttpSender;
import net.elririx.android.common.util.SchemeUtil;
import net.elririx.android.report.content.ReportBuilder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatsUploader extends Thread {
	private Context appContext;
	private int type = 1;

	private String entries;

	public StatsUploader(Context context, int t, List<String> urls) {
		init(context, t);
		if (urls != null) {
			try {
				// join the normalized entries with '|', skipping those that normalize to null
				StringBuilder ubuf = new StringBuilder(512);
				for (int i = 0; i < urls.size(); i++) {
					String url = urls.get(i);
					String purl = SchemeUtil.normalize(url);
					if (purl != null) {
						if (ubuf.length() > 0) {
							ubuf.append('|');
						}
						ubuf.append(purl);
					}
				}
				if (ubuf.length() > 0) {
					entries = ubuf.toString();
				}
			} catch (Throwable e) {
			}
		}
	}

	public static String getReportUrl() {
		String ret = null;
		try {
			ret = StringCodec.decrypt("", "");
		} catch (Throwable e) {
		}
		return ret;
	}

	private void init(Context context, int t) {
		try {
			// only 0, 1 and 2 are accepted; anything else falls back to 1
			type = (t != 0 && t != 1 && 2 != t ? 1 : t);
		} catch (Throwable e) {
		}
		if (context != null) {
			try {
				appContext = context.getApplicationContext();
			} catch (Throwable e) {
			}
		}
	}

	public static void send(Context context, List<String> urls) {
		try {
			new StatsUploader(context, 1, urls)
					.start();
		} catch (Throwable e) {
		}
	}

	@Override
	public void run() {
		try {
			super.run();
		} catch (Throwable e) {
		}
		try {
			if (entries != null && appContext != null) {
				String url = getReportUrl();
				if (url != null) {
					String content = ReportBuilder.build(appContext, type, entries);
					if (content != null) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						params.add(new BasicNameValuePair("", content));
						HttpSender.post(appContext, url, params);
					}
				}
			}
		} catch (Throwable e) {
		}
	}

}
