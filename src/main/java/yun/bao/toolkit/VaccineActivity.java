package yun.bao.toolkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import yun.bao.R;
import yun.bao.Tool;

public class VaccineActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vaccine);
		Tool.setHeaderTitle(this, "疫苗接种");
	}

	/**
	 * Public with a single View parameter so a layout's onClick attribute can bind to it.
	 */
	public void back_click(View v) {
		finish();
	}
}
