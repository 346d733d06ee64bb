/*
 * Holds cached data for one source key and converts it to and from a JSON string for the Cacheable
 * store. The constructor normalizes the key, hashes it into the cache key and sets the lifetime.
 * serialize runs the source key and title through StringCodec.encode. deserialize accepts a string
 * only when its decoded source equals this entry's key, then restores each field in its own try
 * block, so one bad field leaves the others loaded. A ResponseReader given at construction
 * re-parses a nested object into parsedInfo.
 */
package net.elririx.android.cache;

import net.elririx.android.data.product.ProductInfo;
import net.elririx.android.storage.cache.Cacheable;
import net.elririx.android.common.crypto.HashUtil;
import net.elririx.android.common.codec.StringCodec;
import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.common.util.SchemeUtil;

import org.json.JSONObject;

/**
 * 缓存条目
 */
public class CacheEntry implements Cacheable {
	
	/**
	 * 产品信息
	 */
	private ProductInfo productInfo;
	
	/**
	 * 返回的请求结果解析信息
	 */
	private ResponseParser parsedInfo;
	
	/**
	 * 源地址，序列化时编码保存
	 */
	private String sourceKey;
	private String cacheKey;
	private String title;
	private String subtitle;
	private String extra;
	
	/**
	 * 缓存数据是否有效
	 */
	private boolean valid;
	
	/**
	 * 是否可缓存
	 */
	private boolean enabled;
	
	/**
	 * 时间戳
	 */
	private long timestamp;
	
	/**
	 * 缓存时间段
	 */
	private long cacheTime;
	
	/**
	 * 附加消息
	 */
	private String message;
	
	/**
	 * 解析外部数据的监听器，由构造方法传入
	 */
	private ResponseReader listener;
	
	public CacheEntry(String sourceKey, ResponseReader listener) {
		// 480 * 1000L is 480000 ms, or eight minutes, which getValidCacheTime_ms reports; the L
		// keeps the product a long.
		cacheTime = 480 * 1000L;
		valid = false;
		enabled =true;
		String _sourceKey = SchemeUtil.normalize ( sourceKey );
		// A key that normalizes to null is rejected, so every entry has a non-null sourceKey and
		// cacheKey.
		if ( _sourceKey == null ) {
			throw new NullPointerException ( "" );
		}
		this.sourceKey = _sourceKey;
		cacheKey = computeCacheKey(_sourceKey);
		this.listener = listener;
	}
	
	/**
	 * Static so a store can compute the lookup key without building an entry; it hashes the string
	 * as given, while the constructor passes the normalized key.
	 */
	public static String computeCacheKey (String pageUrl) {
		return HashUtil.digest(pageUrl);
	}
	
