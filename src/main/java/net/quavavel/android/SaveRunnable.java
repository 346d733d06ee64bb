package net.quavavel.android;

/**
 * Wraps param.save() so it can be posted or run as a Runnable.
 */
class SaveRunnable implements Runnable {
	final GameParamInfo param;

	SaveRunnable(GameParamInfo param) {
		this.param = param;
	}

	@Override
	public void run() {
		param.save();
	}
}
