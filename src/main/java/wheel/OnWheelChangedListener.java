package wheel;

/** Told when a wheel's current item changes, by a drag or by setCurrentItem. */
public interface OnWheelChangedListener {

	/**
	 * oldValue and newValue are item indexes, and this is called only when they differ.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
