package net.norneria.android.web.browser;

import java.io.Serializable;

/**
 * What EcomBrowser opens and how. Nothing in the SDK sets a post body, request method, loading
 * message or close-button corner, so those keep their defaults: a GET, the default message, no
 * close button.
 */
public class BrowserParams implements Serializable {
	private final int pageStyle;
	private final int pageOptions;
	private int type;
	private int flags;
	private String url;

	public BrowserParams(int pageStyle, int pageOptions) {
		this.pageStyle = pageStyle;
		this.pageOptions = pageOptions;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getPostData() {
		return null;
	}

	/** 2 posts the post data, anything else loads the URL. */
	public int getRequestMethod() {
		return 0;
	}

	public String getLoadingMessage() {
		return null;
	}

	public int getPageStyle() {
		return pageStyle;
	}

	public int getPageOptions() {
		return pageOptions;
	}

	public int getPageMode() {
		return type;
	}

	/** 1 to 4 put the close button in a corner; anything else hides it. */
	public int getCloseButtonPosition() {
		return 0;
	}
}
