package net.quavavel.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quavavel.android.api.ApiRequest;
import net.quavavel.android.api.ApiResponse;
import net.quavavel.android.callback.SdkCallbacks;
import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.OrderReceiverListener;
import net.quavavel.android.interfaces.PayProcessListener;
import net.quavavel.android.order.OrderManager;
import net.quavavel.android.order.OrderRecord;
import net.quavavel.android.task.BaseTask;
import net.quavavel.android.task.InitTask;

/**
 * The payment SDK's entry: init signs the device's account in (InitTask) and then delivers paid orders
 * (SdkCallbacks); showPayView opens the pay screen (QuavavelBrowser) for one order.
 */
public class QuavaVelSDKManager {
	/**
	 * Static, so one listener serves every pay screen. While it is null, outcomes are dropped.
	 */
	static PayProcessListener payProcessListener;

	public static void initSDK(Context context, GameParamInfo param, InitCallbackListener initListener, OrderReceiverListener orderListener) {
		// Only the application context is kept for the init task and the stored params.
		Context app = context.getApplicationContext();
		GameParamInfo.getInstance(app).copy(app, param);
		// The listeners are set before InitTask starts, so its result has somewhere to go.
		SdkCallbacks.setListeners(initListener, orderListener);
		new InitTask(app, OrderManager.getDeviceId(app), OrderManager.getDeviceCode(app)).executeTask();
	}

	public static void setPayProcessListener(PayProcessListener listener) {
		payProcessListener = listener;
	}

	/**
	 * Needs a live session; the pay screen opens once the server's pay config is had, else the payment
	 * counts as cancelled.
	 */
	public static void showPayView(final Context context, final UmiPaymentInfo info) {
		final OrderRecord session = OrderManager.getInstance(context).getCurrentOrder();
		// Reports 2 (cancelled) at once when init hasn't succeeded or the session is missing or
		// past its validity.
		if (!SdkCallbacks.isInitialized() || session == null || session.isExpired()) {
			reportPay(2);
			return;
		}
		new BaseTask<Void, Void, ApiResponse>() {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiRequest.fetchConfig(context);
			}

			@Override
			protected void onPostExecute(ApiResponse config) {
				// A nonzero code means there is no pay config. This is also reported as cancelled.
				if (config.getCode() != 0) {
					reportPay(2);
					return;
				}
				// appendQueryParameter encodes each value, so desc and cdata may hold spaces or
				// "&".
				String url = Uri.parse(session.getUrl()).buildUpon()
						.appendQueryParameter("uid", Integer.toString(session.getUid()))
						.appendQueryParameter("session", session.getSession())
						.appendQueryParameter("service", Integer.toString(info.getServiceType()))
						.appendQueryParameter("money", Integer.toString(info.getPayMoney()))
						.appendQueryParameter("desc", info.getDesc())
						.appendQueryParameter("tradeno", info.getTradeno())
						.appendQueryParameter("cdata", info.getCustomInfo()).build().toString();
				// The browser reports 1 or 2 later through reportPay.
				context.startActivity(new Intent(context, QuavavelBrowser.class).putExtra(QuavavelBrowser.EXTRA_URL, url));
			}
		}.executeTask();
	}

	/**
	 * operationId is 1 for paid and 2 for cancelled, as PayProcessListener states.
	 */
	static void reportPay(int operationId) {
		if (payProcessListener != null) {
			payProcessListener.OnPayProcess(operationId);
		}
	}
}
