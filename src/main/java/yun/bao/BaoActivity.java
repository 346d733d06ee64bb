package yun.bao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/** The bag for the delivery: the mother's things, and the baby's behind btnBady. */
public class BaoActivity extends Activity {
	private Button btnBady;
	private View layoutMama, layoutBady;
	private TextView tvTitleTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bao);
		Tool.setHeaderTitle(this, "待产包");
		btnBady = (Button) findViewById(R.id.btnBady);
		layoutMama = findViewById(R.id.layoutMama);
		layoutBady = findViewById(R.id.layoutBady);
		tvTitleTips = (TextView) findViewById(R.id.tvTitleTips);
		btnBady.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// bady is true when the baby list is hidden, so each tap swaps the two lists.
				boolean bady = layoutBady.getVisibility() != View.VISIBLE;
				layoutBady.setVisibility(bady ? View.VISIBLE : View.GONE);
				layoutMama.setVisibility(bady ? View.GONE : View.VISIBLE);
				tvTitleTips.setText(bady ? "宝宝用品" : "妈妈用品");
				// The button names the list it would show next, and the title names the list shown
				// now.
				btnBady.setText(bady ? "妈妈用品" : "宝宝用品");
			}
		});
	}

	public void back_click(View v) {
		finish();
	}
}
