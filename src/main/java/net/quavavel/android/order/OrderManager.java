/*
 * Single shared store of order records, kept encrypted in one cache space under a key derived from
 * the device. getInstance creates the one manager, and its constructor opens the store. loadOrders
 * reads every entry, blanks passwords when SdkConfig disables saving them, and sorts the list
 * newest first; findOrder, getCurrentOrder and getUserInfo all build on that list. getDeviceId and
 * getDeviceCode are separate static hashes of the same device ids.
 */
package net.quavavel.android.order;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.elririx.android.common.DeviceIdUtil;
import net.elririx.android.common.crypto.HashUtil;
import net.elririx.android.common.log.Logger;
import net.elririx.android.common.util.SchemeUtil;
import net.elririx.android.device.info.DeviceInfo;
import net.elririx.android.storage.cache.CacheSpace;
import net.elririx.android.storage.cache.SecureCacheStore;
import net.quavavel.android.GameUserInfo;
import net.quavavel.android.config.SdkConfig;

public class OrderManager {
	
	private static OrderManager instance;
	private SecureCacheStore store;
	private OrderRecord currentOrder;
	private Context context;
	private OrderManager(Context context){
		this.context = context;
		CacheSpace slot=new CacheSpace(context,"NMrY528poBxc", 1);
		store=new SecureCacheStore(context,buildDeviceKey(context), slot);
	}
	
	private void sortOrders(List<OrderRecord> orders){
		Collections.sort(orders, new OrderComparator(this));
	}
	
	
	
	/**
	 * Hashes the IMEI, the Android id and a fixed suffix, then keeps the first 10 characters; any
	 * failure gives an empty string.
	 */
	public static String getDeviceId(Context context){
		StringBuilder sb=new StringBuilder();
		try{
			DeviceInfo manager=new DeviceInfo(context);
			String imei=manager.getImei();
			String androidId=DeviceIdUtil.getAndroidId(context);
			sb.append(imei);
			sb.append(androidId);
			sb.append("0xad58d3");
			return HashUtil.digest(sb.toString()).substring(0, 10);
		}catch (Throwable e) {
			Logger.error(e);
		}
		return "";
	}
	
	/**
	 * Puts the Android id before the IMEI and keeps characters 1 to 14, so the result differs from
	 * getDeviceId; any failure gives an empty string.
	 */
	public static String getDeviceCode(Context context){
		StringBuilder data=new StringBuilder();
		
		try{
			DeviceInfo manager=new DeviceInfo(context);
			String imei=manager.getImei();
			
			String androidId=DeviceIdUtil.getAndroidId(context);
			data.append(androidId);
			data.append(imei);
			data.append("0xad58d3");
			String source= HashUtil.digest(data.toString());
			
			return source.substring(1, 15);
		}catch (Throwable e) {
			Logger.error(e);
		}
		return "";
	}
	
	// derives the storage key from the device's IMEI and Android id
	private static String buildDeviceKey(Context context){
		String deviceKey="5cS71sCy";
		try{
			DeviceInfo manager=new DeviceInfo(context);
			String imei=manager.getImei();
			String androidId=DeviceIdUtil.getAndroidId(context);
			String source=imei+androidId+"5cS71sCy";
			deviceKey=HashUtil.digest(source).substring(1, 9);
		}catch (Throwable e) {
			Logger.error(e);
		}
		return deviceKey;
	}
	
	public List loadOrders(){
		List orders=new ArrayList();
		try {
			if(store!=null){
				String[] families=store.listKeys();
				if(families!=null){
					for(String family:families){
						// Each stored key becomes a record that loads its own entry; keys that
						// fail to load are skipped.
						OrderRecord order=new OrderRecord(family);
						if(store.load(order)){
							if(!SdkConfig.getInstance(context).isSavePassword())
								order.setPassword("");
							orders.add(order);	
						}
					}
				}
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		// Runs even after an exception, so a partly read list still comes back sorted.
		sortOrders(orders);
		return orders;
	}
	
	public OrderRecord findOrder(String oid){
		OrderRecord target=null;
		if(SchemeUtil.isEmpty(oid)) return null;
		try {
			// Every lookup reloads and decrypts all orders, then returns the first match, which is
			// the newest.
			List<OrderRecord> orders=this.loadOrders();
			if(orders!=null){
				for(OrderRecord or:orders){
					if(oid.equals(or.getOid())){
						target=or;
						break;
					}
				}
			}
		} catch (Throwable e) {
		}
		return target;
	}
	
	public boolean saveOrder(OrderRecord order){
		boolean succ=false;
		try{
			// The password is blanked on the caller's own object before saving, so the caller's
			// copy loses it too.
			if(order!=null&&!SdkConfig.getInstance(context).isSavePassword())
				order.setPassword("");
			succ=store.save(order);
		}catch(Throwable e){
			Logger.error(e);
		}
		return succ;
	}
	
	public OrderRecord getCurrentOrder() {
		// The newest order is cached once found. While no order exists, each call reloads the
		// store, and setCurrentOrder replaces the cached order.
		if(currentOrder==null){
			List orders=loadOrders();
			if(orders!=null&&orders.size()>0)
				currentOrder=(OrderRecord)orders.get(0);
		}
		return currentOrder;
	}

	public void setCurrentOrder(OrderRecord currentOrder) {
		this.currentOrder = currentOrder;
	}

	public GameUserInfo getUserInfo(){
		OrderRecord order=getCurrentOrder();
		return order!=null?order.getGameUserInfo():null;
	}

	public static OrderManager getInstance(Context context){
		// The singleton keeps the context from the first call; later calls ignore their argument.
		if(instance==null){
			instance=new OrderManager(context);
		}
		return instance;
	}
	

}
