package yun.bao.tool;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yun.bao.R;

@RunWith(RobolectricTestRunner.class)
public class SpecailViewTest {

	@Test
	public void clickOfANestedButtonReachesTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SpecailView hub = new SpecailView(activity);
		LinearLayout row = new LinearLayout(activity);
		SpecailButton act = new SpecailButton(activity);
		act.setId(R.id.six_btn_act);
		row.addView(act);
		// The button sits inside a row, one level below the hub, and the listener is set after it
		// is added. The click must still arrive.
		hub.addView(row);
		activity.setContentView(hub);
		final List<Integer> clicked = new ArrayList<Integer>();
		hub.setOnItemClick(new SpecailButton.OnClickListener() {
			@Override
			public void onClick(View v, boolean which) {
				clicked.add(v.getId());
			}
		});
		act.performClick();
		// The listener receives the clicked button itself, so its id is what gets checked.
		assertEquals(List.of(R.id.six_btn_act), clicked);
	}
}
