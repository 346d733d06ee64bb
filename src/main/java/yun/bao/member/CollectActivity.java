/*
 * Shows the member's collected community posts in a pull-to-refresh list and pages through them
 * from the API. listData builds a URL from pageSize, pageIndex and the member id from Dal, then
 * runs a PageTask. The task's onPostExecute parses the JSON array into the shared list of string
 * maps, sets a new adapter on page 1 or notifies the existing one, and then advances pageIndex. A
 * pull-down refresh cancels any running task and resets pageIndex to 1, while load-more asks for
 * the next page only when no task is running. Tapping a row opens CommunityDetailActivity with
 * that row's CommunityId.
 */
package yun.bao.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.CommunitySort;
import model.Dal;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;
import yun.bao.community.CommunityDetailActivity;
import yun.bao.tool.ImageLoader;
import yun.bao.view.PullToRefreshCommunityListView;

public class CollectActivity extends Activity implements PullToRefreshCommunityListView.IXListViewListener{
	private PullToRefreshCommunityListView mListCommunityView;
	private Handler mHandler;
	/**
	 * Backing data for the adapter, the click handler and PageTask; each map holds one post's
	 * fields as strings, keyed as in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	int pageSize = 10;
	/**
	 * One-based page to fetch next. It advances only after a page parses, so a failed request is
	 * retried for the same page.
	 */
	int pageIndex = 1;
	
