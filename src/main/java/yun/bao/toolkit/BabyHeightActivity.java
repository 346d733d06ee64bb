/*
 * Shows a screen that predicts a child's adult height from both parents' heights and the chosen
 * sex. test_Click checks the inputs in order and shows a toast for the first problem it finds.
 * Only when all inputs pass does it parse the heights, apply the boy or girl formula, and write
 * the rounded result in cm to the result view. back_click closes the screen.
 */
package yun.bao.toolkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import yun.bao.R;
import yun.bao.Tool;

public class BabyHeightActivity extends Activity{
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.height);

		Tool.setHeaderTitle(this, "测测宝宝能长多高");
	}

	public void test_Click(View v) {
		
			EditText txt_p = ((EditText) findViewById(R.id.height_papa));
			EditText txt_m = ((EditText) findViewById(R.id.height_mama));
			RadioButton height_rb_b = ((RadioButton) findViewById(R.id.height_rb_b));
			RadioButton height_rb_g = ((RadioButton) findViewById(R.id.height_rb_g));
			// Empty text is rejected here, and text that is no number (a lone ".", only spaces) when parsing below.
			if(txt_p.getText().toString().equals(""))
			{
				Toast.makeText(this, "请输入爸爸的身高.", Toast.LENGTH_LONG).show();
			}
			else if(txt_m.getText().toString().equals(""))
			{
				Toast.makeText(this, "请输入妈妈的身高.", Toast.LENGTH_LONG).show();
			}
			else if(!height_rb_b.isChecked() && !height_rb_g.isChecked())
			{
				Toast.makeText(this, "请选择性别.", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Rounds to at most one decimal place, half-even by default.
				DecimalFormat df = new DecimalFormat(".#");
				TextView height_txt_result = (TextView)findViewById(R.id.height_txt_result);
				// Predicted adult height from the parents' heights
				try {
				if( height_rb_b.isChecked())
				{
					// Boy formula: the parents' mean times 1.08; for example, 175 and 160 give
					// (335 × 1.08) / 2 = 180.9, shown as "180.9cm".
					double fl = (Float.valueOf(txt_p.getText().toString()) + Float.valueOf(txt_m.getText().toString())) * 1.08 / 2.0;
					height_txt_result.setText(df.format(fl) + "cm");
				}
				else if(height_rb_g.isChecked())
				{
					// Girl formula: the father's height is scaled by 0.923 before averaging; for
					// example, 175 and 160 give (161.525 + 160) / 2 = 160.7625, shown as
					// "160.8cm".
					double fl = (Float.valueOf(txt_p.getText().toString()) * 0.923 + Float.valueOf(txt_m.getText().toString())) / 2.0;
					height_txt_result.setText(df.format(fl) + "cm");
				} 
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入正确的身高.", Toast.LENGTH_LONG).show();
				}
			}
	}
	public void back_click(View v) {
		finish();
	}
}
