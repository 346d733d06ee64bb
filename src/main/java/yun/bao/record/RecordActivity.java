/*
 * Hub screen for the record section. It picks one of two layouts from the member status, sends
 * taps on its button grid to the matching record-entry screens, and opens the public record square
 * from a radio tab. It also stops the floating-window service that RecordSquareActivity starts,
 * and reports pause and resume to the stats library for time tracking.
 */
package yun.bao.record;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;

import net.norneria.android.ecom.EcManager;

import model.Dal;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.SpecailButton;
import yun.bao.tool.SpecailView;

public class RecordActivity extends Activity {
	private SpecailView specailLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Status 1 selects R.layout.record and any other value selects R.layout.baby_record; both
		// need specail_view and group_rad, because the lookups below dereference them straight
		// away.
		setContentView(new Dal(this).getMemberStatus() == 1 ? R.layout.record : R.layout.baby_record);
		specailLayout = (SpecailView) this.findViewById(R.id.specail_view);
		specailLayout.setOnItemClick(new sixButtonListener());
		Tool.BottomMenuBind(this, 3);
		
		RadioGroup radio_group = (RadioGroup) findViewById(R.id.group_rad);
	    radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the square tab reacts; checking the record tab, including the programmatic
			// re-check below, does nothing.
			if (group.getCheckedRadioButtonId() == R.id.square_rad) {
				// Opening the square does not finish this activity. The record tab is then
				// re-checked, so coming back shows it selected and a later tap on the square tab
				// fires the change listener again.
				Tool.forwardTargetNoFinish(RecordActivity.this, RecordSquareActivity.class);
				((RadioButton)findViewById(R.id.record_rad)).setChecked(true);
				}
			}
		});
	    // Turns off the floating-window service that RecordSquareActivity switches on in its
	    // onCreate.
	    EcManager.stopFloatWindowService(RecordActivity.this);
	}

	@Override  
	protected void onPause() {  
	    super.onPause();  
	    StatService.onPause(this); //统计时长  
	}  
	@Override  
	protected void onResume() {  
	    super.onResume();  
	    StatService.onResume(this); //统计时长  
        
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both open the exit dialog, and it decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			Tool.exitDialog(this);
			return true;
		}
		// Keys other than Back and Home get the default handling.
		return super.onKeyDown(keyCode, event);// 通知我们的Activity执行传递进来的事件
	}
	/**
	 * Maps the id of the tapped grid button to the activity it opens, each through
	 * Tool.forwardTargetNoFinish. The boolean argument is never read, and an id with no branch
	 * does nothing. Both layouts share this listener, so branches for buttons missing from one
	 * layout simply never fire there.
	 */
	private class sixButtonListener implements SpecailButton.OnClickListener {

		@Override
		public void onClick(View v, boolean which) {
			if (v.getId() == R.id.sixBtn_7) {
				Tool.forwardTargetNoFinish(RecordActivity.this, MyRecordListActivity.class);
			} else if (v.getId() == R.id.sixBtn_8) {
				Tool.forwardTargetNoFinish(RecordActivity.this, NewRecordActivity.class);
			} else if (v.getId() == R.id.sixBtn_2) {
				Tool.forwardTargetNoFinish(RecordActivity.this, WeightActivity.class);
			} else if (v.getId() == R.id.sixBtn_temperature) {
				Tool.forwardTargetNoFinish(RecordActivity.this, TemperatureActivity.class);
			} else if (v.getId() == R.id.six_btn_spit) {
				Tool.forwardTargetNoFinish(RecordActivity.this, SpitActivity.class);
			} else if (v.getId() == R.id.six_btn_act) {
				Tool.forwardTargetNoFinish(RecordActivity.this, ActActivity.class);
			} else if (v.getId() == R.id.six_btn_sleep) {
				Tool.forwardTargetNoFinish(RecordActivity.this, SleepActivity.class);
			} else if (v.getId() == R.id.six_btn_food) {
				Tool.forwardTargetNoFinish(RecordActivity.this, NutritionActivity.class);
			} else if (v.getId() == R.id.six_btn_check) {
				Tool.forwardTargetNoFinish(RecordActivity.this, CheckUpActivity.class);
			} else if (v.getId() == R.id.six_btn_baby_check) {
				Tool.forwardTargetNoFinish(RecordActivity.this, BabyCheckUptActivity.class);
			} else if (v.getId() == R.id.six_btn_feed) {
				Tool.forwardTargetNoFinish(RecordActivity.this, BabyFeedActivity.class);
			} else if (v.getId() == R.id.six_btn_fun) {
				Tool.forwardTargetNoFinish(RecordActivity.this, BabyFunActivity.class);
			} else if (v.getId() == R.id.six_btn_other_feed) {
				Tool.forwardTargetNoFinish(RecordActivity.this, BabyOtherFeedActivity.class);
			}

		}

	}

}
