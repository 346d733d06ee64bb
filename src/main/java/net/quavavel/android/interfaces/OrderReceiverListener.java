package net.quavavel.android.interfaces;

import java.util.List;

/**
 * Gets the paid orders (QuavavelOrderInfo) not yet delivered and returns those it delivered; those are
 * not handed over again.
 */
public interface OrderReceiverListener {
	/**
	 * Return null, or only the orders delivered. The rest stay undelivered.
	 */
	List onReceiveOrders(List orders);
}
