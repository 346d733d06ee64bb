/*
 * Keeps an encrypted per-device record of completed orders. submitOrder stores a QuavavelOrderInfo
 * unless queryOrder already finds an entry under its cache key. Both open the same cache space
 * with the same version and the same buildDeviceKey result, so entries only read back when all
 * three match.
 */
package net.quavavel.android;

import android.content.Context;

import net.elririx.android.common.DeviceIdUtil;
import net.elririx.android.common.crypto.HashUtil;
import net.elririx.android.common.log.Logger;
import net.elririx.android.device.info.DeviceInfo;
import net.elririx.android.storage.cache.CacheSpace;
import net.elririx.android.storage.cache.SecureCacheStore;

public class OrderSyncHelper {
	// derives the storage key from the device's IMEI and Android id
	private static String buildDeviceKey(Context context){
		// Fallback key, returned unchanged if reading device ids or hashing throws.
		String deviceKey="0x123fbpsw";
		try{
			DeviceInfo manager=new DeviceInfo(context);
			String imei=manager.getImei();
			String androidId=DeviceIdUtil.getAndroidId(context);
			String source=imei+androidId+"0x123fbpsw";
			deviceKey=HashUtil.digest(source).substring(1, 9);
		}catch (Throwable e) {
			Logger.error(e);
		}
		return deviceKey;
		
	}
	public static boolean queryOrder(Context context,QuavavelOrderInfo info){
		boolean succ=false;
		try {
			CacheSpace store=new CacheSpace(context,"0xfff1bb34", 1);
			SecureCacheStore util=new SecureCacheStore(context,buildDeviceKey(context), store);
			// Loads into a fresh object that carries only info's cache key, so info itself is
			// never filled in; the result only says whether an entry loads.
			QuavavelOrderInfo handler=new QuavavelOrderInfo(info.getCacheKey());
			succ=util.load(handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return succ;
	}
	public static boolean submitOrder(Context context,QuavavelOrderInfo info){
		boolean succ=true;
		// An order that is already stored is left as it is and reported as success, so
		// resubmitting never overwrites it.
		if(!queryOrder(context, info)){
			try {
				CacheSpace store=new CacheSpace(context,"0xfff1bb34", 1);
				SecureCacheStore util=new SecureCacheStore(context,buildDeviceKey(context), store);
				succ=util.save(info);
			} catch (Exception e) {
				succ=false;
				e.printStackTrace();
			}
		}
		return succ;
	}
}
