package net.quavavel.android;

import android.content.Context;

import net.elririx.android.common.crypto.HashUtil;
import net.elririx.android.common.log.Logger;
import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.common.util.SchemeUtil;
import net.elririx.android.storage.cache.Cacheable;
import net.elririx.android.storage.cache.CacheSpace;
import net.elririx.android.storage.cache.SecureCacheStore;

import org.json.JSONObject;

public class GameParamInfo implements Cacheable {

	public GameParamInfo() {

	}

	GameParamInfo(Context context) {
		this.context = context;
		CacheSpace space = new CacheSpace(context, "", 1);
		this.storage = new SecureCacheStore(context, "", space);

	}

	private static GameParamInfo createInstance(Context context) {

		GameParamInfo tmp = new GameParamInfo(context);
		try {
			tmp.storage.load(tmp);
		} catch (Throwable e) {
			Logger.log(e);
		}
		return tmp;
	}

	public static GameParamInfo getInstance(Context context) {
		if (instance == null) {
			instance = GameParamInfo.createInstance(context);
		}
		return instance;
	}

	public void Async_save() {
		new Thread(new SaveRunnable(this)).start();
	}

	public void copy(Context context, GameParamInfo param) {
		if (param != null) {
			if (null == instance) {
				instance = new GameParamInfo(context);
			}
			instance.deserialize(param.serialize());
		}
	}

	@Override
	public boolean deserialize(String content) {
		boolean ret = false;
		JSONObject jdata = null;
		try {
			jdata = JsonUtil.parse(content);
			if (jdata != null) {
				appId = JsonUtil.getString(jdata, "", appId);
				appSecret = JsonUtil.getString(jdata, "", appSecret);
				areaId = JsonUtil.getString(jdata, "", areaId);
				channelId = JsonUtil.getString(jdata, "", channelId);
				childChannel = JsonUtil.getString(jdata, "", childChannel);
				cpId = JsonUtil.getString(jdata, "", cpId);
				serverId = JsonUtil.getString(jdata, "", serverId);
				testMode = JsonUtil.getBoolean(jdata, "", testMode);
				sdkCallBack = JsonUtil.getBoolean(jdata, "", sdkCallBack);

				ret = true;
			}
		} catch (Throwable e) {
			try {
				Logger.log(e);
			} catch (Throwable e1) {
			}
		}
		return ret;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getAreadId() {
		return (SchemeUtil.isEmpty(areaId) ? "" : areaId);
	}

	@Override
	public String getCacheKey() {
		if (cacheKey == null) {
			cacheKey = HashUtil.digest("");
		}
		return cacheKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChildChannel() {
		return childChannel;
	}

	public String getCpId() {
		return (SchemeUtil.isEmpty(cpId) ? "" : cpId);
	}

	public String getServerId() {
		return (SchemeUtil.isEmpty(serverId) ? "" : serverId);
	}

	@Override
	public long getValidCacheTime_ms() {
		return PERSIST_CACHE_TIME;
	}

	public boolean isDeduplication() {
		return deduplication;
	}

	public boolean isSDKCallBack() {
		return sdkCallBack;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public boolean save() {
		boolean ret = false;
		try {
			ret = storage.save(this);
		} catch (Throwable e) {
			Logger.log(e);
		}
		return ret;
	}

	@Override
	public String serialize() {
		JSONObject jdata = null;
		String content = null;
		try {
			jdata = new JSONObject();
			jdata.put("", appId);
			jdata.put("", appSecret);
			jdata.put("", areaId);
			jdata.put("", channelId);
			jdata.put("", childChannel);
			jdata.put("", cpId);
			jdata.put("", serverId);
			jdata.put("", testMode);
			jdata.put("", sdkCallBack);
			content = jdata.toString();
		} catch (Throwable e) {
			Logger.log(e);
			content = null;
		}
		return content;
	}

	public void setAppId(String value) {
		appId = value;
	}

	public void setAppSecret(String value) {
		appSecret = value;
	}

	public void setAreadId(String value) {
		areaId = value;
	}

	public void setChannel(String channelid, String childChannel2) {
		channelId = channelid;
		childChannel = childChannel2;
		if (channelId != null) {
			channelId = channelId.trim();
		}
		if (childChannel != null) {
			childChannel = childChannel.trim();
		}
	}

	public void setCpId(String value) {
		cpId = value;
	}

	public void setDeduplication(boolean deduplication) {
		this.deduplication = deduplication;
	}

	public void setSDKCallBack(boolean value) {
		sdkCallBack = value;
	}

	public void setServerId(String value) {
		serverId = value;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	static GameParamInfo instance = null;
	SecureCacheStore storage;
	private Context context;
	private static final long PERSIST_CACHE_TIME = -1L;

	private String appId;
	private String appSecret;
	private String areaId;
	private String channelId;
	private String childChannel;
	private String cpId;
	private String serverId;
	private boolean sdkCallBack;
	private boolean testMode;
	private boolean deduplication = true;
	private String cacheKey;

}
