/*
 * A paged, pull-to-refresh list of news titles for one of eleven categories. sort is a 1-based
 * index into sortArray, taken from the extra "sort" or a category button's tag. sort and pageIndex
 * drive listData, which starts a PageTask for pageSize items of that page. On success the task
 * rebuilds the rows and adapter for page 1, or appends rows and notifies for later pages, then
 * advances pageIndex. Pull-to-refresh resets to page 1 at most once per 6 seconds, while load-more
 * just fetches the next page. Both run 2 seconds after the gesture and then close the list's
 * header and footer.
 */
package yun.bao.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;
import yun.bao.view.PullToRefreshCommunityListView;
import yun.bao.view.PullToRefreshCommunityListView.IXListViewListener;

public class NewsListActivity extends Activity implements IXListViewListener,OnTouchListener{
	
	private PullToRefreshCommunityListView mListCommunityView;
	private Handler mHandler;
	/**
	 * Ranges from 1 to 11 and is read as sortArray[sort-1]; the default 1 selects the first title.
	 */
	int sort;
	/**
	 * The adapter holds this same list, so rows appended by onPostExecute show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	ListNewsAdapter simpleAdapter;
	int pageSize = 10;
	/**
	 * The next page to request. It starts at 1 and grows by one after each successfully parsed
	 * page.
	 */
	int pageIndex = 1;
	TextView tv_title;
	LinearLayout popcontent;
	LinearLayout dialogbody,error;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	TextView tv_deal,error_title;
	/**
	 * Time of the last real reload in milliseconds, formatted with df into the list header.
	 */
	long refresTime;
	String[] sortArray = {"疾病与接种","营养与护理","亲子沟通","性格与品格","成长与心理","家教与礼仪","人际与修养","智力开发","孕期保健","孕前备课","情感婚姻"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题 
		setContentView(R.layout.news_list);
		sort = getIntent().getIntExtra("sort", 1);
		mListCommunityView = (PullToRefreshCommunityListView) findViewById(R.id.community_list_view);  
		mListCommunityView.setPullLoadEnable(true);  
        mListCommunityView.setXListViewListener(this); 
        mHandler = new Handler(); 
        mListCommunityView.setOnItemClickListener(new OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent i = new Intent();
				// id comes from ListNewsAdapter.getItemId, which returns the row's index in list.
				// newsId is passed as a string, which NewsDetailActivity parses.
				i.putExtra("newsId", list.get((int)id).get("newsId"));
				i.setClass(NewsListActivity.this , NewsDetailActivity.class);
				startActivity(i);
			}  
        });  
		mListCommunityView.setOnTouchListener(this); 
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(sortArray[sort-1]);
		popcontent = (LinearLayout)findViewById(R.id.popcontent);
		dialogbody = (LinearLayout)findViewById(R.id.dialogbody);
		error = (LinearLayout)findViewById(R.id.error);
		error_title = (TextView)findViewById(R.id.error_title);
		tv_deal = (TextView)findViewById(R.id.tv_deal);
		tv_deal.setClickable(true);
		tv_deal.setOnClickListener(new View.OnClickListener(){
  			@Override
  			public void onClick(View v) {
  				// Retry restarts at page 1 so the response replaces the rows instead of appending
  				// to them.
  				pageIndex = 1;
  				listData();
  			}
  		});
		listData();
		refresTime = (new Date()).getTime(); 
		mListCommunityView.setRefreshTime(df.format(refresTime)+"");
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the list closes an open category popup.
		if(popcontent.isShown())
		{
			popcontent.setVisibility(View.GONE);
		}
		return this.onTouchEvent(event); 
	}
	@Override
    protected void onPause() {
        super.onPause();
        // Each onResume call to the statistics library is paired with this onPause call.
        StatService.onPause(this);
    }
	@Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
	public void back_click(View v)
	{
		finish();
	}
	protected void listData()
	{
		if(Tool.hasInternet(this)){
			tv_title.setText(sortArray[sort-1]);
			PageTask task = new PageTask();
			// With pageSize 10, pageIndex 2 and sort 3, this requests API_DOMAIN +
			// "/News.svc/NewsListBySort/10/2/3/0".
			task.execute(Tool.API_DOMAIN+"/News.svc/NewsListBySort/"+pageSize+"/"+pageIndex+"/"+sort+"/0");
		}
		else{
			error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
		}
		
	}
	public void goSort(View v)
	{
		popcontent.setVisibility(View.GONE);
		// Each category button's tag holds its 1-based number, matching sortArray.
		sort = Integer.parseInt(v.getTag().toString());
		// Resetting the page makes the response for the new category replace the old rows.
		pageIndex = 1;
		dialogbody.setVisibility(View.VISIBLE);
		listData();
	}
	public void selectSort(View v)
	{
		if(popcontent.isShown())
		{
			popcontent.setVisibility(View.GONE);
		}
		else{
			popcontent.setVisibility(View.VISIBLE);
		}
	}
	class PageTask  extends AsyncTask <String, Integer, String>{  
       
        @Override  
        protected String doInBackground(String... params) {   
            String results = null;
			try {
				results = ApiAndroidClient.communityGetRequest(params[0]);
			} catch (Exception e) { 
				e.printStackTrace();
			} //这里是耗时的操作   
            return results;  
        }  

		protected void onPostExecute(String result) {  //任务结束时候调用 ，result是doInBackground的值
			try {  
					JSONObject jsonObjectRooter;
					JSONObject jsonObject;
					JSONArray jsonArray ;
					jsonObjectRooter = new JSONObject(
							result);
					 
					jsonArray = jsonObjectRooter.getJSONArray("NewsListBySortResult");
					// Page 1 clears the rows so a refresh, retry or category change replaces them.
					if(pageIndex == 1)
					{
						list.clear();
					}
					for (int i=0;i<jsonArray.length();i++)
					{
						jsonObject = (JSONObject) jsonArray.opt(i);
						HashMap<String, String> map = new HashMap<String,String>();
						map.put("newsId", jsonObject.getInt("newsId") + "");
						map.put("title",URLDecoder.decode(jsonObject.getString("title")));
						list.add(map);
					}
					// pageIndex only rises above 1 after a page-1 success, and that success
					// creates simpleAdapter, so the else branch always has an adapter.
					if(pageIndex == 1){
						simpleAdapter = new ListNewsAdapter(NewsListActivity.this,list);
						mListCommunityView.setAdapter(simpleAdapter);
					}else{
					simpleAdapter.notifyDataSetChanged();
					}
					dialogbody.setVisibility(View.GONE);
					error.setVisibility(View.GONE);
					// An empty page still advances pageIndex.
					pageIndex += 1;
			} catch (Exception e) {  
				
				e.printStackTrace();
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
		}  
        @Override  
        protected void onCancelled() {  
            super.onCancelled();  
        }  
 
    }

	@Override
	public void onRefresh() { 
        // The reload waits 2000 ms before it runs.
        mHandler.postDelayed(new Runnable() { 
            @Override
            public void run() { 
            	try{
	            	// A real reload happens only if more than 6000 ms have passed since the last
	            	// one. Otherwise the header just closes and the paging stays.
	            	if((new Date()).getTime()>refresTime+6000)
	            	{
	            		if(Tool.hasInternet(NewsListActivity.this))
	            		{
	            			pageIndex = 1;
	            			listData();
	            		}
	            		// The timestamp moves whenever the 6 s window has passed, even with no
	            		// connection, so the next pull must wait again.
	            		refresTime = (new Date()).getTime();
	            	} 
	                // Closes both the refresh header and the load-more footer and shows
	                // refresTime.
	                onLoad(); 
            	}catch(Exception e)
            	{
            		
            	}
            } 
        }, 2000); 
    } 
  
    private void onLoad() {  
        mListCommunityView.stopRefresh();  
        mListCommunityView.stopLoadMore();  
        mListCommunityView.setRefreshTime(df.format(refresTime)+""); 
    } 
    class ListNewsAdapter extends BaseAdapter {  
    	  
        private Activity activity;  
        private ArrayList<HashMap<String, String>> data;  
        private LayoutInflater inflater = null;  
   
        public ListNewsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {  
            activity = a;  
            data = d;  
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        }  
   
        public int getCount() {  
            return data.size();  
        }  
          
        public Object getItem(int position) {  
            // Returns the position itself, not the row's map.
            return position;  
        }  
   
        public long getItemId(int position) {  
            return position;  
        }  
   
        public View getView(int position, View convertView, ViewGroup parent) { 
            View vi = convertView;  
            // Recycled rows are reused; a new row is inflated only when none is passed in.
            if (convertView == null)  
                vi = inflater.inflate(R.layout.news_list_item, null);  
   
            HashMap<String, String> news = data.get(position);  
            TextView title =  (TextView)vi.findViewById(R.id.title);
        	title.setText(news.get("title"));  
            return vi;  
        }  
    }

	@Override
	public void onLoadMore() { 
        mHandler.postDelayed(new Runnable() { 
            @Override
            public void run() {  
            	if(Tool.hasInternet(NewsListActivity.this))
            	{
            		// pageIndex is left as is, so this requests the page after the last one
            		// loaded.
            		listData();
            	} 
                onLoad(); 
            } 
        }, 2000); 
    } 
}
