/*
 * Shows the community home screen: a list of categories under a fixed header, where a tap opens
 * CommunityListActivity for that CommunitySort. Online, listData starts a PageTask that fetches
 * the categories, rebuilds listSort and rewrites the local "sort" table. Offline, listData
 * rebuilds listSort from that table instead. listSort is shared by both loaders, the adapter and
 * the click handler. The screen also binds the bottom menu and sends back and home key presses to
 * an exit dialog.
 */
package yun.bao.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.CommunitySort;

import net.norneria.android.ecom.EcManager;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.ImageLoader;

public class CommunityMainActivity extends Activity {

	ListView mainlist;
	public ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String,String>> listAd = new ArrayList<HashMap<String,String>>();
	/**
	 * Categories drawn by the adapter and looked up on click; the network path or the cached path
	 * replaces the whole list.
	 */
	public ArrayList<CommunitySort> listSort=new ArrayList<CommunitySort>();
	
	LinearLayout layVp;
	LinearLayout dialogbody;
	LinearLayout error;
	TextView tv_deal,error_title;
	
	/**
	 * Request kinds passed to PageTask; onPostExecute compares its flag with OPT_SORT to choose
	 * how to handle the result.
	 */
	private int OPT_SORT=101,OPT_AD=102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		setContentView(R.layout.community_main);
  		
  		EcManager.stopFloatWindowService(this);
  		
