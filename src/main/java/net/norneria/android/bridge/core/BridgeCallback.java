package net.norneria.android.bridge.core;

/** What a background web view's owner answers to. */
public interface BridgeCallback {
	LoadResult getLoadResult();

	boolean runTask(Runnable task);

	boolean cancel();
}
