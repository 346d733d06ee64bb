/*
 * Lets the user build a fetal-movement sentence from two wheels, one for the time of day and one
 * for the hourly count, and passes it on to NewRecordActivity. Both wheels share one scroll
 * listener, which rebuilds the label from their current indexes each time a scroll finishes.
 * submit adds a period, sends the label text as extra "c" and closes this screen.
 */
package yun.bao.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelScrollListener;
import wheel.WheelView;

import yun.bao.R;

/**
 * 胎动记录
 * @ClassName: ActActivity
 * 
 *
 */
public class ActActivity extends Activity {
	 String[] list = {"早上", "中午","晚上"};
	 /**
	  * 40 entries: index 0 is below 3 per hour, indexes 1 to 38 are 3 to 40 per hour, and index 39
	  * is above 40.
	  */
	 String[] list2 = {"少于3次/小时", "3次/小时", "4次/小时", "5次/小时", "6次/小时", "7次/小时","8次/小时", "9次/小时", "10次/小时",
			 "11次/小时", "12次/小时", "13次/小时","14次/小时", "15次/小时", "16次/小时",
			 "17次/小时", "18次/小时", "19次/小时","20次/小时", "21次/小时", "22次/小时",
			 "23次/小时", "24次/小时", "25次/小时","26次/小时", "27次/小时", "28次/小时",
			 "29次/小时", "30次/小时", "31次/小时","32次/小时", "33次/小时", "34次/小时",
			 "35次/小时", "36次/小时", "37次/小时","38次/小时", "39次/小时", "40次/小时","大于40次/小时"};
	 
	 TextView tvRecord;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate( savedInstanceState);
			requestWindowFeature( Window.FEATURE_NO_TITLE);
			setContentView( R.layout.act);
			
			final WheelView record_1 = (WheelView) findViewById( R.id.record_1);
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>( this, list);
			adapter.setItemResource( R.layout.wheel_text_item);
			adapter.setItemTextResource( R.id.text);
	        record_1.setViewAdapter( adapter);
			
	        final WheelView record_2 = (WheelView) findViewById( R.id.record_2);
			ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>( this, list2);
			adapter2.setItemResource( R.layout.wheel_text_item);
			adapter2.setItemTextResource( R.id.text);
	        record_2.setViewAdapter( adapter2);
	        // Cyclic, so scrolling past the last count wraps around to the first.
	        record_2.setCyclic( true);
	        
	        tvRecord=(TextView) findViewById( R.id.tvRecord);
	        // This text matches the first entry of both wheels and is shown until a scroll
	        // finishes.
	        tvRecord.setText("早上感觉到胎动少于3次/小时");
	        
	        OnWheelScrollListener listener = new OnWheelScrollListener() {
				public void onScrollingStarted( WheelView wheel) {}
				public void onScrollingFinished( WheelView wheel) {
					// Example: indexes 2 and 1 give "晚上感觉到胎动3次/小时".
					tvRecord.setText(list[ record_1.getCurrentItem()]+"感觉到胎动"+list2[ record_2.getCurrentItem()]);
				}
			};
			record_1.addScrollingListener( listener);
			record_2.addScrollingListener( listener);
		}
		
		public void submit( View v) {
			Intent i=new Intent();
			// The next screen reads the sentence under key "c".
			i.putExtra("c", tvRecord.getText().toString()+".");
			i.setClass(this, NewRecordActivity.class);
			startActivity(i);
			// Finishing means Back from the next screen does not return here.
			finish();
		}
		
		public void cancel( View v) {
			finish();
		}

}