	CommunitySort sort;
	ListCommunityAdapter simpleAdapter;
	PageTask task;
	/**
	 * Time in milliseconds of the last reload; onRefresh skips a reload if it is less than 6
	 * seconds later.
	 */
	long refresTime;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.collect);

        Tool.setHeaderTitle(this, "我的收藏");

        mListCommunityView = (PullToRefreshCommunityListView) findViewById(R.id.community_list_view);
        mListCommunityView.setPullLoadEnable(true);
        mListCommunityView.setXListViewListener(this);
        mHandler = new Handler();
        
        mListCommunityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// id comes from getItemId, which returns the index into list, so it selects the
				// tapped post's map.
				intent.putExtra("id", list.get((int) id).get("CommunityId"));
				intent.putExtra("from", "COLLECT");
				intent.setClass(CollectActivity.this, CommunityDetailActivity.class);
				CollectActivity.this.startActivity(intent);
			}
        });
        
        listData();
        
        refresTime = new Date().getTime();
		mListCommunityView.setRefreshTime(df.format(refresTime)+"");//设置时间
    }
	
	public void back_click(View v) {
		finish();
    }
	
	 protected void listData() {
			Dal dal = new Dal(getBaseContext());
			
			task = new CollectActivity.PageTask();
			// Path segments are pageSize, pageIndex, member id and 0, e.g. .../10/1/<id>/0 for the
			// first page.
			task.execute(Tool.API_DOMAIN + "/Community.svc/CommunityListCollectByMemberId/" + pageSize + "/" + pageIndex + "/" + dal.getMemberId() + "/0");
		}

		@Override
	    public void onRefresh() {
	        mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	try {
	            	// 距上次刷新超过6秒才重新加载
						if (new Date().getTime() > refresTime + 1000 * 6) {
							// A page still loading would land after the reset, so it is dropped.
							if (task != null) task.cancel(true);
							pageIndex = 1;
							listData();
							refresTime = new Date().getTime();
						}
						// Runs even when the 6-second guard skipped the reload, so the refresh
						// spinner still stops.
						onLoad();
					} catch (Exception e){}
	            }
	        }, 2000);
	    }
	    private void onLoad() {
	    	mListCommunityView.stopRefresh();
	        mListCommunityView.stopLoadMore();
	        // Shows the last reload time, which stays unchanged when a refresh was skipped.
	        mListCommunityView.setRefreshTime(df.format(refresTime)+"");
	    }
	    @Override
	    public void onLoadMore() {
	        mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	// Requests the page at the current pageIndex, unless a page is still loading
	            	// (it would be the same page, since pageIndex advances only once it is parsed).
	            	if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) listData();
	            	onLoad();
	            }
	        }, 2000);
	    }
	
	/**
	 * Holds the same list object that PageTask fills, so appended rows appear after
	 * notifyDataSetChanged.
	 */
	class ListCommunityAdapter extends BaseAdapter {
		 
	    private Activity activity;
	    private ArrayList<HashMap<String, String>> data;
	    private LayoutInflater inflater = null;
	    public ImageLoader imageLoader;
	 
	    public ListCommunityAdapter(Activity a,  ArrayList<HashMap<String, String>> data) {
	        activity = a;
	        this.data = data;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        imageLoader = new ImageLoader(activity.getApplicationContext());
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
	 
	    /**
	     * Every field is set on each call, so a recycled convertView never shows the previous
	     * row's text or avatar.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.community_list_item, null);
	 
	        HashMap<String, String> map = data.get(position);
	        
	        // Title
	        TextView title = (TextView)vi.findViewById(R.id.title); 
	        title.setText(map.get("Title"));
	        
	        // Uname
	        TextView author = (TextView)vi.findViewById(R.id.author); 
	        author.setText(map.get("Uname"));
	        
	        // Count
	        TextView count = (TextView)vi.findViewById(R.id.count); 
	        count.setText(map.get("ReplyCount") + "回复");
	 
	        // CreateTime
	        TextView time = (TextView)vi.findViewById(R.id.time); 
	        time.setText(map.get("CreateTime"));
	        
	        // 缩略图
	        ImageView thumb_image=(ImageView)vi.findViewById(R.id.avatar_img);
	        imageLoader.DisplayImage(map.get("Avatar"), thumb_image,R.drawable.default_user_head,false);
	        
	        return vi;
	    }
	}

	class PageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			String strResult = null;
			try {

				// strResult stays null on any exception; onPostExecute then throws in the
				// JSONObject constructor, logs it, and leaves list and pageIndex unchanged.
				strResult = ApiAndroidClient.communityGetRequest(params[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return strResult;

		}

		protected void onPostExecute(String strResult) {
			try {
				final JSONObject jsonObject = new JSONObject(strResult);

				JSONArray jsonArray = jsonObject.getJSONArray("CommunityListCollectByMemberIdResult");
				// The list is cleared only for page 1, so a refresh replaces the rows and later
				// pages append. With pages 1 and 2 of 10 rows each, list holds 20 rows; after a
				// refresh it holds 10 again.
				if (pageIndex == 1) list.clear();
				// 存储数据
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("CommunityId", jsonObject2.getInt("CommunityId") + "");
					// Title arrives URL-encoded and is decoded; the other fields are stored as
					// received.
					map.put("Title", URLDecoder.decode(jsonObject2.getString("Title")));
					map.put("Uname", jsonObject2.getString("Uname"));
					map.put("Avatar", jsonObject2.getString("Avatar"));
					map.put("ReplyCount", jsonObject2.getString("ReplyCount"));
					map.put("CreateTime", jsonObject2.getString("CreateTime"));
					map.put("MemberId", jsonObject2.getString("MemberId"));
					list.add(map);
				}
				if (pageIndex == 1)
		        {
		        	// Page 1 gets a new adapter instead of a notify because on the first load
		        	// simpleAdapter is still null.
		        	simpleAdapter = new ListCommunityAdapter(CollectActivity.this, list);
			        mListCommunityView.setAdapter(simpleAdapter);
		        } else
		        {
		        	simpleAdapter.notifyDataSetChanged();
		        }
		        // After page 2 parses, pageIndex becomes 3, so the next load-more asks for page 3.
		        pageIndex++;

			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Once a task is cancelled, AsyncTask calls this instead of onPostExecute, so a page from
		 * before a refresh is never merged into the reset list.
		 */
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
