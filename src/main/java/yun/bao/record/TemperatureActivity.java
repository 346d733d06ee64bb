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
 * 体温记录
 */
public class TemperatureActivity extends Activity {
	String[] list = {"35", "36", "37", "38", "39", "40", "41", "42"};
	String[] list2 = {".0℃", ".1℃", ".2℃", ".3℃", ".4℃", ".5℃", ".6℃", ".7℃", ".8℃", ".9℃"};
	TextView tvRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.temperature);

		final WheelView record_1 = (WheelView) findViewById(R.id.record_1);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, list);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		record_1.setViewAdapter(adapter);
		record_1.setCurrentItem(1);

		final WheelView record_2 = (WheelView) findViewById(R.id.record_2);
		ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(this, list2);
		adapter2.setItemResource(R.layout.wheel_text_item);
		adapter2.setItemTextResource(R.id.text);
		record_2.setViewAdapter(adapter2);
		record_2.setCyclic(true);
		record_2.setCurrentItem(5);

		tvRecord = (TextView) findViewById(R.id.tvRecord);
		tvRecord.setText("今天我的体温是36.5℃");

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}

			public void onScrollingFinished(WheelView wheel) {
				tvRecord.setText("今天我的体温是" + list[record_1.getCurrentItem()] + list2[record_2.getCurrentItem()]);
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
