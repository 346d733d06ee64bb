/*
 * Lets the user describe a sleep with three wheels (time of day, duration and quality). A summary
 * sentence in tvRecord is rebuilt whenever any wheel stops scrolling. submit sends that sentence
 * with a full stop added, in the "c" extra, to NewRecordActivity and then finishes.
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

public class SleepActivity extends Activity {
	String[] list=new String[]{"白天","晚上"};
	String[] list2=new String[]{"小于30分钟","30分钟","40分钟","50分钟","1小时","2小时","3小时","4小时","5小时","6小时","7小时","8小时","9小时","10小时","大于10小时"};
	String[] list3=new String[]{"很安稳","不太安稳","总是醒","尿频","根本睡不着"};
	TextView tvRecord;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				 requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.sleep);
		final WheelView record_1 = (WheelView) findViewById(R.id.record_1);
    	ArrayWheelAdapter<String> record_1Adapter =new ArrayWheelAdapter<String>(this, list);
    	record_1Adapter.setItemResource(R.layout.wheel_text_item);
        record_1Adapter.setItemTextResource(R.id.text);
        record_1.setViewAdapter(record_1Adapter);
		
        final WheelView record_2 = (WheelView) findViewById(R.id.record_2);
        ArrayWheelAdapter<String> record_2Adapter =new ArrayWheelAdapter<String>(this, list2);
        record_2Adapter.setItemResource(R.layout.wheel_text_item);
        record_2Adapter.setItemTextResource(R.id.text);
        record_2.setViewAdapter(record_2Adapter);
        // The duration and quality wheels wrap around; the two-entry day/night wheel does not.
        record_2.setCyclic(true);
        
        final WheelView record_3 = (WheelView) findViewById(R.id.record_3);
        ArrayWheelAdapter<String> record_3Adapter =new ArrayWheelAdapter<String>(this, list3);
        record_3Adapter.setItemResource(R.layout.wheel_text_item);
        record_3Adapter.setItemTextResource(R.id.text);
        record_3.setViewAdapter(record_3Adapter);
        record_3.setCyclic(true);
        
        tvRecord=(TextView) findViewById(R.id.tvRecord);
        // Initial summary shown before any wheel moves, describing the first entry of each wheel.
        tvRecord.setText("白天睡眠少于30分钟,很安稳");

        // One listener serves all three wheels and reads every current index, so the summary
        // reflects the whole selection whichever wheel moved.
        OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        	
        	@Override
            public void onScrollingStarted(WheelView wheel) {

            }
     
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                 // Example: wheel indices 1, 4 and 0 give "晚上睡眠1小时,很安稳".
                 tvRecord.setText(list[record_1.getCurrentItem()]+"睡眠"+list2[record_2.getCurrentItem()]+","+list3[record_3.getCurrentItem()]);
               }
          };
        
        record_1.addScrollingListener(scrolledListener);
        record_2.addScrollingListener(scrolledListener);
        record_3.addScrollingListener(scrolledListener);
         
		}

	public void submit(View v) {
		Intent i=new Intent();
		// Sends the summary exactly as displayed, with "." appended.
		i.putExtra("c", tvRecord.getText().toString()+".");
		
		i.setClass(this, NewRecordActivity.class);
		startActivity(i);
		finish();
		
	}
	/**
	 * Leaves without starting NewRecordActivity or sending any text.
	 */
	public void cancel(View v) {
		finish();
	}
}
