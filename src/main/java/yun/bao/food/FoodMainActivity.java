/*
 * Menu screen for the three pregnancy recipe lists: each button starts FoodActivity with the stage
 * number 1, 2 or 3 as the "t" extra, which FoodActivity uses to pick its category and title. On
 * creation it reads the ad-info preferences and marks the second and third buttons as opened when
 * their flags equal "1".
 */
package yun.bao.food;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.mobstat.StatService;

import yun.bao.Config;
import yun.bao.R;
import yun.bao.Tool;

public class FoodMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.food_main);

		Tool.setHeaderTitle(this, "孕妇食谱");
		Tool.BottomMenuBind(this, 2);// 底部菜单
		// Mode 0 is private mode; missing keys default to an empty string, so the equals checks
		// below never see null.
		SharedPreferences ads = getSharedPreferences(Config.AD_INFO, 0);
		String f2 = ads.getString("food2", "");
		String f3 = ads.getString("food3", "");
		if(f2.equals("1")){
			((Button)findViewById(R.id.btnFood2)).setText("孕妇中期食谱(已开启)");
		}
		if(f3.equals("1")){
			((Button)findViewById(R.id.btnFood3)).setText("孕妇晚期食谱(已开启)");
		}
	}

	public void food_Click_1(View v) {
		getFoodList(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	public void food_Click_2(View v) {
		getFoodList(2);
	}

	public void food_Click_3(View v) {
		getFoodList(3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys open the exit dialog, which decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Tool.exitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * c must be 1 to 3, since FoodActivity indexes its title array with c - 1.
	 */
	private void getFoodList(int c) {
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("t", c);
		i.putExtras(bundle);
		i.setClass(this, FoodActivity.class);
		startActivity(i);

	}
}
