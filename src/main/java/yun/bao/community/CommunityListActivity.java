/*
 * Shows a paged list of posts for the one category passed in through the "sort" intent extra.
 * listData builds a request URL from pageSize, pageIndex and the category id and starts a
 * PageTask, cancelling any earlier one. The task fetches JSON off the main thread, turns each
 * entry into a string map added to list, and advances pageIndex after each page that parses.
 * Pull-to-refresh sets pageIndex back to 1, so the next result clears list and installs a fresh
 * adapter; load-more asks for the next page only when no task is running. Tapping a row opens
 * CommunityDetailActivity with that post's id.
 */
package yun.bao.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.CommunitySort;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.ImageLoader;
import yun.bao.view.PullToRefreshCommunityListView;

public class CommunityListActivity extends Activity implements PullToRefreshCommunityListView.IXListViewListener {

	/**
	 * Rows shared between PageTask, which fills them, and the adapter, which draws them; every
	 * value is a string, with flags stored as "0" or "1" text.
	 */
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	ListCommunityAdapter simpleAdapter;
	
	LinearLayout dialogbody,error;
	TextView tv_title;
	TextView tv_deal,error_title;
	
	/**
	 * pageIndex is the next page to request: it starts at 1, rises by one after each page that
	 * parses, and only onRefresh sets it back to 1. After two good loads it is 3, so the next
	 * load-more asks for page 3.
	 */
	int pageSize=10,pageIndex=1;
	CommunitySort sort;
	PageTask task;
	
	private PullToRefreshCommunityListView mListCommunityView;  
	private Handler mHandler;
	
