package yun.bao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Calendar;

/** Parenting mode: saves the baby's birth date with status "2", as SettingActivity does for "1". */
public class BabySettingActivity extends Activity {
	private DatePicker date_Picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baby_setting);
		RadioGroup rg = (RadioGroup) findViewById(R.id.group_rad);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.yun_rad) {
					// Choosing the pregnancy option switches to SettingActivity and closes this
					// screen.
					Tool.forwardTarget(BabySettingActivity.this, SettingActivity.class);
				}
			}
		});
		date_Picker = (DatePicker) findViewById(R.id.datePicker);
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setData();
			}
		});
	}

	private void setData() {
		Calendar birth = Calendar.getInstance();
		// The month is zero-based in both DatePicker and Calendar. The time of day stays that of
		// now, so today's date is not after the second now and is accepted.
		birth.set(date_Picker.getYear(), date_Picker.getMonth(), date_Picker.getDayOfMonth());
		if (birth.after(Calendar.getInstance())) {
			Toast.makeText(this, "输入的日期有误.", Toast.LENGTH_LONG).show();
			return;
		}
		SharedPreferences.Editor editor = getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE).edit();
		// Stored with a one-based month that is not zero-padded. MainActivity parses this value.
		editor.putString("d", date_Picker.getYear() + "-" + (date_Picker.getMonth() + 1) + "-" + date_Picker.getDayOfMonth());
		editor.putString("status", "2");
		// The write is finished before MainActivity, which reads "d", is started.
		editor.commit();
		Tool.forwardTarget(this, MainActivity.class);
	}
}
