package wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yun.bao.R;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Shared by every wheel a test builds, so a test's events list both wheels in order.
	 */
	private final List<String> events = new ArrayList<String>();

	private WheelView wheel(String... items) {
		WheelView wheel = new WheelView(activity);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity, items);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		wheel.setViewAdapter(adapter);
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				events.add("start");
			}

			public void onScrollingFinished(WheelView w) {
				events.add("finish " + w.getCurrentItem());
			}
		});
		activity.setContentView(wheel);
		return wheel;
	}

	private void drag(WheelView wheel, float rows) {
		// One row is taken as 40 dp; rows * h is the finger travel in pixels, negative meaning up.
		float h = 40 * activity.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 + rows * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300 + rows * h, 0));
	}

	@Test
	public void setCurrentItemTellsTheChangingListeners() {
		WheelView plain = wheel("身高", "体重", "体温");
		plain.setCurrentItem(1);
		// Setting the item already current fires no event.
		plain.setCurrentItem(1);
		// 3 is past the last index of a non-cyclic wheel and is ignored, leaving item 1.
		plain.setCurrentItem(3);
		assertEquals(1, plain.getCurrentItem());
		WheelView cyclic = wheel("a", "b", "c");
		cyclic.setCyclic(true);
		// On a cyclic wheel -1 wraps to the last item, so the event is "0>2".
		cyclic.setCurrentItem(-1);
		assertEquals(List.of("0>1", "0>2"), events);
	}

	@Test
	public void draggingMovesTheItems() {
		WheelView plain = wheel("0", "1", "2", "3", "4", "5");
		// 2.4 rows up settles on item 2; 9 rows down on a plain wheel stops at item 0.
		drag(plain, -2.4f);
		drag(plain, 9);
		WheelView cyclic = wheel("a", "b", "c");
		cyclic.setCyclic(true);
		// One row down from item 0 on a cyclic wheel wraps to item 2.
		drag(cyclic, 1);
		assertEquals(List.of("start", "0>2", "finish 2", "start", "2>0", "finish 0", "start", "0>2", "finish 2"), events);
	}
}
