package yun.bao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * Starts the program by hand on its host here: the app server stand-in, then the launcher activity in
 * Robolectric, and prints what its screen shows. Run: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	@Test
	public void start() {
		AppServer server = AppServer.start(0);
		// All three domains point at one local server, so text, image and audio requests all reach
		// it.
		Tool.API_DOMAIN = Tool.IMG_DOMAIN = Tool.MP3_DOMAIN = server.url();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yun.bao");
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println("Started " + main.getClass().getName() + " with the app server at " + server.url());
		print(main.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * Prints the non-empty text views depth first. A hidden group's children are skipped even when
	 * they are visible themselves.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
