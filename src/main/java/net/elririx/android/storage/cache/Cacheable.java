package net.elririx.android.storage.cache;

/**
 * What a cache store keeps: a key, its text form and how long it stays valid (a negative time: always).
 */
public interface Cacheable {
	String getCacheKey();

	long getValidCacheTime_ms();

	String serialize();

	boolean deserialize(String content);
}
