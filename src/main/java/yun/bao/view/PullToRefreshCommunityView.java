/*
 * A ListView whose header, inflated from a layout, shows a title plus reply and view counts. Each
 * constructor calls initWithContext, so the header and its text fields exist before any setter
 * runs. The setters only put the given text into those fields.
 */
package yun.bao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import yun.bao.R;

public class PullToRefreshCommunityView extends ListView {

	private LinearLayout mHeaderView;
	private TextView tv_replies;
	private TextView tv_views;
	private TextView mtvTitle;

	public PullToRefreshCommunityView(Context context) {
		super(context);

		initWithContext(context);
	}

	public PullToRefreshCommunityView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initWithContext(context);
	}

	public PullToRefreshCommunityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The header is inflated with no parent, so the list applies its own layout parameters
		// when it adds it.
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.community_detail_header, null);
		mtvTitle=(TextView) mHeaderView.findViewById(R.id.tvTitle);
		tv_replies = (TextView) mHeaderView.findViewById(R.id.tv_replies);
		tv_views = (TextView) mHeaderView.findViewById(R.id.tv_views);

		// The header is added in the constructor, so it is always in place before any adapter is
		// set.
		this.addHeaderView(mHeaderView);
	}

	public void setReplies(String replies) {
		tv_replies.setText(replies);
	}

	public void setViews(String views) {
		tv_views.setText(views);
	}

	public void setTitle(String title){
		mtvTitle.setText(title);
	}
}
