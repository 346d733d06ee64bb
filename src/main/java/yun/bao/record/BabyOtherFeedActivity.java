/*
 * Lets the user tick any number of supplements and solid foods in a multiple-choice list and sends
 * them as one sentence. A click handler keeps atList equal to the currently checked positions.
 * submit maps those positions back to names, joins them with commas and forwards the sentence as
 * extra "c" to NewRecordActivity.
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
 * 辅食与营养补充
 * @ClassName: BabyOtherFeedActivity
 * 
 *
 */
public class BabyOtherFeedActivity extends Activity {
	private ListView lView;
	private String[] lv_items = new String[]{"钙","锌","铁","镁","牛初乳", "鱼肝油","维生素","DHA", "葡萄糖", "核桃油", 
			"益生菌", "蛋黄","苹果泥","香蕉泥", "胡萝卜泥","南瓜泥", "红薯泥", 
			"米汤", "米粉", "米粥", "菜泥", "肉泥", "肝泥", "鱼泥", "海鲜泥",
	        "面条", "豆腐","磨牙棒", "米饭", "馄饨", "包子","饺子", "面包"};
	
	/**
	 * Item IDs of the checked rows, stored as Long values, filled by the click listener.
	 */
	private List atList = new ArrayList();
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView( R.layout.baby_other_feed);
		lView=(ListView) findViewById(R.id.lv_item);
		lView.setAdapter(new ArrayAdapter<String> (this, R.layout.list_item_multiple_choice,lv_items));
		lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,long id) {
				// Cleared on each click, so an item that is unticked no longer appears.
				atList.clear();
				SparseBooleanArray checkedPositions=lView.getCheckedItemPositions();
				if (checkedPositions != null) {
					for (int i = 0; i<checkedPositions.size(); i++) {
						if (checkedPositions.valueAt(i)) {
							// ArrayAdapter's getItemId returns the position, so each stored value
							// indexes lv_items; keys come in ascending order.
							atList.add(lView.getAdapter().getItemId(checkedPositions.keyAt(i)));
						}
					}
				}
			}
		});
	}
	
	public void submit( View v) {
		String s ="";
		// Each ID is parsed back to an int index; with nothing ticked, the result is "宝宝刚刚补了。".
		for(int i = 0 ; i < atList.size() ; i++) {
			if(i==0)
				s=lv_items[Integer.parseInt(atList.get(i).toString())];
			else
				s+=","+lv_items[Integer.parseInt(atList.get(i).toString())];
		}
		Intent i=new Intent();
		i.putExtra("c", "宝宝刚刚补了"+s+"。");
		i.setClass(this, NewRecordActivity.class);
		startActivity(i);
		finish();
	}
	
	public void cancel( View v) {
		finish();
	}
}
