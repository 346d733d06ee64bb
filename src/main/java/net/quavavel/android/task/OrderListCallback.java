package net.quavavel.android.task;

import java.util.List;

/**
 * Receives the parsed order list; called on the main thread from OrderListTask.
 */
public interface OrderListCallback {
	public void onOrdersLoaded(List orders);
}
