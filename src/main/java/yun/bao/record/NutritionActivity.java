/*
 * Lets the user tick any of nine supplement names in a multiple-choice list and sends a sentence
 * naming them to NewRecordActivity. Each row click rebuilds atList from the list view's checked
 * positions. submit then turns those positions back into names, joins them with commas into the
 * "c" extra and finishes this screen.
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

public class NutritionActivity extends Activity {
	private ListView lView;
	private String[] lv_items =new String[] { "孕妇奶粉", "叶酸", "DHA",  
			 "维生素", "钙", "铁", "锌", "牛初乳", "益生菌" };  
	  
    /**
     * Holds the adapter item ids of the checked rows; with ArrayAdapter an item id equals the row
     * position, so each entry also serves as an index into lv_items.
     */
    private List atList = new ArrayList();  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nutrition);
		
        lView = (ListView)findViewById(R.id.lv_item);  
		  
        lView.setAdapter(new ArrayAdapter(this,  R.layout.list_item_multiple_choice,  lv_items));  
          
        lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
		  
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView parent, View view, int position,  
                    long id) {                  
				// Rebuilt from scratch on every click so that unchecking a row drops it; entries
				// whose checked state is false are skipped below.
				atList.clear();  
                //获取各位置的item是否处于checked状态  
                SparseBooleanArray items = lView.getCheckedItemPositions();  
                //通过key获取已选中条目的id  
                for (int index = 0; index < items.size(); index++)  
                {  
                    // Keys come back in ascending position order, so names appear in list order
                    // rather than in the order they were ticked.
                    if(items.valueAt(index)) {  
                        atList.add(lView.getAdapter().getItemId(items.keyAt(index)));  
                    }  
				}  
			}  
		});  
		
	}
	public void submit(View v) {
		// With nothing ticked, s stays empty and the text is only the prefix and full stop;
		// ticking rows 1 and 4 gives "叶酸,钙".
		String s="";
		
		for(int i=0;i<atList.size();i++) {
			if(i==0) {
				s=lv_items[Integer.parseInt(atList.get(i).toString())];
			}else {
				s=s+","+lv_items[Integer.parseInt(atList.get(i).toString())];
			}
		}
		
		Intent i=new Intent();
		i.putExtra("c", "今天我补了"+s+"。");
		
		i.setClass(this, NewRecordActivity.class);
		startActivity(i);
		finish();
		
	}
	public void cancel(View v) {
		finish();
	}
}
