/*
 * Shows the signed-in member's replies in a pull-to-refresh list that is paged from a web API, and
 * asks the server to mark them read when the screen opens. onCreate wires the list and retry
 * listeners, loads the first page through listData and sends an OPT_UPDATE request whose result is
 * not used. Each PageTask fetches off the main thread; for OPT_LIST, onPostExecute parses the JSON
 * into maps appended to the shared list and then advances pageIndex. ListReplyAdapter draws each
 * map, and getCommunityCon turns reply text into text and image views. The pageIndex, list and
 * refresTime fields are shared by listData, the refresh callbacks and onPostExecute.
 */
package yun.bao.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.Dal;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;
import yun.bao.community.CommunityDetailActivity;
import yun.bao.community.CommunityPictureActivity;
import yun.bao.tool.ImageLoader;
import yun.bao.view.PullToRefreshCommunityListView;

public class ReplyActivity extends Activity implements
		PullToRefreshCommunityListView.IXListViewListener {

	private PullToRefreshCommunityListView mListCommunityView;

	private Handler mHandler;

	/**
	 * Read from Dal in onCreate and placed in both request URLs.
	 */
	int memberId;

	int pageSize = 10;
	/**
	 * One-based page that the next listData call requests. onRefresh resets it to 1, and it only
	 * advances after a page parses, so a failed request retries the same page.
	 */
	int pageIndex = 1;
	/**
	 * Millisecond time of the last accepted refresh; onRefresh ignores pulls that come within 6 s
	 * of it.
	 */
	long refresTime;

	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * dialogbody is the loading panel, hidden once a list response is handled. error is shown when
	 * there is no connection or a response fails to parse.
	 */
	LinearLayout dialogbody, error;
	TextView error_title, tv_deal;
	TextView tv_title;

	ListReplyAdapter simpleAdapter;

	/**
	 * The adapter is given this same list instance, so adding rows and calling
	 * notifyDataSetChanged updates the view.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Tells onPostExecute what to do; only OPT_LIST results are handled there.
	 */
	int OPT_LIST = 1;
	int OPT_UPDATE = 2;

	/**
	 * Only sources whose path contains "assets" after the first character get a drawable, bounded
	 * to its intrinsic size. Every other img tag, or one missing there, gets null, so Html.fromHtml shows its placeholder
	 * instead.
	 */
	public static Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (source.indexOf("assets") > 0) {
				d = Drawable.createFromStream(getClass()
						.getResourceAsStream(source), null);
				if (d != null) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.reply);

		Tool.setHeaderTitle(this, "回复");

		Dal d = new Dal(this.getBaseContext());
		memberId = d.getMemberId();

		mListCommunityView = (PullToRefreshCommunityListView) findViewById(R.id.community_list_view);
		// Enables load-more, so onLoadMore fires when the list reaches its end.
		mListCommunityView.setPullLoadEnable(true);
		mListCommunityView.setXListViewListener(this);
		mHandler = new Handler();

		mListCommunityView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent i = new Intent();
						// ListReplyAdapter.getItemId returns the row position, so id indexes list
						// directly.
						i.putExtra("id", list.get((int) id).get("communityId"));
						i.putExtra("from", "LIST");
						i.setClass(ReplyActivity.this,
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
			public void onClick(View v) {
				// The retry requests the current pageIndex again.
				listData();
			}
		});

		listData();

		// Because the refresh clock starts now, a pull in the first 6 s only stops the spinner.
		refresTime = new Date().getTime();
		mListCommunityView.setRefreshTime(df.format(refresTime));

		// Marks replies as read for this member; onPostExecute ignores the result.
		PageTask task = new PageTask(OPT_UPDATE);
		String url = Tool.API_DOMAIN
				+ "/v1_1/Community.svc/UpdateReplyIsRead/" + memberId;
		task.execute(url);

	}

	// 数据
	protected void listData() {

		if (Tool.hasInternet(this)) {

			PageTask task = new PageTask(OPT_LIST);
			// The path holds pageSize, pageIndex, memberId and 0, e.g.
			// ".../GetReplyToMemberList/10/1/42/0" for member 42's first page.
			String url = Tool.API_DOMAIN
					+ "/v1_1/Community.svc/GetReplyToMemberList/" + pageSize
					+ "/" + pageIndex + "/" + memberId + "/0";
			task.execute(url);

		} else {
			// Without a connection no request is sent and the error panel replaces the loading
			// panel.
			error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
		}
	}

	public void back_click(View v) {
		finish();
	}

	public void getCommunityCon(String source, LinearLayout layout) {

		ImageLoader imageConLoader = new ImageLoader(getApplicationContext());
		// Rows are recycled, so child views from a previous row must be removed first.
		layout.removeAllViews();

		// Splits on the "[img" and "img]" markers. For example, "hi[img size=480x300
		// pics/thumbnail_a.jpg img]bye" gives "hi", " size=480x300 pics/thumbnail_a.jpg " and
		// "bye".
		String conArray[] = source.split("\\[img|img\\]");

		for (int i = 0; i < conArray.length; i++) {

			if (!conArray[i].trim().equals("")) {

				// A segment with the size marker is an image path once the marker is removed and
				// the rest is trimmed.
				if (conArray[i].contains("size=480x300")) {

					String picPath = conArray[i].replace("size=480x300", "")
							.trim();

					ImageView img = new ImageView(this);
					imageConLoader.DisplayImage(picPath, img,
							R.drawable.default_img, false);
					img.setPadding(8, 8, 8, 8);
					img.setTag(picPath);
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent();
							// The tag holds the thumbnail path; removing "thumbnail_" gives the
							// path the full-size viewer opens.
							i.putExtra("url", v.getTag().toString()
									.replace("thumbnail_", ""));
							i.setClass(ReplyActivity.this,
									CommunityPictureActivity.class);
							startActivity(i);
						}
					});

					layout.addView(img);

				} else {

					TextView tv = new TextView(this);
					// Any other segment is rendered as HTML, with imageGetter deciding which img
					// tags get drawables.
					tv.setText(Html.fromHtml(conArray[i], imageGetter, null));
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextColor(Color.rgb(0, 0, 0));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					layout.addView(tv);

				}

			}

		}

	}

	@Override
	public void onRefresh() {
		// The 2 s delay keeps the refresh spinner visible before the list is reloaded.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					// Throttles reloads to one per 6 s; earlier pulls only reset the header.
					if (new Date().getTime() > (refresTime + 1000 * 6)) {
						if (Tool.hasInternet(ReplyActivity.this)) {
							// Resetting to page 1 makes onPostExecute clear the list and install a
							// fresh adapter.
							pageIndex = 1;
							listData();
						}

						// The timestamp moves forward even when there was no connection.
						refresTime = new Date().getTime();
					}

					// Runs straight after the request is started, not when it finishes, so the
					// spinner stops before new data arrives.
					onLoad();
				} catch (Exception ex) {

				}
			}
		}, 2000);
	}

	private void onLoad() {
		mListCommunityView.stopRefresh();
		mListCommunityView.stopLoadMore();
		mListCommunityView.setRefreshTime(df.format(refresTime));
	}

	@Override
	public void onLoadMore() {
		// Loads the page after the last successful one, because pageIndex was already advanced.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tool.hasInternet(ReplyActivity.this)) {
					listData();
				}

				onLoad();
			}
		}, 2000);

	}

	class ListReplyAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public ListReplyAdapter(Activity a,
				ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; callers read list by position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row view is reused, and its contents are overwritten below.
			if (convertView == null)
				vi = inflater.inflate(R.layout.reply_item, null);

			HashMap<String, String> map = data.get(position);

			ImageView thumb = (ImageView) vi.findViewById(R.id.thumb);
			imageLoader.DisplayImage(map.get("fromMemberAvatar"), thumb,
					R.drawable.default_user_head, false);

			TextView nickname = (TextView) vi.findViewById(R.id.nickname);
			nickname.setText(map.get("fromMemberUname"));

			TextView addTime = (TextView) vi.findViewById(R.id.addTime);
			addTime.setText(map.get("createTime"));

			LinearLayout layout = (LinearLayout) vi.findViewById(R.id.body);
			// Both the reply text and the quoted source text are rebuilt through getCommunityCon.
			getCommunityCon(map.get("content"), layout);

			LinearLayout layoutSource = (LinearLayout) vi
					.findViewById(R.id.sbody);
			getCommunityCon(map.get("sourceContent"), layoutSource);

			return vi;
		}
	}

	class PageTask extends AsyncTask<String, Integer, String> {

		int OPT_FLAG;

		public PageTask(int opt) {

			OPT_FLAG = opt;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request throws. For OPT_LIST the parse in onPostExecute then
			// fails and the error panel is shown.
			String result = null;
			try {
				result = ApiAndroidClient
						.communityGetRequest(params[0]);

			} catch (Exception e) {

				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {

			try {

				if (OPT_FLAG == OPT_LIST) {

					JSONObject jo = new JSONObject(result);

					JSONArray ja = jo.getJSONArray("GetReplyToMemberListResult");

					// A first-page response replaces the rows instead of appending to them.
					if (pageIndex == 1) {
						list.clear();
					}

					for (int i = 0; i < ja.length(); i++) {

						JSONObject obj = (JSONObject) ja.opt(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("communityId", obj.getInt("communityId") + "");
						// Content arrives URL-encoded and is decoded as UTF-8; any literal
						// "%3cbr%3e" left after that becomes a <br> tag.
						map.put("content", URLDecoder.decode(obj.getString("content"),"utf-8").replace("%3cbr%3e", "<br>"));
						map.put("createTime", obj.getString("createTime"));
						map.put("fromMemberAvatar",
								obj.getString("fromMemberAvatar"));
						map.put("fromMemberId", obj.getString("fromMemberId"));
						map.put("fromMemberUname",
								obj.getString("fromMemberUname"));
						map.put("isRead", obj.getString("isRead"));
						map.put("sourceContent", URLDecoder.decode(obj.getString("sourceContent"),"utf-8").replace("%3cbr%3e", "<br>"));
						list.add(map);
					}

					// Page 1 installs a new adapter; later pages only notify the existing one,
					// which already holds this list.
					if (pageIndex == 1) {
						simpleAdapter = new ListReplyAdapter(
								ReplyActivity.this, list);
						mListCommunityView.setAdapter(simpleAdapter);
					} else {
						simpleAdapter.notifyDataSetChanged();
					}

					dialogbody.setVisibility(View.GONE);
					error.setVisibility(View.GONE);
					// Advanced only after a page parses, so the next load-more asks for the
					// following page.
					pageIndex++;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or network failure hides the loading panel and shows the error panel.
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

	}

}
