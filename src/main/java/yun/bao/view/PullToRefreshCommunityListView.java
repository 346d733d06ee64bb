package yun.bao.view;

import android.content.Context;
import android.util.AttributeSet;

import yun.bao.tool.XListView;

/**
 * The community and record lists: an XListView whose callers also use setPullRefreshEnable,
 * setRefreshTime, setFooterViewHide and setTopMore.
 */
public class PullToRefreshCommunityListView extends XListView {

	/**
	 * Adds no methods: an implementation is an XListView.IXListViewListener, only named through
	 * this class.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public PullToRefreshCommunityListView(Context context) {
		super(context);
	}

	/**
	 * The (Context, AttributeSet) form is the one layout inflation calls, so it must stay.
	 */
	public PullToRefreshCommunityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshCommunityListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
