/*
 * Builds a baby check-up sentence from three linked wheels: the measure, a whole number and a
 * decimal with its unit. list2 and list3 each hold one row per entry of list; changing the first
 * wheel calls updateListItem, which gives the other two wheels the rows for the new index. getData
 * must fill the height and weight rows before any row is shown. A shared scroll listener rebuilds
 * the label from all three indexes, and submit forwards the label to NewRecordActivity.
 */
package yun.bao.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;
import wheel.OnWheelScrollListener;
import wheel.WheelView;

import yun.bao.R;

/**
 * 宝宝体检
 * @ClassName: BabyCheckUptActivity
 * 
 *
 */
public class BabyCheckUptActivity extends Activity {
	boolean scrolling = false;
	 String[] list = {"身高", "体重","体温"};
	 /**
	  * Rows 0 (height) and 1 (weight) start empty and are filled by getData; row 2 holds
	  * temperatures from 36 to 42.
	  */
	 String[][] list2 = {new String[0], new String[0], {"36", "37", "38", "39", "40", "41","42"}};
	 /**
	  * The height row has one empty suffix, so the "cm" value from list2 stands alone; weight and
	  * temperature take a decimal and a unit.
	  */
	 String[][] list3 = {{""}, {".0公斤", ".1公斤", ".2公斤", ".3公斤", ".4公斤", ".5公斤", 
		 ".6公斤", ".7公斤", ".8公斤", ".9公斤"}, {".0℃", ".1℃", ".2℃", ".3℃", ".4℃", ".5℃", 
		 ".6℃", ".7℃", ".8℃", ".9℃"}};
	 

	 TextView tvRecord;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature( Window.FEATURE_NO_TITLE);
			setContentView( R.layout.baby_check_up);
			
			// Must run before the first wheel selects an item, or updateListItem would show the
			// empty rows.
			getData();
			final WheelView record_1 = (WheelView) findViewById( R.id.record_1);
			final WheelView record_2 = (WheelView) findViewById( R.id.record_2);
			final WheelView record_3 = (WheelView) findViewById( R.id.record_3);
			
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>( this, list);
			adapter.setItemResource( R.layout.wheel_text_item);
			adapter.setItemTextResource( R.id.text);
	        record_1.setViewAdapter( adapter);
	        
	        // Added before setCurrentItem(1), so selecting weight reaches updateListItem for the
	        // other two wheels.
	        record_1.addChangingListener( new OnWheelChangedListener() {
				public void onChanged( WheelView wheel, int oldValue, int newValue) {
					updateListItem(record_2, list2, newValue);
					updateListItem(record_3, list3, newValue);
				}
			});
	        record_1.setCurrentItem(1);
	        
	        tvRecord=(TextView) findViewById( R.id.tvRecord);
	        // Matches the centred weight rows: index 16 of 2..33 is "18" and index 5 of the
	        // decimals is ".5公斤".
	        tvRecord.setText("今天宝宝的体重有：18.5公斤");
	        
	        OnWheelScrollListener listener = new OnWheelScrollListener() {
				public void onScrollingStarted( WheelView wheel) {}
				
				public void onScrollingFinished( WheelView wheel) {
					// Example: weight with indexes 16 and 5 gives "今天宝宝的体重有:18.5公斤".
					tvRecord.setText("今天宝宝的"+list[ record_1.getCurrentItem()]+"有:"+
							list2[ record_1.getCurrentItem()][record_2.getCurrentItem()]+
							list3[ record_1.getCurrentItem()][record_3.getCurrentItem()]);
				}
			};
			
			record_1.addScrollingListener( listener);
			record_2.addScrollingListener( listener);
			record_3.addScrollingListener( listener);
		}
		
		private void getData() {
			List aList = new ArrayList();
			// 120 heights, from 40cm to 159cm.
			for(int i=0;i< 120;i++){
				aList.add((i+40)+"cm");
			}
			int size = aList.size();
			
			list2[0] = (String[]) aList.toArray(new String[size]);
			
			aList = new ArrayList();
			// 32 whole weights, from 2 to 33, paired with the decimals in list3[1].
			for(int i=0;i< 32;i++){
				aList.add((i+2)+"");
			}
			size = aList.size();
			
			list2[1] = (String[]) aList.toArray(new String[size]);
			
		}
		
		
		private void updateListItem(WheelView wheel, String[][] rows, int index) {
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>( this, rows[index]);
			adapter.setTextSize( 18);
			adapter.setItemResource( R.layout.wheel_text_item);
		    adapter.setItemTextResource( R.id.text);
			wheel.setViewAdapter( adapter);
			// Selects the middle entry, e.g. index 60 of the heights ("100cm"); a one-entry row
			// gives index 0.
			wheel.setCurrentItem(rows[index].length / 2);
		}
		
		public void submit( View v) {
			Intent i=new Intent();
			// Appends a Chinese full stop before handing the sentence on under key "c".
			i.putExtra("c", tvRecord.getText().toString()+"。");
			i.setClass(this, NewRecordActivity.class);
			startActivity(i);
			finish();
		}
		
		public void cancel( View v) {
			finish();
		}

}
