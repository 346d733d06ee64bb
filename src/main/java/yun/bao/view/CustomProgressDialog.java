package yun.bao.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import yun.bao.R;

/**
 * Small "please wait" dialog: a spinner over a one-line message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only dialogs made here have the message view; on one built with the bare constructor,
	 * setMessage finds no R.id.msg and throws.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.load_dialog);
		return dialog;
	}

	/**
	 * Returns this so the message can be set in the same expression as createDialog.
	 */
	public CustomProgressDialog setMessage(String msg) {
		((TextView) findViewById(R.id.msg)).setText(msg);
		return this;
	}
}
