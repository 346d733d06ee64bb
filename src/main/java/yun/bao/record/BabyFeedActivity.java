/*
 * Builds a feeding sentence from three linked wheels: the kind of drink, a more exact option and
 * an amount. The first wheel's index chooses the rows of list2 and list3 that updateListItem puts
 * into the other two wheels. getData fills list3 first: millilitres for formula and drinks,
 * minutes for breast milk. A shared scroll listener joins the three current values, and submit
 * prefixes the text and forwards it to NewRecordActivity.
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
 * 喂奶（喂水）
 * @ClassName: BabyFeedActivity
 * 
 *
 */
public class BabyFeedActivity extends Activity {
	boolean scrolling = false;
	 String[] list = {"奶粉", "母乳","饮水"};
	 /**
	  * One row per entry of list, shown on the second wheel.
	  */
	 String[][] list2 = {{"配方奶粉","牛奶","羊奶"}, 
			 {"左则母乳", "右则母乳", "两则母乳"}, {"水","苹果汁","橙汁","梨汁","西瓜汁","胡萝卜汁","蔬菜汁","绿豆汁"}};
	 /**
	  * All rows are empty until getData fills them.
	  */
	 String[][] list3={new String[0],new String[0],new String[0]};
	 

	 TextView tvRecord;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature( Window.FEATURE_NO_TITLE);
			setContentView( R.layout.baby_feed);
			
			getData();
			final WheelView record_1 = (WheelView) findViewById( R.id.record_1);
			final WheelView record_2 = (WheelView) findViewById( R.id.record_2);
			final WheelView record_3 = (WheelView) findViewById( R.id.record_3);
			
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>( this, list);
			adapter.setItemResource( R.layout.wheel_text_item);
			adapter.setItemTextResource( R.id.text);
	        record_1.setViewAdapter( adapter);
	        
	        record_1.addChangingListener( new OnWheelChangedListener() {
				public void onChanged( WheelView wheel, int oldValue, int newValue) {
					updateListItem(record_2, list2, newValue);
					updateListItem(record_3, list3, newValue);
				}
			});
	        record_1.setCurrentItem(1);
	        
	        tvRecord=(TextView) findViewById( R.id.tvRecord);
	        // Matches the centred breast-milk rows: index 1 of list2[1] and index 18 of list3[1]
	        // ("23分钟").
	        tvRecord.setText("母乳,右则母乳，23分钟");
	        
	        OnWheelScrollListener listener = new OnWheelScrollListener() {
				public void onScrollingStarted( WheelView wheel) {}
				
				public void onScrollingFinished( WheelView wheel) {
					// Joins the three current values with full-width commas, e.g. "奶粉，牛奶，420毫升"
					// after choosing index 1 of list2[0] and the middle amount.
					tvRecord.setText(list[ record_1.getCurrentItem()]+"，"+
							list2[ record_1.getCurrentItem()][record_2.getCurrentItem()]+"，"+
							list3[ record_1.getCurrentItem()][record_3.getCurrentItem()]);
				}
			};
			
			record_1.addScrollingListener( listener);
			record_2.addScrollingListener( listener);
			record_3.addScrollingListener( listener);
		}
		private void getData() {
			List aList = new ArrayList();
			// 40 amounts, from 20 to 800 millilitres in steps of 20.
			for(int i=1;i< 41;i++){
				aList.add((i*20)+"毫升");
			}
			int size = aList.size();
			
			list3[0] = (String[]) aList.toArray(new String[size]);
			// Formula and drinks share the same amounts, each as its own array.
			list3[2] = (String[]) aList.toArray(new String[size]);
			
			aList = new ArrayList();
			// 36 durations, from 5 to 40 minutes, used for breast milk.
			for(int i=0;i< 36;i++){
				aList.add((i+5)+"分钟");
			}
			size = aList.size();
			
			list3[1] = (String[]) aList.toArray(new String[size]);
		}
		
		private void updateListItem(WheelView wheel, String[][] rows, int index) {
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>( this, rows[index]);
			adapter.setTextSize( 18);
			adapter.setItemResource( R.layout.wheel_text_item);
		    adapter.setItemTextResource( R.id.text);
			wheel.setViewAdapter( adapter);
			// Selects the middle entry: index 20 ("420毫升") of 40 amounts, or index 18 ("23分钟") of
			// 36 durations.
			wheel.setCurrentItem(rows[index].length / 2);
		}
		
		public void submit( View v) {
			Intent i=new Intent();
			// Prefixes the label with "宝宝刚刚喝了" and adds a full stop.
			i.putExtra("c", "宝宝刚刚喝了"+tvRecord.getText().toString()+"。");
			i.setClass(this, NewRecordActivity.class);
			startActivity(i);
			finish();
		}
		
		public void cancel( View v) {
			finish();
		}

}
