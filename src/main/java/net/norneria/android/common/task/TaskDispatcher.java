package net.norneria.android.common.task;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main thread, where web views live. */
public class TaskDispatcher {
	private static TaskDispatcher instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized TaskDispatcher getInstance() {
		if (instance == null)
			instance = new TaskDispatcher();
		return instance;
	}

	public boolean execute(Runnable task) {
		return handler.post(task);
	}
}
