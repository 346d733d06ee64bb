package net.elririx.android.storage.cache;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.elririx.android.common.crypto.HashUtil;

/**
 * Keeps Cacheables in a CacheSpace under their cache keys, AES-encrypted with a key made from the password,
 * each with the time it was saved.
 */
public class SecureCacheStore {
	private final CacheSpace space;
	private final SecretKeySpec key;

	public SecureCacheStore(Context context, String password, CacheSpace space) {
		this.space = space;
		key = new SecretKeySpec(HashUtil.digest(password).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");
	}

	public String[] listKeys() {
		return space.prefs.getAll().keySet().toArray(new String[0]);
	}

	/**
	 * False when nothing is stored under the key, the entry is older than its valid time or does not
	 * decrypt, or the item does not take it.
	 */
	public boolean load(Cacheable item) throws Exception {
		String entry = space.prefs.getString(item.getCacheKey(), null);
		if (entry == null) {
			return false;
		}
		int colon = entry.indexOf(':');
		long valid = item.getValidCacheTime_ms();
		if (valid >= 0 && System.currentTimeMillis() - Long.parseLong(entry.substring(0, colon)) > valid) {
			return false;
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] plain = cipher.doFinal(Base64.decode(entry.substring(colon + 1), Base64.DEFAULT));
		return item.deserialize(new String(plain, StandardCharsets.UTF_8));
	}

	public boolean save(Cacheable item) throws Exception {
		String content = item.serialize();
		if (content == null) {
			return false;
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		String sealed = Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		return space.prefs.edit().putString(item.getCacheKey(), System.currentTimeMillis() + ":" + sealed).commit();
	}
}
