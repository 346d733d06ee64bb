package net.quavavel.android.interfaces;

/**
 * Told how the pay screen was left: 1 when the payment was made, 2 when it was cancelled.
 */
public interface PayProcessListener {
	/**
	 * Called after the pay screen finishes, or at once when showPayView can't open it.
	 */
	void OnPayProcess(int operationId);
}
