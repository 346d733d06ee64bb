package yun.bao.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yun.bao.R;
import yun.bao.view.PullToRefreshCommunityListView;

@RunWith(RobolectricTestRunner.class)
public class ListViewTest {
	static class Calls implements PullToRefreshCommunityListView.IXListViewListener {
		int refresh, loadMore;

		public void onRefresh() {
			refresh++;
		}

		public void onLoadMore() {
			loadMore++;
		}
	}

	/**
	 * The list is shown and the looper idled before any touch arrives, so the list is laid out
	 * first.
	 */
	private static <T extends XListView> T show(T list, Calls calls) {
		Activity activity = (Activity) list.getContext();
		list.setXListViewListener(calls);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Drags a finger from y0 to y1 over the list and lets go. */
	private static void pull(XListView list, float y0, float y1) {
		// All four events share one down time, and the halfway move splits the drag into two
		// steps.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void xListViewPullsAndFooterTapCallTheListener() {
		Calls calls = new Calls();
		XListView list = new XListView(Robolectric.buildActivity(Activity.class).setup().get());
		list.setPullLoadEnable(true);
		show(list, calls);
		// The footer's click target is the parent of its content view.
		View footer = (View) list.findViewById(R.id.xlistview_footer_content).getParent();

		pull(list, 20, 60); // too short to refresh
		assertEquals(0, calls.refresh);
		// A 380-pixel pull starts a refresh, which stays running until stopRefresh.
		pull(list, 20, 400);
		pull(list, 20, 400); // still refreshing: no second call
		assertEquals(1, calls.refresh);
		list.stopRefresh();
		pull(list, 20, 400);
		assertEquals(2, calls.refresh);

		// A 300-pixel pull up starts loading more, and taps do nothing until stopLoadMore.
		pull(list, 400, 100);
		footer.performClick(); // still loading
		assertEquals(1, calls.loadMore);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, calls.loadMore);
		// From here on, neither a tap nor a pull asks for more.
		list.setFooterViewNoMore();
		footer.performClick();
		pull(list, 400, 100);
		assertEquals(2, calls.loadMore);
	}

	@Test
	public void communityListInTopMoreModeLoadsOlderRowsOnPullDown() {
		Calls calls = new Calls();
		PullToRefreshCommunityListView list = new PullToRefreshCommunityListView(
				Robolectric.buildActivity(Activity.class).setup().get());
		// as MessageListActivity sets it up
		list.setPullLoadEnable(true);
		list.setFooterViewHide(true);
		list.setPullRefreshEnable(true);
		// Top-more mode shows the header's "more" hint, and a pull down still calls onRefresh.
		list.setTopMore(true);
		show(list, calls);
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_header_hint_more).getVisibility());

		pull(list, 20, 400);
		assertEquals(1, calls.refresh);
		pull(list, 400, 100);
		assertEquals(1, calls.loadMore);

		list.stopRefresh();
		// With pull refresh off, a pull down calls nothing.
		list.setPullRefreshEnable(false);
		pull(list, 20, 400);
		assertEquals(1, calls.refresh);
	}
}
