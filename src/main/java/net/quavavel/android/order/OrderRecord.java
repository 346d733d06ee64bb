package net.quavavel.android.order;

import net.elririx.android.common.json.JsonUtil;
import net.quavavel.android.GameUserInfo;
import net.elririx.android.storage.cache.Cacheable;

import org.json.JSONObject;

/**
 * An account's session with the payment server, stored by OrderManager under the account id.
 */
public class OrderRecord implements Cacheable {
	private String oid;
	private String secret;
	private int type;
	private String password;
	/**
	 * validSeconds counts from loginTime, which is in milliseconds.
	 */
	private int validSeconds;
	private int uid;
	private String session;
	private String url;
	private String userName;
	private long loginTime;
	private GameUserInfo gameUserInfo;

	public OrderRecord(String id, String secret, int type) {
		this.oid = id;
		this.secret = secret;
		this.type = type;
	}

	/**
	 * An empty record to load the one stored under that key.
	 */
	public OrderRecord(String cacheKey) {
		this.oid = cacheKey;
	}

	public boolean isExpired() {
		// 1000L makes the product long. For example, 3,000,000 s is 3,000,000,000 ms, which would
		// overflow an int. A record with 0 validSeconds is already expired.
		return loginTime + validSeconds * 1000L < System.currentTimeMillis();
	}

	public long getTime() {
		return loginTime;
	}

	public String getOid() {
		return oid;
	}

	public int getUid() {
		return uid;
	}

	public String getSession() {
		return session;
	}

	public String getUrl() {
		return url;
	}

	public GameUserInfo getGameUserInfo() {
		return gameUserInfo;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setValidSeconds(int validSeconds) {
		this.validSeconds = validSeconds;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public void setGameUserInfo(GameUserInfo gameUserInfo) {
		this.gameUserInfo = gameUserInfo;
	}

	@Override
	public String getCacheKey() {
		return oid;
	}

	@Override
	public long getValidCacheTime_ms() {
		return -1;
	}

	@Override
	public String serialize() {
		try {
			// JSONObject.put with a null value removes the key, so null fields are left out and
			// read back as null.
			JSONObject json = new JSONObject().put("id", oid).put("secret", secret).put("type", type)
					.put("password", password).put("valid", validSeconds).put("uid", uid).put("session", session)
					.put("url", url).put("username", userName).put("login", loginTime);
			if (gameUserInfo != null) {
				json.put("user", new JSONObject().put("uid", gameUserInfo.getUid()).put("sign", gameUserInfo.getSign())
						.put("ts", gameUserInfo.getTimestamp_s()));
			}
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean deserialize(String content) {
		// Returns false only when JsonUtil.parse gives null. Missing fields take the defaults
		// below.
		JSONObject json = JsonUtil.parse(content);
		if (json == null) {
			return false;
		}
		// id falls back to the current oid, so a record made from its cache key keeps that key.
		oid = JsonUtil.getString(json, "id", oid);
		secret = JsonUtil.getString(json, "secret", null);
		type = JsonUtil.getInt(json, "type", 0);
		password = JsonUtil.getString(json, "password", null);
		validSeconds = JsonUtil.getInt(json, "valid", 0);
		uid = JsonUtil.getInt(json, "uid", 0);
		session = JsonUtil.getString(json, "session", null);
		url = JsonUtil.getString(json, "url", null);
		userName = JsonUtil.getString(json, "username", null);
		loginTime = JsonUtil.getLong(json, "login", 0);
		JSONObject user = JsonUtil.getJSONObject(json, "user", null);
		if (user != null) {
			// gameUserInfo is replaced only when a user object is stored. Otherwise the previous
			// value stays.
			gameUserInfo = new GameUserInfo();
			gameUserInfo.setUid(JsonUtil.getString(user, "uid", null));
			gameUserInfo.setSign(JsonUtil.getString(user, "sign", null));
			gameUserInfo.setTimestamp_s(JsonUtil.getInt(user, "ts", 0));
		}
		return true;
	}
}
