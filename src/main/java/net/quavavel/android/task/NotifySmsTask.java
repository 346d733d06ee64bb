package net.quavavel.android.task;

import android.content.Context;

import net.quavavel.android.api.ApiRequest;
import net.quavavel.android.api.ApiResponse;
import net.elririx.android.common.log.Logger;

import org.json.JSONObject;

/**
 * Reports an SMS order status to the server; the result is not forwarded anywhere.
 */
public class NotifySmsTask extends BaseTask<Void, Void, Boolean> {
	
	private Context context;
	private String source;
	private String orderId;
	private String status;
	
	public NotifySmsTask(Context con, String source, String oid, String status) {
		context = con;
		this.source = source;
		orderId = oid;
		this.status = status;	
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return sendNotify(params);
	}


	@Override
	protected void onPostExecute(Boolean success) {
		onNotifyResult(success);
	}
	
	protected Boolean sendNotify(Void... params) {
	
		ApiResponse response = ApiRequest.notifyOrder(context, source, orderId, status);
		// A null response would throw here; ApiRequest.notifyOrder always returns an object.
		int code = response.getCode();
		if (code == 0) {
				try {
					JSONObject ret = response.getData();
					// Success needs code 0 and a non-null data object; its contents are ignored.
					if (ret != null) {
						try {					
							return true;
						} catch (Throwable e) {
						}
					}			
				} catch (Exception e) {
					Logger.logWarning("Notify_Sms_failied:" + code);
				}
		}
		return false;
	}
		
	protected void onNotifyResult(Boolean success) {
		super.onPostExecute(success);
	}
	
}
