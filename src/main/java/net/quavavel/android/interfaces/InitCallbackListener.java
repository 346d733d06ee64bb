package net.quavavel.android.interfaces;

/**
 * Told how QuavaVelSDKManager.initSDK ended: code 0 on success, -2 on failure (with the reason).
 */
public interface InitCallbackListener {
	/**
	 * Called from SdkCallbacks. message is null on success.
	 */
	void onInitCallback(int code, String message);
}