	public String getMessage() {
		return message;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setParsedInfo(ResponseParser info) {
		this.parsedInfo = info;
	}
	
	public void setProductInfo( ProductInfo info ) {
		this.productInfo = info;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getTitle() {
		return title;
	}


	
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}

	public boolean isValid() {
		return valid;
	}
	
	public ResponseParser getParsedInfo() {
		return parsedInfo;
	}
	
	public ProductInfo getProductInfo() {
		return productInfo;
	}

	@Override
	public String getCacheKey() {
		return cacheKey;
	}

	@Override
	public long getValidCacheTime_ms() {
		return cacheTime;
	}

	@Override
	public boolean deserialize(String jsonData) {
		// Stays false unless the JSON parses and its source matches; once they match it becomes
		// true even if single fields failed to load.
		boolean response = false;
		
		try {
			JSONObject jo = JsonUtil.parse(jsonData);
			if ( jo != null ) {
				String presetSource = JsonUtil.getString(jo, "", (String)null);
				if ( presetSource != null ) {
					String _presetSource = StringCodec.decode(presetSource, "");
					// A record stored for another source is rejected here, before any field of
					// this entry is touched.
					if  ( _presetSource != null && _presetSource.equals(sourceKey) ) {
						try {
							String base64Title = JsonUtil.getString(jo, "", (String)null);
							if ( base64Title != null ) {
								String _title = StringCodec.decode(base64Title, "");
								if ( _title != null ) {
									this.title = _title;
								}
							}
						} catch (Throwable e) {}
						
						try {
							// subtitle, valid, enabled and timestamp default to their current
							// values, so a missing key keeps them; title also keeps its value, but
							// extra and message default to null and are cleared.
							this.subtitle = JsonUtil.getString(jo, "", subtitle);
						} catch ( Throwable e ) {}
						
						try {
							this.valid = JsonUtil.getBoolean(jo, "", valid);
						} catch ( Throwable e ) {}
						
						try {
							this.enabled = JsonUtil.getBoolean(jo, "", enabled);
						} catch (Throwable e) {}
						
						try {
							this.timestamp = JsonUtil.getLong(jo, "", timestamp);
						} catch ( Throwable e ) {}
						
						try {
							this.extra = JsonUtil.getString(jo, "", (String)null);
						} catch (Throwable e) {}
						
						try {
							this.message = JsonUtil.getString(jo, "", (String)null);
						} catch (Throwable e) {}
						
						try {
							String productName = JsonUtil.getString(jo, "", (String)null);
							String productPhotoUrl = JsonUtil.getString(jo, "", (String)null);
							String productStore = JsonUtil.getString(jo, "", (String)null);
							String productPrice = JsonUtil.getString(jo, "", (String)null);
							ProductInfo pInfo = new ProductInfo ();
							pInfo.setName(productName);
							pInfo.setStore(productStore);
							pInfo.setPhotoUrl(productPhotoUrl);
							pInfo.setPrice(productPrice);
							// 判断是否取到产品信息
							if ( pInfo.hasInfo() ) {
								// If the product read comes back empty, any productInfo set
								// earlier is kept.
								this.productInfo = pInfo;
							}
						} catch (Throwable e) {}
						
						try {
							if ( listener != null ) { // 如果 listener 不为 null，则对外部数据进行再解析
								JSONObject elem = JsonUtil.getJSONObject(jo, "", (JSONObject)null);
								if ( elem != null ) {
									// The reader receives the current parsedInfo and its return
									// value replaces it; with no listener the nested object is
									// ignored.
									parsedInfo = listener.read(elem, parsedInfo);
								}
							}
						} catch (Throwable t) {}
						
						response = true;
					}
				}
			}
		} catch (Throwable t) {}
		
		return response;
	}

	@Override
	public String serialize() {
		// Stays null if building the JSON throws.
		String response = null;
		try {
			JSONObject json = new JSONObject ();
			json.put("", StringCodec.encode(sourceKey, ""));
			// Only sourceKey and title go through StringCodec, matching the two fields deserialize
			// decodes; subtitle is stored as plain text.
			if ( title != null ) {
				json.put("", StringCodec.encode(title, ""));
			}
			if ( subtitle != null ) {
				json.put("", subtitle);
			}
			json.put("", valid);
			json.put("", timestamp);
			if ( parsedInfo != null ) {
				try {
					JSONObject joElem = parsedInfo.toJson();
					if ( joElem != null ) {
						json.put("", joElem);
					}
				} catch (Throwable t) {}
			}
			
			// Product fields are written only when hasInfo holds, the same test deserialize
			// applies before keeping them.
			if ( productInfo != null && productInfo.hasInfo() ) {
				try {
					json.put("", productInfo.getName());
					json.put("", productInfo.getPhotoUrl());
					json.put("", productInfo.getStore());
					json.put("", productInfo.getPrice());
				} catch (Throwable e) {}
			}
			json.put("", enabled);
			// For a null message, JSONObject.put removes the mapping instead of storing null, so
			// deserialize reads it back as null.
			json.put("", message);
			
			try {
				if ( extra != null ) json.put("", extra);
			} catch (Throwable t) {}
			
			response = json.toString();
		} catch ( Throwable t ) {
		}
		
		return response;
	}
}
