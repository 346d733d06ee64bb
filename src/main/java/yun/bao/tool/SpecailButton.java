package yun.bao.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/** One button of the record hub (SpecailView); the hub reports its clicks to an OnClickListener. */
public class SpecailButton extends Button {

	/**
	 * v is the clicked button. which is true for a click on one of the hub's buttons; RecordActivity
	 * tells the buttons apart by id and does not read it.
	 */
	public interface OnClickListener {
		void onClick(View v, boolean which);
	}

	public SpecailButton(Context context) {
		super(context);
	}

	public SpecailButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
