package net.quavavel.android.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quavavel.android.QuavavelOrderInfo;
import net.quavavel.android.api.ApiRequest;
import net.quavavel.android.api.ApiResponse;
import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads orders for the given list from offset f and hands them to the callback.
 */
public class OrderListTask extends BaseTask<Void, Void, Boolean> {
	
	private Context context;
	private List orderList;
	private List orders;
	private int from = 0;
	
	OrderListCallback listener;
	
	public OrderListTask(Context con, List olist, OrderListCallback call,int f) {
		context = con;
		listener = call;
		orderList = olist;
		// Owned result list, refilled on each successful fetch.
		orders = new ArrayList();
		from = f;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchOrders(params);
	}


	@Override
	protected void onPostExecute(Boolean success) {
		onOrdersFetched(success);
	}
	
	protected Boolean fetchOrders(Void... params) {
	
		ApiResponse response = ApiRequest.queryOrders(context, orderList,from);
		int statusLogin = response.getCode();
		if (statusLogin == 0) {
				try {
					JSONObject ret = response.getData();
					if (ret != null) {
						try {
							JSONArray data = JsonUtil.getJSONArray(ret, "a", (JSONArray)null);
							if (data != null) {
								// Cleared only when "a" is present; a missing array still returns
								// true with the list unchanged.
								orders.clear();
								for (int i = 0; i < data.length(); i++) {
									QuavavelOrderInfo order = new QuavavelOrderInfo();
									// Unparseable entries are skipped, so the result may be
									// shorter than the server array.
									if(order.parserJson(data.getJSONObject(i))){
										orders.add(order);
									}
								}								
							}
							return true;
						} catch (Throwable e) {
						}
					}			
				} catch (Exception e) {
					Logger.logWarning("get order list failed ."+"status" + statusLogin);
				}
		}
		return false;
	}
		
	protected void onOrdersFetched(Boolean success) {
		super.onPostExecute(success);
		// Listener is called only on success; failures are silent.
		if(listener != null && success){
			listener.onOrdersLoaded(orders);
		}
	}
}
