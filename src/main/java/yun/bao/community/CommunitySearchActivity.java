/*
 * Runs a keyword search over community posts and shows the hits in a pull-to-refresh list. The
 * search button and the retry text reset paging and call listData, which starts a PageTask for one
 * page of the CommunityListByKw endpoint. Its onPostExecute parses the JSON into maps in the
 * shared list, then builds or notifies ListCommunityAdapter and advances pageIndex.
 * Pull-to-refresh and load-more wait two seconds on mHandler before reloading. Clearing the search
 * box empties the list without sending a request.
 */
package yun.bao.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.ImageLoader;
import yun.bao.view.PullToRefreshCommunityListView;

public class CommunitySearchActivity extends Activity implements PullToRefreshCommunityListView.IXListViewListener{
	/**
	 * The adapter keeps this same list reference, so clearing or appending here followed by
	 * notifyDataSetChanged is enough to update the screen.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private PullToRefreshCommunityListView mListCommunityView;
	private Handler mHandler;
	int pageSize = 10;
	/**
	 * One-based number of the next page to request; it only advances after a page parses
	 * successfully.
	 */
	int pageIndex = 1;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Millisecond time of the last refresh. It throttles pull-to-refresh and feeds the
	 * refresh-time label.
	 */
	long refresTime;
	LinearLayout dialogbody, error;
	TextView tv_deal, error_title;
	ListCommunityAdapter simpleAdapter;
	private EditText search_edit;
	/**
	 * The task most recently started; listData cancels it before starting another, so a cancelled
	 * task's onPostExecute does not run.
	 */
	PageTask task;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_search);
		mListCommunityView = (PullToRefreshCommunityListView) findViewById(R.id.community_list_view);
		Tool.setHeaderTitle(this, "搜索");
		mListCommunityView.setPullLoadEnable(true);
		mListCommunityView.setXListViewListener(this);
		mHandler = new Handler();
		mListCommunityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// The id comes from ListCommunityAdapter.getItemId, which returns the row's
				// position in list, so it indexes list directly.
				i.putExtra("id", list.get((int) id).get("CommunityId"));
				i.putExtra("from", "SEARCH");
				i.setClass(CommunitySearchActivity.this,
						CommunityDetailActivity.class);
				startActivity(i);
			}

		});
		dialogbody = (LinearLayout) this.findViewById(R.id.dialogbody);
		error = (LinearLayout) this.findViewById(R.id.error);
		error_title = (TextView) this.findViewById(R.id.error_title);
		tv_deal = (TextView) this.findViewById(R.id.tv_deal);
		tv_deal.setClickable(true);
		tv_deal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry from the error panel starts again at page 1.
				pageIndex = 1;
				list.clear();
				if (simpleAdapter != null) simpleAdapter.notifyDataSetChanged();
				listData();
			}
		});
		
		search_edit=(EditText) this.findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text only clears the results; a search still needs
				// search_click.
				if(search_edit.getText().toString().trim().equals("")){
					pageIndex = 1;
					list.clear();
					if (simpleAdapter != null) {
						simpleAdapter.notifyDataSetChanged();
					}
				}	
			}
		});
		refresTime = new Date().getTime();
		mListCommunityView.setRefreshTime(df.format(refresTime) + "");
	}

	public void back_click(View v) {
		this.finish();
	}
	
	public void search_click(View v) {
		pageIndex = 1;
		list.clear();
		if (simpleAdapter != null) simpleAdapter.notifyDataSetChanged();
		listData();
	}

	protected void listData() {
		if (Tool.hasInternet(this)) {
			if (task != null) task.cancel(true);
			task = new PageTask();
			// With pageSize 10, pageIndex 2 and the keyword "a b", the path ends in /10/2/a+b/0,
			// because the trimmed keyword is form-encoded.
			task.execute(Tool.API_DOMAIN + "/Community.svc/CommunityListByKw/"
					+ pageSize + "/" + pageIndex +"/"+URLEncoder.encode(search_edit.getText().toString().trim())
					+ "/0");
		} else {
			// Without a connection no task starts; the error panel replaces the loading body.
			error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {//拉刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Date curDate = new Date();
					// Reloads at most once per 6 seconds. If the last refresh was at t=10000, a
					// run at t=15000 is skipped and one at t=17000 reloads. pageIndex is reset,
					// but the list is only cleared when page 1 arrives.
					if (curDate.getTime() > refresTime + 6000) {
						if (Tool.hasInternet(CommunitySearchActivity.this)) {
							pageIndex = 1;
							listData();
						}
						// The timestamp moves even when offline, so the throttle window restarts
						// either way.
						refresTime = new Date().getTime();
					}
					// Both indicators are stopped whether or not a reload happened; exceptions in
					// this runnable are swallowed.
					onLoad();
				} catch (Exception e) {
				}
			}
		}, 2000);
	}

	private void onLoad() {
		mListCommunityView.stopRefresh();
		mListCommunityView.stopLoadMore();
		mListCommunityView.setRefreshTime(df.format(refresTime) + "");
	}

	@Override
	public void onLoadMore() {//拉加载更多
		// 加载更多
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips loading while a task is running, so the same pageIndex is not requested
				// twice.
				if (Tool.hasInternet(CommunitySearchActivity.this)
						&& (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
					listData();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 分页加载Task
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Returns null when the request throws; onPostExecute then fails to parse it and
				// takes its catch branch.
				result = ApiAndroidClient.communityGetRequest(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String s) {
			try {
				JSONObject jsonObjectRs = new JSONObject(s);
				JSONArray jsonArray = jsonObjectRs
						.getJSONArray("CommunityListByKwResult");

				// Needed because a pull-to-refresh resets pageIndex without clearing the list.
				if (pageIndex == 1) {
					list.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// Integer fields are stored as strings, so the adapter tests flags with
					// equals("1").
					map.put("CommunityId", jsonObject2.getInt("CommunityId")
							+ "");
					// Titles arrive URL-encoded and are decoded before display.
					map.put("Title",
							URLDecoder.decode(jsonObject2.getString("Title")));
					map.put("Uname", jsonObject2.getString("Uname"));
					map.put("Avatar", jsonObject2.getString("Avatar"));
					map.put("ReplyCount",
							jsonObject2.getString("ReplyCount"));
					map.put("CreateTime",
							jsonObject2.getString("CreateTime"));
					map.put("MemberId", jsonObject2.getString("MemberId"));
					map.put("IsPicture", jsonObject2.getInt("IsPicture") + "");
					map.put("IsTop", jsonObject2.getInt("IsTop") + "");
					map.put("IsCream", jsonObject2.getInt("IsCream") + "");
					map.put("IsHot", jsonObject2.getInt("IsHot") + "");
					list.add(map);
				}
				// The list is only empty here when page 1 had no hits. Returning before
				// pageIndex++ keeps the next request at page 1.
				if (list.size() == 0) {
					if (simpleAdapter != null) simpleAdapter.notifyDataSetChanged();
					Tool.makeText(CommunitySearchActivity.this, "亲,没有找到相关内容");
					return;
				}

				// Page 1 installs a fresh adapter, which also creates a new ImageLoader. Later
				// pages only notify the existing one.
				if (pageIndex == 1) {
					simpleAdapter = new ListCommunityAdapter(CommunitySearchActivity.this,
							list);
					mListCommunityView.setAdapter(simpleAdapter);
				} else {
					simpleAdapter.notifyDataSetChanged();
				}
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
				pageIndex++;
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or field error shows the error panel; error_title is left as it was.
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
		}

	}

	class ListCommunityAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;
		private Activity activity;

		private ArrayList<HashMap<String, String>> data;

		public ListCommunityAdapter(Activity a,
				ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position rather than the row map; callers read list themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Reuses a recycled row when given one, so every field below must be set
			// unconditionally or reset.
			if (convertView == null)
				vi = inflater.inflate(R.layout.community_list_item, null);

			HashMap<String, String> currData = data.get(position);

			TextView title = (TextView) vi.findViewById(R.id.title); // title
			title.setText(currData.get("Title"));
			// The src attribute carries the drawable's resource id as decimal text, which
			// imageGetter parses back into an id.
			String imageTag="<img src='"+R.drawable.tong_icon_04+"'/>";
			CharSequence chars;
			// The icon is appended after the title text; setText above has already removed any
			// icon left on a recycled row.
			if(currData.get("IsPicture").equals("1")){ 
				chars = Html.fromHtml(imageTag, imageGetter, null); 
				title.append(chars);
			}
			
			TextView author = (TextView) vi.findViewById(R.id.author); // author
			author.setText(currData.get("Uname"));

			TextView count = (TextView) vi.findViewById(R.id.count); // count
			count.setText(currData.get("ReplyCount")+"回复"); 
			
			TextView time = (TextView) vi.findViewById(R.id.time); // time
			time.setText(currData.get("CreateTime"));
			
			ImageView iv_is_hot = (ImageView) vi.findViewById(R.id.iv_is_hot);
			// Resets the badge for recycled rows. The later checks overwrite each other, so Hot
			// beats Cream and Cream beats Top when several flags are 1.
			iv_is_hot.setBackgroundColor(Color.WHITE);
			if (currData.get("IsTop").equals("1")) {
				iv_is_hot.setBackgroundResource(R.drawable.top_icon);//置顶
			}
			if (currData.get("IsCream").equals("1")) {
				iv_is_hot.setBackgroundResource(R.drawable.tong_icon_03);//精
			}
			if (currData.get("IsHot").equals("1")) {
				iv_is_hot.setBackgroundResource(R.drawable.tong_icon_02);//热门
			}
			
			ImageView thumb_image = (ImageView) vi.findViewById(R.id.avatar_img);
			// The avatar loads asynchronously, with default_user_head as the placeholder.
			imageLoader.DisplayImage(currData.get("Avatar"),
					thumb_image,R.drawable.default_user_head,false);

			return vi;
		}
	}
	
	/**
	 * Resolves the img tags built in getView to local drawables instead of fetching anything.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() { 
		public Drawable getDrawable(String source) { 
			// The source is the resource id written into the tag; anything non-numeric would throw
			// NumberFormatException.
			int id = Integer.parseInt(source); 
			Drawable drawable = getResources().getDrawable(id); 
			//根据本地图片的宽和高设置要显示的图片的范围 
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); 
			return drawable; 
		} 
	};
}
