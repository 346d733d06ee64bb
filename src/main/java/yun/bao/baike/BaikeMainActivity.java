/*
 * Hub of six encyclopedia sections. Each section button calls baike_click, which puts the
 * section's sortId and sortName into an intent for BaikeListActivity. It also stops the floating
 * ad service on entry.
 */
package yun.bao.baike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.mobstat.StatService;

import net.norneria.android.ecom.EcManager;

import yun.bao.R;
import yun.bao.Tool;

public class BaikeMainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baike_main);

		Tool.setHeaderTitle(this, "孕育百科");
		
		EcManager.stopFloatWindowService(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void back_click(View v) {
		this.finish();
	}

	public void baike_click(View v) {
		Intent intent = new Intent();
		// The ids map to sortId 1 to 6 in order; baike_3, for example, sends 3 with the name 分娩百科.
		// A view id outside the six still opens the list, just with no extras.
		if (v.getId() == R.id.baike_1) {
			intent.putExtra("sortId", 1);
			intent.putExtra("sortName", "备孕百科");
		} else if (v.getId() == R.id.baike_2) {
			intent.putExtra("sortId", 2);
			intent.putExtra("sortName", "孕期百科");
		} else if (v.getId() == R.id.baike_3) {
			intent.putExtra("sortId", 3);
			intent.putExtra("sortName", "分娩百科");
		} else if (v.getId() == R.id.baike_4) {
			intent.putExtra("sortId", 4);
			intent.putExtra("sortName", "0-1岁百科");
		} else if (v.getId() == R.id.baike_5) {
			intent.putExtra("sortId", 5);
			intent.putExtra("sortName", "1-3岁百科");
		} else if (v.getId() == R.id.baike_6) {
			intent.putExtra("sortId", 6);
			intent.putExtra("sortName", "3-6岁百科");
		}

		intent.setClass(this, BaikeListActivity.class);
		startActivity(intent);
	}
}
