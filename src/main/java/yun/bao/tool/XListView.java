package yun.bao.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import yun.bao.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the first row down past
 * the header's height and letting go calls onRefresh; pulling the last row up, or tapping the
 * footer, calls onLoadMore. The header is a list header view, so item positions start at 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_NO_MORE = 3;
	/** Pull distances are damped by this factor, so the header follows the finger at a slower pace. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private View mHeaderText;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private View mHeaderHintMore;
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mPullLoadDelta;
	private int mFooterState = STATE_NORMAL;
	private boolean mEnablePullLoad;
	private boolean mFooterAdded;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderText = mHeaderView.findViewById(R.id.xlistview_header_text);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintMore = mHeaderView.findViewById(R.id.xlistview_header_hint_more);
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);
		setHeaderState(STATE_NORMAL);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** Hides the footer's text and progress; pulling up past the last row still loads more. */
	public void setFooterViewHide(boolean hide) {
		mFooterContent.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/** Ends a load that found nothing more: the footer says so and no longer loads. */
	public void setFooterViewNoMore() {
		setFooterState(STATE_NO_MORE);
	}

	/** In "top more" mode the header offers older rows instead of a refresh. */
	public void setTopMore(boolean topMore) {
		mHeaderText.setVisibility(topMore ? View.GONE : View.VISIBLE);
		mHeaderArrow.setVisibility(topMore ? View.GONE : View.VISIBLE);
		mHeaderHintMore.setVisibility(topMore ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		if (mHeaderState == STATE_LOADING) {
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mFooterState == STATE_LOADING) {
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mFooterState == STATE_LOADING || mFooterState == STATE_NO_MORE) {
			return;
		}
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (mHeaderHintMore.getVisibility() != View.VISIBLE) {
			mHeaderArrow.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		}
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHint.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开刷新数据" : "下拉刷新");
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(state == STATE_NO_MORE ? "没有更多了" : state == STATE_READY ? "松开载入更多" : "查看更多");
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
	}

	private void setFooterPull(int bottomMargin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(bottomMargin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private int getFooterPull() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		boolean atTop = getFirstVisiblePosition() == 0;
		boolean atBottom = getLastVisiblePosition() == getCount() - 1;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerShown = getHeaderHeight();
			if (mEnablePullRefresh && atTop && (headerShown > 0 || deltaY > 0)) {
				setHeaderHeight(headerShown + (int) (deltaY / OFFSET_RADIO));
				if (mHeaderState != STATE_LOADING) {
					setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && atBottom && (getFooterPull() > 0 || deltaY < 0)) {
				setFooterPull(getFooterPull() - (int) (deltaY / OFFSET_RADIO));
				if (mFooterState == STATE_NORMAL || mFooterState == STATE_READY) {
					setFooterState(getFooterPull() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (atTop && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && mHeaderState == STATE_READY) {
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				setHeaderHeight(mHeaderState == STATE_LOADING ? mHeaderHeight : 0);
			}
			if (atBottom && getFooterPull() > 0) {
				boolean ready = mFooterState == STATE_READY;
				setFooterPull(0);
				if (ready) {
					setFooterState(STATE_NORMAL);
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
