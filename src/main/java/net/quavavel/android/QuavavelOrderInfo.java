/*
 * Holds one completed payment order and converts it to and from two JSON forms. parserJson reads
 * the server's named fields, while serialize and deserialize use a compact single-letter form for
 * the encrypted cache. The cache key either comes from the constructor, as when OrderSyncHelper
 * probes for an entry, or is derived once from the order id. serialize writes only the order
 * fields and never the cache key.
 */
package net.quavavel.android;

import net.elririx.android.common.crypto.HashUtil;
import net.elririx.android.common.log.Logger;
import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.storage.cache.Cacheable;

import org.json.JSONObject;

/**
 * 充值成功之后的订单信息,方便存储
 * 
 * 根据OrderSyncHelper里的方法加密存储
 * 
 */
public class QuavavelOrderInfo implements Cacheable {
	private String oid;
	private int status;
	private int amount;
	private String payType;
	private String cData;
	private int payTime_s;
	private float realMoney;
	private String rid;
	private String tradeNo;
	private String cacheKey;
	public QuavavelOrderInfo() {
	}
	/**
	 * Used to load an entry by key; the other fields stay at their defaults until deserialize
	 * fills them.
	 */
	public QuavavelOrderInfo(String cacheKey) {
		this.cacheKey=cacheKey;
	}
	/**
	 * 实际支付的金额
	 */
	public float getRealMoney() {
		return realMoney;
	}
	public void setRealMoney(float realMoney) {
		this.realMoney = realMoney;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getCData() {
		return cData;
	}
	public void setCData(String cData) {
		this.cData = cData;
	}
	public int getPayTime_s() {
		return payTime_s;
	}
	public void setPayTime_s(int payTime_s) {
		this.payTime_s = payTime_s;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getTradeNo() {
		return tradeNo;
	}
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	/**
	 * Returns false and changes nothing when json is null or lacks oid or paytype. Otherwise it
	 * overwrites all nine fields, and missing optional ones become 0, 0.0 or null. Its keys are
	 * full names such as paytype, not the letters that serialize writes.
	 */
	public boolean parserJson(JSONObject json){
		boolean  succ=true;
		if(json!=null){
			try {
				String oid=JsonUtil.getString(json, "oid", (String)null);
				int status=JsonUtil.getInt(json, "status", 0);
				int amount=JsonUtil.getInt(json, "amount", 0);
				String payType=JsonUtil.getString(json, "paytype", (String)null);
				String cData=JsonUtil.getString(json, "cdata", (String)null);
				String rid=JsonUtil.getString(json, "rid", (String)null);
				int payTime=JsonUtil.getInt(json, "paytime", 0);
				// realmoney is read as a double and narrowed to float, so very precise amounts can
				// round.
				float realAmount=(float)JsonUtil.getDouble(json, "realmoney", 0.0);
				String tradeno=JsonUtil.getString(json, "tradeno", (String)null);
				if(oid!=null&&payType!=null){
					setOid(oid);
					setStatus(status);
					setAmount(amount);
					setPayType(payType);
					setPayTime_s(payTime);
					setCData(cData);
					setRid(rid);
					setRealMoney(realAmount);
					setTradeNo(tradeno);
				}else{
					succ=false;
				}
			} catch (Exception e) {
				succ=false;
				e.printStackTrace();
			}
		}else{
			succ=false;
		}
		return succ;
	}
	@Override
	public String getCacheKey() {
		if(cacheKey==null){
			// Computed at most once. A key made before oid is set hashes the text null, and later
			// changes to oid do not change it.
			cacheKey=HashUtil.digest(String.format("%s_%s", "0xadb7812",oid));
		}
		return cacheKey;
	}
	@Override
	public long getValidCacheTime_ms() {
		
		return -1;
	}
	@Override
	public String serialize() {
		// Stays null if building the JSON fails, so callers can receive null.
		String serializer=null;
		try {
			JSONObject json=new JSONObject();
			// Fields are stored under single-letter keys, and deserialize reads the same letters;
			// renaming one side breaks reading of entries already stored.
			json.put("d", this.amount);
			json.put("g", this.cData);
			json.put("a", this.oid);
			json.put("f", this.payTime_s);
			json.put("c", this.payType);
			json.put("e", this.rid);
			json.put("b", this.status);
			json.put("h", this.realMoney);
			json.put("i", this.tradeNo);
			serializer=json.toString();
		} catch (Exception e) {
			try {
				Logger.error(e);
			} catch (Throwable t) {
			}
		}
		return serializer;
	}
	@Override
	public boolean deserialize(String data) {
		boolean succ=false;
		try {
			org.json.JSONObject j=JsonUtil.parse(data);
			if(j!=null){
				// Each missing key keeps the field's current value, and any non-null parsed object
				// counts as success, even an empty one. Only a null parse result or an exception
				// leaves succ false.
				this.amount=JsonUtil.getInt(j, "d", this.amount);
				this.realMoney=(float)JsonUtil.getDouble(j, "h", this.realMoney);
				this.cData=JsonUtil.getString(j, "g", cData);
				this.oid=JsonUtil.getString(j, "a", oid);
				this.payTime_s=JsonUtil.getInt(j, "f", payTime_s);
				this.payType=JsonUtil.getString(j, "c", payType);
				this.rid=JsonUtil.getString(j, "e", rid);
				this.status=JsonUtil.getInt(j, "b", status);
				this.tradeNo=JsonUtil.getString(j, "i", tradeNo);
				succ=true;
			}
		} catch (Exception e) {
			try {
				Logger.error(e);
			} catch (Throwable t) {
			}
		}
		return succ;
	}
	
	
	
}
