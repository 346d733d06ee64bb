/*
 * Lets the user tick any number of baby activities in a multiple-choice list and sends them as one
 * sentence. Each click rebuilds atList from the list's checked positions. submit turns those
 * entries back into item names, joins them with commas and passes the result as extra "c" to
 * NewRecordActivity.
 */
package yun.bao.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import yun.bao.R;

/**
 * 宝宝活动
 * @ClassName: BabyFunActivity
 * 
 *
 */
public class BabyFunActivity extends Activity{
	
	private ListView lView;

	private String[] lv_items = new String[]{"晒太阳","听音乐","听故事","说说话","洗澡","抚触", "亲子游戏","婴儿游戏",
			"看书", "看电视", "玩ipad", "电子游戏", "聚会","下棋", "运动", "跳舞", "画画", "公园", "参观","串门", "公益"};

	/**
	 * Holds the item IDs of the checked rows, as Long values.
	 */
	private List atList = new ArrayList();

	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView( R.layout.baby_fun);
		lView=(ListView)findViewById(R.id.lv_item);
		lView.setAdapter(new ArrayAdapter<String> (this, R.layout.list_item_multiple_choice,lv_items));
		lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,long id) {
				// Rebuilt from scratch on each click, so unticked rows drop out.
				atList.clear();
				SparseBooleanArray checkedPositions=lView.getCheckedItemPositions();
				if (checkedPositions != null) {
					for (int i = 0; i<checkedPositions.size(); i++) {
						if (checkedPositions.valueAt(i)) {
							// ArrayAdapter returns the position as the item ID, so each entry is
							// an index into lv_items, in ascending order.
							atList.add(lView.getAdapter().getItemId(checkedPositions.keyAt(i)));
						}
					}
				}
			}
		});
	}
	
	public void submit( View v) {
		String s ="";
		// The first name is added without a comma; with no ticks, s stays empty and the sentence
		// ends right after the colon.
		for(int i = 0 ; i < atList.size() ; i++) {
			if(i==0)
				s=lv_items[Integer.parseInt(atList.get(i).toString())];
			else
				s+=","+lv_items[Integer.parseInt(atList.get(i).toString())];
		}
		Intent i=new Intent();
		i.putExtra("c", "今天宝宝的活动:"+s+"。");
		i.setClass(this, NewRecordActivity.class);
		startActivity(i);
		finish();
	}
	
	public void cancel( View v) {
		finish();
	}

}
