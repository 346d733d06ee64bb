package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yun.bao.toolkit.BabyHeightActivity;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
	@Test
	public void settingRejectsFutureDateAndSavesPastOne() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SharedPreferences prefs = setting.getSharedPreferences(Config.SETTING_INFO, 0);
		DatePicker picker = (DatePicker) setting.findViewById(R.id.datePicker);
		Calendar c = Calendar.getInstance();
		// January 1 of next year is always in the future, whatever today is.
		picker.updateDate(c.get(Calendar.YEAR) + 1, 0, 1);
		setting.findViewById(R.id.btnSubmit).performClick();
		assertEquals("输入的日期有误.", ShadowToast.getTextOfLatestToast());
		// A rejected date writes nothing.
		assertNull(prefs.getString("d", null));

		// Months are zero-based here: 2 is March, saved as "2020-3-5".
		picker.updateDate(2020, 2, 5);
		((android.widget.EditText) setting.findViewById(R.id.txtP)).setText("28");
		setting.findViewById(R.id.btnSubmit).performClick();
		assertEquals("2020-3-5", prefs.getString("d", null));
		// Status "1" is written by this screen. The baby settings below write the same "d" key
		// with status "2" over it.
		assertEquals("1", prefs.getString("status", null));
		assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		BabySettingActivity baby = Robolectric.buildActivity(BabySettingActivity.class).setup().get();
		((DatePicker) baby.findViewById(R.id.datePicker)).updateDate(2021, 0, 9);
		baby.findViewById(R.id.btnSubmit).performClick();
		assertEquals("2021-1-9", prefs.getString("d", null));
		assertEquals("2", prefs.getString("status", null));
	}

	/** Answers every question with the given answer index (changing its mind once on the first question). */
	private String fenMianResult(int answer) {
		FenMianActivity quiz = Robolectric.buildActivity(FenMianActivity.class).setup().get();
		LinearLayout groups = (LinearLayout) quiz.findViewById(R.id.layoutGroup);
		Button next = (Button) quiz.findViewById(R.id.btnNextSubjectSubmit);
		// Nine questions. Each group is the layout child with the same index, and "next" moves on
		// after every answer.
		for (int q = 0; q < 9; q++) {
			RadioGroup group = (RadioGroup) groups.getChildAt(q);
			// The first question is answered 0, then 1, and then the given answer, so only the
			// last choice may count.
			if (q == 0) {
				((RadioButton) group.getChildAt(0)).setChecked(true);
				((RadioButton) group.getChildAt(1)).setChecked(true);
			}
			((RadioButton) group.getChildAt(answer)).setChecked(true);
			next.performClick();
		}
		// The last "next" shows the result dialog. Its message holds the verdict.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void fenMianScoreDecidesResult() {
		// First answers: 7+10+7+10+10+10+0+10+10 = 74; third answers: 5+5+10+0+0+0+10+5+0 = 35,
		// which would pass 40 if the changed answers on question 1 were counted twice.
		assertEquals(true, fenMianResult(0).contains("有很大的可能可以通过自然分娩"));
		assertEquals(true, fenMianResult(2).contains("你可能不适合通过自然分娩"));
	}

	@Test
	public void heightRule() {
		BabyHeightActivity height = Robolectric.buildActivity(BabyHeightActivity.class).setup().get();
		// Called with a null view instead of a click. Empty fields give the father's-height toast
		// first.
		height.test_Click(null);
		assertEquals("请输入爸爸的身高.", ShadowToast.getTextOfLatestToast());
		((TextView) height.findViewById(R.id.height_papa)).setText("175");
		((TextView) height.findViewById(R.id.height_mama)).setText("160");
		((RadioButton) height.findViewById(R.id.height_rb_b)).setChecked(true);
		// The same parents give a different result for the boy and the girl button, shown with one
		// decimal and "cm".
		height.test_Click(null);
		assertEquals("180.9cm", ((TextView) height.findViewById(R.id.height_txt_result)).getText().toString());
		((RadioButton) height.findViewById(R.id.height_rb_g)).setChecked(true);
		height.test_Click(null);
		assertEquals("160.8cm", ((TextView) height.findViewById(R.id.height_txt_result)).getText().toString());
		((TextView) height.findViewById(R.id.height_papa)).setText(".");
		height.test_Click(null);
		assertEquals("请输入正确的身高.", ShadowToast.getTextOfLatestToast());
	}
}
