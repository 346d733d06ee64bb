package net.quavavel.android;

/**
 * What the pay screen sells: the amount in yuan, its description, the app's trade number and the
 * app's own data handed back with the order.
 */
public class UmiPaymentInfo {
	/**
	 * serviceType is sent as the pay page's "service" parameter.
	 */
	private int serviceType;
	/**
	 * payMoney is sent as the "money" parameter, in whole units.
	 */
	private int payMoney;
	private String desc;
	private String tradeno;
	/**
	 * customInfo goes out as "cdata". desc and tradeno keep their own names.
	 */
	private String customInfo;

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(int payMoney) {
		this.payMoney = payMoney;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTradeno() {
		return tradeno;
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
