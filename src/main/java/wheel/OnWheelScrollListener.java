package wheel;

/** Told when the user starts dragging a wheel and when the wheel settles on an item again. */
public interface OnWheelScrollListener {

	/**
	 * Called at the first move of a drag, not at touch down.
	 */
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
