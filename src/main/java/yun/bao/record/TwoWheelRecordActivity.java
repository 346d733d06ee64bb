package yun.bao.record;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelScrollListener;
import wheel.WheelView;

import yun.bao.R;

/**
 * A record picker of two wheels (weight, temperature, spit, check-up): the sentence is head, the first
 * wheel's item, middle and the second wheel's item; submit hands it with "。" to NewRecordActivity as "c".
 */
public abstract class TwoWheelRecordActivity extends Activity {
	TextView tvRecord;

	/** Called from onCreate; start and start2 are the wheels' first positions. Only the second wheel wraps. */
	void init(int layout, int wheelId, int wheelId2, int textId, final String head, final String[] list, int start,
			final String middle, final String[] list2, int start2) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		final WheelView wheel = wheel(wheelId, list, start);
		final WheelView wheel2 = wheel(wheelId2, list2, start2);
		wheel2.setCyclic(true);
		tvRecord = (TextView) findViewById(textId);

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {}

			public void onScrollingFinished(WheelView w) {
				tvRecord.setText(head + list[wheel.getCurrentItem()] + middle + list2[wheel2.getCurrentItem()]);
			}
		};
		listener.onScrollingFinished(wheel);
		wheel.addScrollingListener(listener);
		wheel2.addScrollingListener(listener);
	}

	private WheelView wheel(int id, String[] items, int start) {
		WheelView wheel = (WheelView) findViewById(id);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, items);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(start);
		return wheel;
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
