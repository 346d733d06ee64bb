/*
 * Shows one age category of baby recipes as a paged list read from the local SQLite Food table,
 * ten rows per page, and opens the detail screen for a tapped recipe. onCreate counts the
 * category's pages, loads the first page and hands the list field to the adapter. Each
 * pull-to-load calls findAllData again, which queries the next offset and, through findByCursor,
 * appends those rows to that same list before the adapter is notified. PageID counts the pages
 * already loaded and pageNum caps it.
 */
package yun.bao.babyfood;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.norneria.android.ecom.EcManager;
import net.youmi.android.spot.SpotManager;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.BabyDBHelper;
import yun.bao.tool.LazyAdapter;
import yun.bao.tool.XListView;

/**
 * 本类描述了：
 * 	宝宝食谱分类，如4-6个月等
 *  清单 List
 */
public class BabyFoodActivity extends Activity implements XListView.IXListViewListener{
	LazyAdapter simpleAdapter;
	BabyDBHelper helper = new BabyDBHelper(this);
	/**
	 * Index of the next page to query; findAllData bumps it after every query, so it also equals
	 * the number of pages already loaded.
	 */
	int PageID = 0;
	int pageNum = 0;
	int category = 0;//分类 1:"4~6个月" 2:"7~9个月" 3:"10~12个月" 4:"更多宝宝食谱"
	private XListView mListView;
	private Handler mHandler;
	String[] categoryArray = {"4-6个月宝宝食谱","7-9个月宝宝食谱","10-12个月宝宝食谱","更多宝宝食谱"};
	static final int PageSize = 10;// 默认的数据库一页的条数
	
	/**
	 * The adapter holds this very list, and findByCursor appends every new page to it, so rows
	 * accumulate rather than being replaced.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.babyfood);
		Bundle extras = getIntent().getExtras();
		// Must be 1 to 4, since it indexes categoryArray at category-1 and is matched against
		// Category in the SQL.
		category = extras.getInt("t");
		Tool.setHeaderTitle(this, categoryArray[category-1]);
		try {
			// An IOException here is only printed and loading carries on.
			helper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Counted before the first page loads so that onLoadMore knows when to stop.
		pageNum = getPageNum();
		mListView = (XListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
		 
		
		list = findAllData();
		
		simpleAdapter = new LazyAdapter(this, list); 
		mListView.setAdapter(simpleAdapter);
		 
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// The row id, not the position, which counts the list header.
				i.putExtra("fid", list.get((int) id).get("food_id"));
				i.setClass(BabyFoodActivity.this, BabyFoodDetailActivity.class);
				BabyFoodActivity.this.startActivity(i);
			}
		});
        mListView.setXListViewListener(this);
        mHandler = new Handler();
        
        // 百度统计事件记录
        StatService.onEvent(this, "food-list-"+category, "food-list", 1);

        EcManager.startFloatWindowService(this);
        
        SpotManager.getInstance(this).showSpotAds(this);

	}
	
	protected void onPause(){
        super.onPause();
        StatService.onPause(this);  
    } 
     
    protected void onResume(){
    	super.onResume();
    	StatService.onResume(this); 
    } 
    
    /**
     * Ends both the refresh and the load-more indicators of the list.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
	@Override
	public void onRefresh() {
		 
	}

	@Override
	public void onLoadMore() {
		// The page is loaded on the UI thread after a fixed 2000 ms delay. Example: 25 rows give
		// pageNum 3; onCreate leaves PageID at 1, two pulls load pages 1 and 2, and the third pull
		// finds PageID 3, not below 3, and shows the no-more footer.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pageNum > PageID){
					list = findAllData();
					simpleAdapter.notifyDataSetChanged();
					 
					onLoad();
				}else{
					mListView.setFooterViewNoMore();//隐藏底部	
				}
                
            }
        }, 2000);
 
	}
	
	//Cursor > ArrayList<HashMap<String, String>>
	public ArrayList<HashMap<String, String>> findAllData() { 
		// Offset is PageID*PageSize, so PageID 2 reads rows 20 to 29 of the category.
		String strSQL = "select FoodID,FoodName,Picture from  Food  where Category='"+category+"' Limit " + String.valueOf(PageSize) + " Offset " + String.valueOf(PageID*PageSize); 
		SQLiteDatabase db = helper.getReadableDatabase();   
		Cursor cursor = db.rawQuery(strSQL, null);   
		ArrayList<HashMap<String, String>> data =  findByCursor(cursor);  
		cursor.close();
		// Incremented only after the query, so the first call reads offset 0.
		PageID++;
		return data;
	}
     
    int  getPageNum(){
			String stmt = "select count(*) from Food where Category='"+category+"'";
			long recSize = 0;
			SQLiteDatabase sqlDB = helper.getReadableDatabase();

			Cursor rec = sqlDB.rawQuery(stmt, null);
			// A count query yields exactly one row, so the last row is also the first.
			rec.moveToLast();
			
			recSize = rec.getLong(0); //记录总条数
			
			rec.close();
			sqlDB.close();
			
			// Integer division rounded up: 25 rows give 3 pages, 20 rows give 2.
			return (int)((recSize + PageSize - 1)/PageSize);  //页数
	}

	//根据提供的游标，把数据追加到列表 list 中并返回该列表。
	public ArrayList<HashMap<String, String>>findByCursor(Cursor cursor) { 
		//游标扫描赋值
        if(cursor.moveToFirst()) {
            do{  
		    	int id = cursor.getInt(cursor.getColumnIndex("FoodID"));
		    	// Names are stored as GBK-encoded bytes; if that charset were unsupported, the
		    	// name would stay null.
		    	byte[] bName = cursor.getBlob(cursor.getColumnIndex("FoodName"));
		        String name = null;
		        //将bytes数组转换为以GBK编码的字符串
	        	try {
					name = new String(bName, "GBK");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
	        	String picture = cursor.getString(cursor.getColumnIndex("Picture"));
	        	//为list赋值  
	    		HashMap<String, String> map = new HashMap<String, String>();  
	    		// food_id is the value onItemClick passes on as the fid extra.
	    		map.put("food_id", id + "");  
	    		map.put("food_img", picture);  
	    		map.put("food_name", name);  
	    		list.add(map);  
		    
            } while(cursor.moveToNext());
        }
        cursor.close(); 
        
        return list; 
	}
 	
	public void back_click(View v){
		this.finish();
	}
	
	
	/**
	 * Blocking download: opens an HTTP connection, decodes the stream into a Bitmap, and returns
	 * null if the URL is malformed, the read fails or the data cannot be decoded.
	 */
	public Bitmap getBitmap(String imageUrl){
        Bitmap mBitmap = null; 
            try {
                URL url=new URL(imageUrl);
                /*打开一个URL连接*/
                HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                /*取得InputStream输入流*/
                InputStream is=conn.getInputStream();
                /*把stream转换成Bitmap格式的*/
                mBitmap=BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
         return mBitmap;
   }


	 
}
