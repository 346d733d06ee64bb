package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import yun.bao.food.FoodMainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsWeeksSinceSavedDate() {
		// 73 days ago (10 weeks and 3 days), formatted without leading zeros as the settings
		// screen stores it (e.g. "2020-3-5"). Expected: week 10, day 3, week number 11, and 280 −
		// 73 = 207 days left.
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
	public void bottomMenuLeadsHomeAndLeavesTheShownTabAlone() {
		FoodMainActivity food = Robolectric.buildActivity(FoodMainActivity.class).setup().get();
		food.findViewById(R.id.bottom_menu_2).performClick();
		// Tapping the tab already shown starts nothing.
		assertNull(shadowOf(food).getNextStartedActivity());
		food.findViewById(R.id.bottom_menu_1).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(food).getNextStartedActivity().getComponent().getClassName());
		assertTrue(food.isFinishing());
	}

	@Test
	public void withoutSavedDateTheSettingsOpen() {
		// Each test gets a fresh application, so no "d" is saved and the settings screen is
		// started instead.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
