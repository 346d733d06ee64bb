package net.quavavel.android;

/**
 * The SDK user's signed identity from the payment server.
 */
public class GameUserInfo {
	/**
	 * OrderRecord stores this under "user", with timestamp_s as "ts". A missing ts reads back as
	 * 0.
	 */
	private String uid;
	private String sign;
	private int timestamp_s;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getTimestamp_s() {
		return timestamp_s;
	}

	public void setTimestamp_s(int timestamp_s) {
		this.timestamp_s = timestamp_s;
	}
}
