package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsWeeksSinceSavedDate() {
		String d = new SimpleDateFormat("yyyy-M-d").format(new Date(System.currentTimeMillis() - 7L * 10 * 86400000 - 3 * 86400000L));
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.SETTING_INFO, 0).edit().putString("d", d).commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yun.bao");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals("10", ((TextView) main.findViewById(R.id.tvWeeks)).getText().toString());
		assertEquals("3", ((TextView) main.findViewById(R.id.tvDays)).getText().toString());
		assertEquals("11", ((TextView) main.findViewById(R.id.tvWeeksNum)).getText().toString());
		assertEquals("207", ((TextView) main.findViewById(R.id.tvLeft)).getText().toString());
	}

	@Test
	public void withoutSavedDateTheSettingsOpen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
