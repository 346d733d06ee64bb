package yun.bao.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** The record hub: a LinearLayout (rows may be nested layouts) of SpecailButtons. */
public class SpecailView extends LinearLayout {

	public SpecailView(Context context) {
		super(context);
	}

	public SpecailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sends the clicks of every SpecailButton inside this view to listener. */
	public void setOnItemClick(SpecailButton.OnClickListener listener) {
		bind(this, listener);
	}

	private void bind(ViewGroup group, final SpecailButton.OnClickListener listener) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof SpecailButton) {
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(v, true);
					}
				});
			} else if (child instanceof ViewGroup) {
				bind((ViewGroup) child, listener);
			}
		}
	}
}