	/**
	 * Epoch millis of the last accepted refresh; onRefresh ignores pulls within 6000 ms of it, and
	 * onLoad shows it formatted with df.
	 */
	long refresTime;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.community_list);
        
        // sort must be present, because its name sets the title and its id goes into every request
        // URL.
        sort=(CommunitySort) getIntent().getSerializableExtra("sort");
        
        mListCommunityView= (PullToRefreshCommunityListView) findViewById(R.id.community_list_view);
        
        mListCommunityView.setPullLoadEnable(true);
        mListCommunityView.setXListViewListener(this);
        mHandler = new Handler();
        
        mListCommunityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		Intent i=new Intent();
    			// id comes from getItemId, which returns the adapter position, so it indexes list
    			// directly.
    			i.putExtra("id", list.get((int)id).get("CommunityId"));
    			i.putExtra("from", "LIST");
    			i.setClass(CommunityListActivity.this, CommunityDetailActivity.class);
    			startActivity(i);
        	}
        	
        });

        dialogbody=(LinearLayout)findViewById(R.id.dialogbody);
        error=(LinearLayout)findViewById(R.id.error);
        error_title=(TextView)findViewById(R.id.error_title);
        
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText(sort.getSortName());
        
        tv_deal=(TextView)findViewById(R.id.tv_deal);
        tv_deal.setClickable(true);
        
        tv_deal.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Retry uses the current pageIndex, so it requests again the page that failed.
        		listData();
        	}
        });
        // First load is page 1. Setting refresTime here means a pull within 6 s of opening is
        // skipped.
        listData();
		refresTime=new Date().getTime();
        mListCommunityView.setRefreshTime(df.format(refresTime)+"");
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
	
	/**
	 * Offline, this only shows the error panel. Online, it cancels any running task so a stale
	 * reply cannot reach onPostExecute, then requests pageIndex. With pageSize 10, pageIndex 2 and
	 * sort id 5, the path ends in CommunityList/10/2/5/0.
	 */
	protected void listData(){
    	if(Tool.hasInternet(this)){
    			if(task!=null) task.cancel(true);
    			task = new PageTask();
    			task.execute(Tool.API_DOMAIN+"/Community.svc/CommunityList/"+pageSize+"/" + pageIndex+"/"+sort.getSortId()+"/0");
    	}else{
    		error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * 返回
	 *
	 * @param v
	 */
	public void back_click(View v){
		finish();
	}
	/**
	 * 发帖
	 *
	 * @param v
	 */
	public void toWrite(View v){
		Intent i=new Intent(this,CommunityNewActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("sort", sort);
		mBundle.putString("flag", "ADD");
		i.putExtras(mBundle);
		startActivity(i);
	}

	/**
	 * 列表适配器
	 */
	class ListCommunityAdapter extends BaseAdapter {
		private Activity activity;//Activity
		private ArrayList<HashMap<String, String>> data;// 列表数据
		private LayoutInflater inflater = null;// 加载xml布局文件
		public ImageLoader imageLoader;//图片异步加载器

		public ListCommunityAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
				vi = inflater.inflate(R.layout.community_list_item, null);
			}

			HashMap<String, String> item = data.get(position);
			
			TextView title = (TextView) vi.findViewById(R.id.title);
			title.setText(item.get("Title"));
			// The flag strings are always written by PageTask, so equals has a non-null value for
			// rows it built.
			if(item.get("IsPicture").equals("1")){
				// The icon's resource id is written into the img src as a decimal number, and
				// imageGetter parses it back to draw the icon after the title.
				title.append(Html.fromHtml("<img src='"+R.drawable.tong_icon_04+"'/>", imageGetter,null));
			}
			
			TextView author = (TextView) vi.findViewById(R.id.author);
			author.setText(item.get("Uname"));
			
			TextView count = (TextView) vi.findViewById(R.id.count);
			count.setText(item.get("ReplyCount")+"回复");
			
			TextView time = (TextView) vi.findViewById(R.id.time);
			time.setText(item.get("CreateTime"));
			
			ImageView iv_is_hot = (ImageView) vi.findViewById(R.id.iv_is_hot);
			// The badge is reset to white first because a recycled convertView may still carry the
			// previous row's badge.
			iv_is_hot.setBackgroundColor(android.graphics.Color.WHITE);
			
			// When several flags are 1, the later check wins: hot beats the IsCream badge, which
			// beats top.
			if(item.get("IsTop").equals("1")){
				iv_is_hot.setBackgroundResource(R.drawable.top_icon);
			}
			if(item.get("IsCream").equals("1")){
				iv_is_hot.setBackgroundResource(R.drawable.tong_icon_03);
			}
			if(item.get("IsHot").equals("1")){
				iv_is_hot.setBackgroundResource(R.drawable.tong_icon_02);
			}
			
			//头像
	        ImageView thumb_image=(ImageView)vi.findViewById(R.id.avatar_img);
	        // default_user_head is shown until the avatar loads.
	        imageLoader.DisplayImage(item.get("Avatar"), thumb_image,R.drawable.default_user_head,false);
	        
			return vi;
		}
	}
	/**
	 * 列表加载异步线程
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		/**
		 * Returns null when the request throws; onPostExecute then fails inside its try and shows
		 * the error panel.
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
		
		protected void onPostExecute(String result) {
			try{
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("CommunityListResult");
				// Page 1 replaces the rows; later pages append to them.
				if(pageIndex==1){
					list.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
					HashMap<String, String> map=new HashMap<String, String>();

			        map.put("CommunityId", jsonObject2.getInt("CommunityId")+"");
			        // Title arrives URL-encoded and is decoded here; the other text fields are
			        // stored as received.
			        map.put("Title", URLDecoder.decode(jsonObject2.getString("Title")));
			        map.put("Uname", jsonObject2.getString("Uname"));
			        map.put("Avatar", jsonObject2.getString("Avatar"));
			        map.put("ReplyCount", jsonObject2.getString("ReplyCount"));
			        map.put("CreateTime", jsonObject2.getString("CreateTime"));
			        map.put("MemberId", jsonObject2.getString("MemberId"));
			        //是否存在图片、是否顶置
			        map.put("IsPicture", jsonObject2.getInt("IsPicture")+"");
			        map.put("IsTop", jsonObject2.getInt("IsTop")+"");
			        map.put("IsCream", jsonObject2.getInt("IsCream")+"");
			        map.put("IsHot", jsonObject2.getInt("IsHot")+"");
			        list.add(map);
				}
				// Page 1 gets a new adapter. Later pages only notify, since the adapter holds this
				// same list object.
				if(pageIndex==1){
					simpleAdapter=new ListCommunityAdapter(CommunityListActivity.this,list);
					mListCommunityView.setAdapter(simpleAdapter);
					
				}else{
					simpleAdapter.notifyDataSetChanged();
				}
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
				// Advanced only on success, so a failed page is requested again with the same
				// index.
				pageIndex++;
			}catch (Exception e) {
				e.printStackTrace();
					// On any parse failure the rows already loaded stay, the error panel shows,
					// and pageIndex is unchanged.
					dialogbody.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
			}
		}
	}
	
	 @Override 
	 public void onRefresh() { 
	            // Delayed 2 s so the pull animation stays visible.
	            mHandler.postDelayed(new Runnable() { 
	                @Override 
	                public void run() { 
	                	try{
	                	 	// A pull within 6 s of the last accepted one only stops the indicator.
	                	 	// refresTime also moves when offline, so an offline pull starts a new
	                	 	// 6 s window too.
	                	 	if(new Date().getTime()>refresTime+6000){
		                		if(Tool.hasInternet(CommunityListActivity.this)){
		                			pageIndex=1;
		                			listData();
		                		}
		                		refresTime=new Date().getTime();
		                	}
		                  // Runs without waiting for the request, so the indicators stop after the
		                  // delay whatever the result.
		                  onLoad(); 
	                	}catch(Exception e){
	                		
	                	}
	                } 
	            },2000); 
	}

	
	 /**
	  * Stops both the refresh and the load-more indicators and shows refresTime as the last
	  * refresh.
	  */
	 private void onLoad() { 
		 mListCommunityView.stopRefresh(); 
		 mListCommunityView.stopLoadMore(); 
		 mListCommunityView.setRefreshTime(df.format(refresTime)+"");
	}

	@Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() { 
            @Override 
            public void run() { 
            	// Skipped while a task is running, so two pages are never requested at once;
            	// otherwise it asks for page pageIndex.
            	if(Tool.hasInternet(CommunityListActivity.this)&&(task==null||task.getStatus()!=AsyncTask.Status.RUNNING)){
            		listData();
            	}
                onLoad(); 
            } 
        },2000); 
	}
	
	Html.ImageGetter imageGetter=new Html.ImageGetter() {  
        @Override
        public Drawable getDrawable(String source) {  
            int id = Integer.parseInt(source);  
            Drawable drawable =getResources().getDrawable(id);  
            // Bounds are set to the drawable's own size because Html draws the drawable within the
            // bounds it is given.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());  
            return drawable;  
        }  
    };
}
