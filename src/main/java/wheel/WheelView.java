package wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical picker: shows five items of its adapter around the current one, which sits in the
 * highlighted middle row. Dragging moves the items; the item nearest the middle becomes current.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private boolean cyclic;
	/** Pixels the items are dragged down from their resting place (negative: up), within half a row. */
	private float offset;
	private float lastY;
	private boolean scrolling;
	private int itemHeight;
	/** Item views kept for reuse, one per row drawn (the visible ones and one beyond each edge). */
	private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private final Paint centerPaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerPaint.setColor(0x3340A0E0);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Views built for the old adapter are not handed to the new one for reuse, and the row
		// height is measured again from the new items.
		Arrays.fill(itemViews, null);
		itemHeight = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects index (wrapped round on a cyclic wheel) and tells the changing listeners if it differs. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Negative indexes wrap too. With 10 items, -1 becomes 9 and 12 becomes 2.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			// A wheel that does not wrap ignores indexes outside the adapter and keeps its current
			// item.
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private View itemView(int row, int index) {
		// The view kept for this row is passed to the adapter, and whatever it returns is kept for
		// the row's next call.
		itemViews[row] = adapter.getItem(index, itemViews[row]);
		return itemViews[row];
	}

	/** The height of one row: the measured height of the item layout. */
	private int getItemHeight() {
		// Measured once from item 0 and cached. It stays 0 while there are no items, so it is
		// tried again later.
		if (itemHeight == 0 && itemsCount() > 0) {
			View view = itemView(0, 0);
			view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// The width is that of the widest item, so every item is measured on each measure pass.
		for (int i = 0; i < itemsCount(); i++) {
			View view = itemView(0, i);
			view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = Math.max(width, view.getMeasuredWidth());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		int h = getItemHeight();
		if (count == 0 || h == 0) {
			return;
		}
		// This is the top of the middle row. A 250px view with 50px rows gives 100.
		int middle = (getHeight() - h) / 2;
		canvas.drawRect(0, middle, getWidth(), middle + h, centerPaint);
		// With seven views, half is 3, which is one row beyond the five visible at each end, so
		// rows slid in by the offset are drawn.
		int half = itemViews.length / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				// A wheel that does not wrap leaves the rows before the first item and after the
				// last one empty.
				continue;
			}
			View view = itemView(i + half, index);
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), h);
			canvas.save();
			// Row i sits i rows from the middle, moved by the drag offset.
			canvas.translate(0, middle + i * h + offset);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = getItemHeight();
		if (!isEnabled() || h == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Claiming the down event is what lets the following move events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Items dragged down by n rows bring the item n above the current one to the middle.
			int rows = Math.round(offset / h);
			if (rows != 0) {
				if (cyclic) {
					setCurrentItem(currentItem - rows);
				} else {
					// Clamped to the ends, and rows becomes the steps actually taken. From item 1
					// with rows 3, the index is 0 and rows is 1.
					int index = Math.max(0, Math.min(itemsCount() - 1, currentItem - rows));
					rows = currentItem - index;
					setCurrentItem(index);
				}
				// Keeps the offset within half a row. A 70px drag on 50px rows moves one item and
				// leaves 20.
				offset -= rows * h;
			}
			// Nothing lies beyond the ends of a wheel that does not wrap.
			if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == itemsCount() - 1 && offset < 0)) {
				offset = 0;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing drops the partial drag, so the current item snaps to the middle.
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		return true;
	}
}
