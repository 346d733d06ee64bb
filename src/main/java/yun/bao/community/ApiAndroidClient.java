/*
 * Returns HttpDownloader.download's result for a URL, using a fresh downloader per call.
 */
package yun.bao.community;

import utils.HttpDownloader;

public class ApiAndroidClient {
	public static String communityGetRequest(String url) {
		HttpDownloader http = new HttpDownloader();
		return http.download(url);
	}
}
