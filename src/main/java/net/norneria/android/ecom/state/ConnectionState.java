package net.norneria.android.ecom.state;

/**
 * Which part of the mall the open browsers show, and how many browsers are open.
 * State 1 is the mall's own section named by tag ("天天特价"), 2 a Taobao shop page opened over it,
 * 3 any other Taobao page.
 */
public class ConnectionState {
	public static String tag;
	private static boolean paused;
	private static int counter;

	public static int currentState() {
		if (paused)
			return 2;
		return "天天特价".equals(tag) ? 1 : 3;
	}

	/** A shop page is being opened over the mall. */
	public static void setPaused() {
		paused = true;
	}

	/** Back to the mall below. */
	public static void applyState() {
		paused = false;
	}

	public static void increment() {
		counter++;
	}

	public static void decrement() {
		if (counter > 0)
			counter--;
	}

	public static int getCounter() {
		return counter;
	}
}
