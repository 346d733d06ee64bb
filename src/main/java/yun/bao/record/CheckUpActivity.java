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
 * 产检记录
 */
public class CheckUpActivity extends Activity {
	String[] list = {"B超", "血常规", "尿常规", "血压", "宫高腹围", "唐氏筛查", "糖耐量", "胎心监护"};
	String[] list2 = {"正常", "偏高", "偏低", "异常"};
	TextView tvRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_up);

		final WheelView record_1 = (WheelView) findViewById(R.id.record_1);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, list);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		record_1.setViewAdapter(adapter);
		record_1.setCyclic(true);

		final WheelView record_2 = (WheelView) findViewById(R.id.record_2);
		ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(this, list2);
		adapter2.setItemResource(R.layout.wheel_text_item);
		adapter2.setItemTextResource(R.id.text);
		record_2.setViewAdapter(adapter2);

		tvRecord = (TextView) findViewById(R.id.tvRecord);
		tvRecord.setText("今天产检做了B超,结果正常");

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}

			public void onScrollingFinished(WheelView wheel) {
				tvRecord.setText("今天产检做了" + list[record_1.getCurrentItem()] + ",结果" + list2[record_2.getCurrentItem()]);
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