  		mainlist=(ListView)findViewById(R.id.mainlist);  
  		LinearLayout mHeaderView =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.community_main_header, null);
  		
  		// The header is not selectable and takes list position 0, so item positions are shifted by
  		// one.
  		mainlist.addHeaderView(mHeaderView,null, false);
  		
        dialogbody=(LinearLayout)findViewById(R.id.dialogbody);
        error=(LinearLayout)findViewById(R.id.error);
        error_title=(TextView)findViewById(R.id.error_title);
        
        tv_deal=(TextView)findViewById(R.id.tv_deal);
        tv_deal.setClickable(true);
        tv_deal.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		listData();
        	}
        });

        mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i=new Intent(CommunityMainActivity.this, CommunityListActivity.class);
				Bundle mBundle = new Bundle();  
			    // arg3 is the adapter's item id, its position within listSort, not the ListView
			    // position that counts the header. The first category has arg2 1 and arg3 0.
			    mBundle.putSerializable("sort", listSort.get((int)arg3));
				
				i.putExtras(mBundle);
				startActivity(i);
			}
		});
        listData();
        Tool.BottomMenuBind(this,4);
	}
	
	
	/**
	 *购物车
	 * @param v
	 */
	public void shopping_click(View v) {
		EcManager.showEcomView(CommunityMainActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  {  
	    
	    // Back and home both open the exit dialog; returning true consumes the key, so the default
	    // back action does not run.
	    if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
	    	Tool.exitDialog(this);
	    	return true;
	    }
	    
		return super.onKeyDown(keyCode, event);  
	}
	
	
	/**
	 *搜索
	 * @param v
	 */
	public void search_click(View v) {
		Tool.forwardTargetNoFinish(CommunityMainActivity.this, CommunitySearchActivity.class);
	}
	
	/**
	 * Online, it requests the sort list from the API. Offline, it rebuilds listSort from the
	 * cached "sort" table. A missing or empty table shows the error panel.
	 */
	protected void listData(){
    	// The loading panel is shown on every attempt, including retries from tv_deal.
    	dialogbody.setVisibility(View.VISIBLE);
    	error.setVisibility(View.GONE);
    	if(Tool.hasInternet(this)){
    		PageTask task = new PageTask(OPT_SORT);
    		task.execute(Tool.API_DOMAIN+"/v1_1/Community.svc/SortList");
    	}else{
    		Tool.makeText(this, "亲,网络不给力");
    		// Reads the cache that onPostSort writes into the database named by
    		// Tool.COMMUNITY_DATA.
    		SQLiteDatabase db=this.openOrCreateDatabase(Tool.COMMUNITY_DATA, Context.MODE_PRIVATE, null);
	        try{
				Cursor c = db.rawQuery("select * from sort", null);
				// An empty table makes moveToFirst false. A missing table makes rawQuery throw,
				// and the catch shows the same error panel.
				if(c.moveToFirst()){
					// listSort is cleared only when cached rows exist, so a failed read keeps the
					// previous list.
					listSort.clear();
					do{
						CommunitySort sort=new CommunitySort();
						sort.sortId=c.getInt(c.getColumnIndex("sortId"));
						sort.sortName=c.getString(c.getColumnIndex("sortName"));
						sort.title=c.getString(c.getColumnIndex("title"));
						sort.picture=c.getString(c.getColumnIndex("picture"));
						sort.isScore=c.getInt(c.getColumnIndex("isScore"));
						sort.score=c.getInt(c.getColumnIndex("score"));
						listSort.add(sort);
					}while(c.moveToNext());
					mainlist.setAdapter(new ListCommunitySortAdapter(this,listSort));
					dialogbody.setVisibility(View.GONE);
					error.setVisibility(View.GONE);
				}else{
					error_title.setText("连接出错");
					error.setVisibility(View.VISIBLE);
					dialogbody.setVisibility(View.GONE);
				}
				c.close();
			} catch (Exception e) {
				error_title.setText("连接出错");
				error.setVisibility(View.VISIBLE);
				dialogbody.setVisibility(View.GONE);
			}
			// The database is closed whether or not the read succeeded.
			db.close();
    	}
    }

	
	/**
	 * 列表适配器
	 */
	class ListCommunitySortAdapter extends BaseAdapter {
		private Activity activity;//Activity
		private List<CommunitySort> data;// 列表数据
		private LayoutInflater inflater = null;// 加载xml布局文件
		public ImageLoader imageLoader;//图片异步加载器

		public ListCommunitySortAdapter(Activity a, List<CommunitySort> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(activity.getApplicationContext());
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null){
				vi = inflater.inflate(R.layout.community_main_item, null);
			}

			// The new object is replaced at once by the list's own item.
			CommunitySort item = new CommunitySort();
			item=data.get(position);
			
			TextView circle_name = (TextView) vi.findViewById(R.id.circle_name);
			TextView title = (TextView) vi.findViewById(R.id.title);
			
			circle_name.setText(item.getSortName());
			title.setText(item.getTitle());
			
			ImageView img=(ImageView)vi.findViewById(R.id.img);
			// picture is a file name served under /upload/ on the image domain.
			imageLoader.DisplayImage(Tool.IMG_DOMAIN+"/upload/"+item.getPicture(), img);
			return vi;
		}
	}
	
	/**
	 * 列表加载异步线程
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		int OPT_FLAG;
		
		public PageTask(int flag){
			OPT_FLAG=flag;
		}
		
		protected void onPreExecute() {
		}
		
		/**
		 * Returns null on failure; onPostSort then throws inside its try and shows the error
		 * panel.
		 */
		protected String doInBackground(String... params) {
			String json=null;
			try{
				json=ApiAndroidClient.communityGetRequest(params[0]);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}
		
		protected void onProgressUpdate(Integer... progress) {
			
		}
		
		protected void onCancelled(){
			super.onCancelled();
		}
		
		//分类
		private void onPostSort(String result){
			SQLiteDatabase db=null;
			try{
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("SortListResult");
				db=CommunityMainActivity.this.openOrCreateDatabase(Tool.COMMUNITY_DATA,Context.MODE_PRIVATE, null);
		        // The table is dropped only after the SortListResult array is found, so a reply
		        // without it leaves the old cache untouched.
		        db.execSQL("DROP TABLE IF EXISTS sort");
		        db.execSQL("CREATE TABLE sort (_id INTEGER PRIMARY KEY AUTOINCREMENT, sortId INTEGER,isScore INTEGER,score INTEGER,sortName VARCHAR, picture VARCHAR,title VARCHAR)");
				listSort.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
					CommunitySort sort=new CommunitySort();
					sort.sortId=jsonObject2.getInt("sortId");
					// The JSON key "name" fills sortName, which the offline path reads back from
					// the sortName column.
					sort.sortName=jsonObject2.getString("name");
					sort.picture=jsonObject2.getString("picture");
					sort.title=jsonObject2.getString("title");
					sort.isScore=jsonObject2.getInt("isScore");
					sort.score=jsonObject2.getInt("score");
			        listSort.add(sort);
			        //写入数据库
			        db.execSQL( "INSERT INTO sort VALUES (NULL, ?,?,?, ?,?,?)",
					new Object[] {sort.sortId,sort.isScore,sort.score,sort.sortName,sort.picture,sort.title});
				}
				db.close();
				mainlist.setAdapter(new ListCommunitySortAdapter(CommunityMainActivity.this,listSort));
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
				
			}catch (Exception e) {
				e.printStackTrace();
				if(db!=null) db.close();
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Only results for OPT_SORT are handled; a task with any other flag changes nothing.
		 */
		protected void onPostExecute(String result) {
			if(OPT_FLAG==OPT_SORT){
				onPostSort(result);
			}
		}
	}
}
