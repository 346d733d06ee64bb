package yun.bao.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelScrollListener;
import wheel.WheelView;

import yun.bao.R;

/**
 * 孕吐记录
 */
public class SpitActivity extends Activity {
	String[] list = {"早上", "中午", "晚上"};
	String[] list2 = {"有点恶心", "孕吐1次", "孕吐2次", "孕吐3次", "孕吐4次", "孕吐5次", "孕吐多于5次"};
	TextView tvRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spit);

		final WheelView record_1 = (WheelView) findViewById(R.id.record_1);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, list);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		record_1.setViewAdapter(adapter);

		final WheelView record_2 = (WheelView) findViewById(R.id.record_2);
		ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(this, list2);
		adapter2.setItemResource(R.layout.wheel_text_item);
		adapter2.setItemTextResource(R.id.text);
		record_2.setViewAdapter(adapter2);
		record_2.setCyclic(true);

		tvRecord = (TextView) findViewById(R.id.tvRecord);
		tvRecord.setText("早上有点恶心");

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}

			public void onScrollingFinished(WheelView wheel) {
				tvRecord.setText(list[record_1.getCurrentItem()] + list2[record_2.getCurrentItem()]);
			}
		};
		record_1.addScrollingListener(listener);
		record_2.addScrollingListener(listener);
	}

	public void submit(View v) {
		Intent i = new Intent();
		i.putExtra("c", tvRecord.getText().toString() + "。");
		i.setClass(this, NewRecordActivity.class);
		startActivity(i);
		finish();
	}

	public void cancel(View v) {
		finish();
	}
}
