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
 * 体重记录
 */
public class WeightActivity extends Activity {
	/** Whole kilograms, 35 to 120; the second wheel gives the tenths. */
	String[] list = new String[86];
	String[] list2 = {".0公斤", ".1公斤", ".2公斤", ".3公斤", ".4公斤", ".5公斤", ".6公斤", ".7公斤", ".8公斤", ".9公斤"};
	TextView tvWeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weight);
		for (int i = 0; i < list.length; i++) {
			list[i] = (i + 35) + "";
		}

		final WheelView weight_1 = (WheelView) findViewById(R.id.weight_1);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, list);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		weight_1.setViewAdapter(adapter);
		weight_1.setCurrentItem(15);

		final WheelView weight_2 = (WheelView) findViewById(R.id.weight_2);
		ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(this, list2);
		adapter2.setItemResource(R.layout.wheel_text_item);
		adapter2.setItemTextResource(R.id.text);
		weight_2.setViewAdapter(adapter2);
		weight_2.setCyclic(true);

		tvWeight = (TextView) findViewById(R.id.tvWeight);
		tvWeight.setText("今天我的体重是50.0公斤");

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}

			public void onScrollingFinished(WheelView wheel) {
				tvWeight.setText("今天我的体重是" + list[weight_1.getCurrentItem()] + list2[weight_2.getCurrentItem()]);
			}
		};
		weight_1.addScrollingListener(listener);
		weight_2.addScrollingListener(listener);
	}

	public void submit(View v) {
		Intent i = new Intent();
		i.putExtra("c", tvWeight.getText().toString() + "。");
		i.setClass(this, NewRecordActivity.class);
		startActivity(i);
		finish();
	}

	public void cancel(View v) {
		finish();
	}
}
