package net.quavavel.android.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask base whose executeTask runs tasks in parallel where the platform allows.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	@SuppressLint("NewApi")
	public AsyncTask<Params, Progress, Result> executeTask(Params... params) {
		// From HONEYCOMB on, plain execute() is serial, so the thread pool is chosen explicitly to
		// let tasks overlap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		return execute(params);
	}
}
