package net.quavavel.android.callback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quavavel.android.GameParamInfo;
import net.quavavel.android.OrderSyncHelper;
import net.quavavel.android.QuavavelOrderInfo;
import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.OrderReceiverListener;
import net.quavavel.android.order.OrderRecord;
import net.quavavel.android.task.OrderListCallback;
import net.quavavel.android.task.OrderListTask;

/**
 * Tells the app's listeners how init ended. After a good init the user's orders are fetched and the
 * paid ones not yet delivered go to the OrderReceiverListener; those it returns are recorded as
 * delivered (OrderSyncHelper).
 */
public class SdkCallbacks {
	/**
	 * Set only by notifyInitSuccess and never cleared. showPayView checks it before opening.
	 */
	private static boolean initialized;
	private static InitCallbackListener initListener;
	private static OrderReceiverListener orderListener;

	/**
	 * initSDK calls this before its InitTask starts. Either listener may be null.
	 */
	public static void setListeners(InitCallbackListener init, OrderReceiverListener orders) {
		initListener = init;
		orderListener = orders;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void notifyInitSuccess(final Context context, OrderRecord session) {
		initialized = true;
		if (initListener != null) {
			initListener.onInitCallback(0, null);
		}
		// Orders are fetched right after the init callback, so the app gets paid orders on every
		// good init.
		new OrderListTask(context, null, new OrderListCallback() {
			@Override
			public void onOrdersLoaded(List orders) {
				deliver(context, orders);
			}
		}, 0).executeTask();
	}

	/**
	 * Every failure reaches the listener as -2, with its reason.
	 */
	public static void notifyInitFailed(int code, String message) {
		if (initListener != null) {
			initListener.onInitCallback(-2, message);
		}
	}

	private static void deliver(Context context, List<QuavavelOrderInfo> orders) {
		boolean dedup = GameParamInfo.getInstance(context).isDeduplication();
		List<QuavavelOrderInfo> paid = new ArrayList<QuavavelOrderInfo>();
		for (QuavavelOrderInfo order : orders) {
			// Only status 1 counts as paid. With deduplication on, orders OrderSyncHelper already
			// has are skipped.
			if (order.getStatus() == 1 && !(dedup && OrderSyncHelper.queryOrder(context, order))) {
				paid.add(order);
			}
		}
		// The listener is never called with an empty list.
		if (paid.isEmpty() || orderListener == null) {
			return;
		}
		// Only the orders the listener returns are recorded. A null return records none.
		List done = orderListener.onReceiveOrders(paid);
		if (done != null) {
			for (Object order : done) {
				// Every returned element must be a QuavavelOrderInfo, or this cast throws.
				OrderSyncHelper.submitOrder(context, (QuavavelOrderInfo) order);
			}
		}
	}
}
