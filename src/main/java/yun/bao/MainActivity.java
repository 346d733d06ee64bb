package yun.bao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Tab 1: today's date and the weeks and days since the date that SettingActivity saves. */
public class MainActivity extends Activity {
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		Tool.BottomMenuBind(this, 1);

		Calendar today = Calendar.getInstance();
		setText(R.id.tvYear, String.valueOf(today.get(Calendar.YEAR)));
		setText(R.id.tvMonth, String.valueOf(today.get(Calendar.MONTH) + 1));
		setText(R.id.tvDay, String.valueOf(today.get(Calendar.DAY_OF_MONTH)));

		SharedPreferences settings = getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
		String d = settings.getString("d", null);
		if (d == null) {
			// With no start date yet, SettingActivity opens on top and the counters are left
			// unset.
			Tool.forwardTargetNoFinish(this, SettingActivity.class);
			return;
		}
		try {
			Date start = new SimpleDateFormat("yyyy-MM-dd").parse(d);
			// Whole days since midnight of the saved date, rounded down. 10 days gives 1 week, 3
			// days, week 2 and 270 left.
			int days = (int) ((today.getTimeInMillis() - start.getTime()) / DAY);
			setText(R.id.tvWeeks, String.valueOf(days / 7));
			setText(R.id.tvDays, String.valueOf(days % 7));
			setText(R.id.tvWeeksNum, String.valueOf(days / 7 + 1));
			// The whole term is taken as 280 days, and this goes negative past it.
			setText(R.id.tvLeft, String.valueOf(280 - days));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/** The prenatal music menu. */
	public void training_Click(View v) {
		Tool.forwardTargetNoFinish(this, TrainingActivity.class);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
