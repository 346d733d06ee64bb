/*
 * Shows the signed-in member's private-message conversations in a pull-to-refresh list. It loads
 * them page by page from the message service and opens a conversation screen on tap. listData
 * builds the request from pageSize, pageIndex and memberId and runs a PageTask. That task's
 * onPostExecute parses the JSON into the shared list of string maps, which ListMessageAdapter
 * renders. pageIndex is the shared cursor: page 1 replaces the list and its adapter, later pages
 * append, and each parsed page advances it.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.Dal;
import model.Member;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;
import yun.bao.tool.ImageLoader;
import yun.bao.view.PullToRefreshCommunityListView;

/**
 * Registers itself as the list's refresh and load-more listener, so the pull gestures drive
 * onRefresh and onLoadMore.
 */
public class MessageMainActivity extends Activity implements
		PullToRefreshCommunityListView.IXListViewListener {

	private PullToRefreshCommunityListView mListCommunityView;

	private Handler mHandler;
	
	LinearLayout dialogbody;
	LinearLayout error;
	TextView error_title;
	TextView tv_deal;
	
	
	ListView mListView;
	
	ListMessageAdapter simpleAdapter;
	/**
	 * Backing rows, one map per message with every value stored as a string, ids included; the
	 * adapter holds this same list object, so changes here show after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	int pageSize = 10;
	/**
	 * Next page to request, counted from 1; it only advances after a page parses, so a failed
	 * request asks for the same page again.
	 */
	int pageIndex = 1;
	int memberId;
	/**
	 * Time in milliseconds of the last accepted refresh; it throttles pull-to-refresh and is shown
	 * as the refresh label.
	 */
	long refresTime;
	
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	int OPT_LIST = 1;
	int OPT_UPDATE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_main);
		Dal d = new Dal(getBaseContext());
		memberId = d.getMemberId();
		
		mListCommunityView = (PullToRefreshCommunityListView) findViewById(R.id.message_list);
		mListCommunityView.setPullLoadEnable(true);
		mListCommunityView.setPullRefreshEnable(true);
		mListCommunityView.setXListViewListener(this);
		
		mHandler = new Handler();
		 
		mListCommunityView.setOnItemClickListener(
		new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Member m = new Member();
				// The row's ids are compared with the signed-in member so the conversation opens
				// with the other party: if this member sent the message the recipient's fields are
				// used, otherwise the sender's.
				if(Integer.parseInt(list.get((int)id).get("fromMemberID"))==memberId){
					m.setUname(list.get((int)id).get("toUname"));
					m.setAvatar(list.get((int)id).get("toAvatar"));
					m.setMemberId(Integer.parseInt(list.get((int)id).get("toMemberID")));
				}else{
					m.setUname(list.get((int)id).get("fromUname"));
					m.setAvatar(list.get((int)id).get("fromAvatar"));
					m.setMemberId(Integer.parseInt(list.get((int)id).get("fromMemberID")));
				}
				Intent i = new Intent(MessageMainActivity.this, MessageListActivity.class);
				Bundle mBundle = new Bundle();
		        // MessageListActivity receives the other party as a serialized Member under the
		        // "toMember" key.
		        mBundle.putSerializable("toMember", m);
		        i.putExtras(mBundle);
		        startActivity(i);
			}
		});
		
		Tool.setHeaderTitle(this, "私信");
		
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
		
		// Seeding refresTime here makes a pull within six seconds of opening skip the reload.
		refresTime=new Date().getTime(); 
		listData();
		
		// onPostExecute acts only on OPT_LIST, so the response to this read-marking call is not
		// read.
		PageTask task = new PageTask(OPT_UPDATE);
		task.execute(Tool.API_DOMAIN+"/v1_1/Community.svc/UpdateMsgIsRead/"+memberId);
	}
	
	public void back_click(View v) {
	    finish();
	}
	/**
	 * Requests page pageIndex of pageSize rows, e.g. the first call builds
	 * /Message.svc/MessageList/10/1/memberId/0; without a connection it shows the error panel
	 * instead and leaves pageIndex unchanged.
	 */
	protected void listData() {
		if(Tool.hasInternet(MessageMainActivity.this)){
			PageTask task = new PageTask(OPT_LIST);
			task.execute(Tool.API_DOMAIN+"/Message.svc/MessageList/"+pageSize+"/"+pageIndex+"/"+memberId+"/0");
		}else{
			error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRefresh() {
		// The 2-second delay keeps the pull header visible; onLoad then stops it whether or not a
		// reload was started.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Reloads only if more than 6000 ms have passed since the last refresh: opened
					// at t=0 and pulled at t=3 s, the check runs at t=5 s, 5000 is not above 6000,
					// so nothing is fetched.
					if (new Date().getTime() > refresTime + 6000) {
						if (Tool.hasInternet(MessageMainActivity.this)) {
							// Resetting to page 1 makes onPostExecute clear the list and install a
							// fresh adapter.
							pageIndex = 1;
							listData();
						}
						// Updated even without a connection, so an offline pull also restarts the
						// six-second window.
						refresTime = new Date().getTime();
					}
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
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tool.hasInternet(MessageMainActivity.this)) {
					// Fetches the page at the current pageIndex, which the last parsed page
					// already advanced.
					listData();
				}
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * Runs one GET off the main thread; OPT_FLAG chooses how onPostExecute treats the response.
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		int OPT_FLAG;
		public PageTask(int opt) {
			OPT_FLAG = opt;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String s = null;
			try {
				// A failed request leaves s null, and the parse in onPostExecute then ends in its
				// catch.
				s = ApiAndroidClient.communityGetRequest(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return s;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (OPT_FLAG == OPT_LIST) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("MessageListResult");
					// Clearing here rather than before the request keeps old rows visible until
					// the new first page arrives.
					if (pageIndex == 1) {
						list.clear();
					}

					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = (JSONObject) jsonArray.opt(i);
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("con", URLDecoder.decode(jsonObject.getString("con"), "utf-8").replace("%3cbr%3e", "<br>"));
						map.put("fromAvatar", URLDecoder.decode(jsonObject.getString("fromAvatar")));
						map.put("fromMemberID", jsonObject.getInt("fromMemberID") + "");
						map.put("fromUname", jsonObject.getString("fromUname"));
						map.put("joinTime", jsonObject.getString("joinTime"));
						map.put("msgID", jsonObject.getInt("msgID") + "");
						map.put("toAvatar", jsonObject.getString("toAvatar"));
						map.put("toMemberID", jsonObject.getInt("toMemberID") + "");
						map.put("toUname", jsonObject.getString("toUname"));

						list.add(map);
					}
					
					// Page 1 gets a new adapter over the same list; later pages reuse the adapter
					// created by the first page and only notify it.
					if (pageIndex == 1) {
						simpleAdapter = new ListMessageAdapter(
								MessageMainActivity.this, list);
						mListCommunityView.setAdapter(simpleAdapter);
					} else {
						simpleAdapter.notifyDataSetChanged();
					}
					
					dialogbody.setVisibility(View.GONE);
					error.setVisibility(View.GONE);
					// Advanced after every parsed page, including one with no rows.
					pageIndex++;
				}
			} catch (Exception e) {
				// Any parse or field error, e.g. a missing key, hides the content and shows the
				// error panel, whose retry link calls listData again.
				e.printStackTrace();
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
	
	/**
	 * Renders each row from the shared list; getItem and getItemId both return the position, which
	 * the click handler uses as the list index.
	 */
	class ListMessageAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public ListMessageAdapter(Activity a,
				ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			HashMap<String, String> map = data.get(position);
			String avatar;
			String uname;
			if (convertView == null)
				vi = inflater.inflate(R.layout.message_main_item, null);
			
			// Same rule as the click handler: show the other party's name and avatar, not the
			// signed-in member's.
			if(Integer.parseInt(map.get("fromMemberID"))==memberId){
				avatar=map.get("toAvatar");
				uname=map.get("toUname");
			}else{
				avatar=map.get("fromAvatar");
				uname=map.get("fromUname");
			}
			
			ImageView thumb_image = (ImageView) vi.findViewById(R.id.thumb);
			TextView nickname = (TextView) vi.findViewById(R.id.nickname);
			nickname.setText(uname);
			TextView con = (TextView) vi.findViewById(R.id.content);
			con.setText(map.get("con"));
			TextView joinTime = (TextView) vi.findViewById(R.id.addTime);
			joinTime.setText(map.get("joinTime"));
			// Avatar loading is handed to ImageLoader, into a view that may be a recycled row from
			// convertView.
			imageLoader.DisplayImage(avatar, thumb_image);
			return vi;
		}
	}

}
