/*
 * Shows one community post with its paged replies, lets a signed-in member add or remove it as a
 * favourite, and opens the reply screen for the post or for a single reply. Each network call runs
 * in a PageTask whose flag picks the request in doInBackground and the handler in onPostExecute.
 * List results fill the shared list that ListCommunityAdapter draws, and pageIndex, isBack and
 * that list are shared by the task, the adapter and the refresh callbacks. onCreate starts the
 * favourite check, the first page and the view-count update; pull-to-refresh and load-more later
 * call listCommunity again after a 2000 ms delay.
 */
package yun.bao.community;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.Dal;
import model.Member;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.member.LoginActivity;
import yun.bao.member.MemberInfoActivity;
import yun.bao.tool.ImageLoader;
import yun.bao.view.CustomProgressDialog;
import yun.bao.view.PullToRefreshCommunityListView;

/**
 * Registered as the list view's listener in onCreate, so the list view calls onRefresh and
 * onLoadMore on pull gestures.
 */
public class CommunityDetailActivity extends Activity implements
		PullToRefreshCommunityListView.IXListViewListener {
	private PullToRefreshCommunityListView mListCommunityView;
	private LinearLayout mHeaderView;
	private TextView mtvTitle, tv_replies, tv_views;

	private Handler mHandler;
	LinearLayout dialogbody, error;
	TextView error_title, tv_deal;
	String id, title, replies, views;
	private ImageView iv_favorit, reply_tx;
	/**
	 * One list instance is handed to the adapter, so appending here and calling
	 * notifyDataSetChanged is enough to show a new page; it is cleared only when page 1 loads or a
	 * reply is posted.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	ListCommunityAdapter simpleAdapter;
	/**
	 * Used both for the last-refresh label and to re-render each reply's CreateTime at minute
	 * precision.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Filled from PubMemberId on each parsed list page; it stays 0 until the first page has
	 * loaded, so a reply started before then sends 0 as toMemberId.
	 */
	int pubMemberId;
	/**
	 * Milliseconds of the last server refresh; onRefresh compares it with the clock to throttle
	 * reloads and onLoad shows it formatted.
	 */
	long refresTime;

	/**
	 * Distinct flag values given to each PageTask; doInBackground and onPostExecute compare
	 * against them to pick the request and the result handler.
	 */
	private int OPT_LIST = 101, OPT_ADD_COLLECT = 102, OPT_DEL_COLLECT = 103,
			OPT_CHECK_COLLECT = 104, OPT_UPDATE_IVEW = 105;
	/**
	 * Mirrors the server's favourite state for this post; set by the check, add and delete
	 * handlers and read by addFavorit to choose add or delete.
	 */
	private boolean IS_COLLECT = false;

	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_detail);

		iv_favorit = (ImageView) findViewById(R.id.iv_is_favorit);
		mListCommunityView = (PullToRefreshCommunityListView) findViewById(R.id.community_detail_refresh_view);
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.community_detail_header, null);
		mListCommunityView.addHeaderView(mHeaderView);
		mListCommunityView.setPullLoadEnable(true);
		mListCommunityView.setXListViewListener(this);
		mHandler = new Handler();

		mtvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tv_replies = (TextView) this.findViewById(R.id.tv_replies);
		tv_views = (TextView) this.findViewById(R.id.tv_views);

		// The starting intent must carry an "id" extra, and it must be numeric because it is
		// parsed with Integer.parseInt for replies and favourite requests.
		id = this.getIntent().getExtras().getString("id");
		fromActivity = this.getIntent().getExtras().getString("from");

		reply_tx = (ImageView) this.findViewById(R.id.reply_tx);
		reply_tx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("communityId", Integer.parseInt(id));
				i.putExtra("toMemberId", pubMemberId);
				i.putExtra("flag", "REPLY");
				i.setClass(CommunityDetailActivity.this,
						CommunityNewActivity.class);
				startActivityForResult(i, GET_RESULT_CODE);
			}

		});

		dialogbody = (LinearLayout) this.findViewById(R.id.dialogbody);
		error = (LinearLayout) this.findViewById(R.id.error);
		error_title = (TextView) this.findViewById(R.id.error_title);
		dialogbody.setVisibility(View.VISIBLE);
		error.setVisibility(View.GONE);

		tv_deal = (TextView) this.findViewById(R.id.tv_deal);
		tv_deal.setClickable(true);
		tv_deal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listCommunity();
			}

		});
		// The favourite check, first page and view-count update run as independent tasks, so their
		// results may arrive in any order.
		existsCollect();
		listCommunity();
		updateViews();
		refresTime = new Date().getTime();
		mListCommunityView.setRefreshTime(sdf.format(refresTime) + "");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reply posted on the reply screen reloads from page 1 with isBack = 1; more loading is
		// turned off until a pull-to-refresh sets isBack back to 0.
		if (requestCode == GET_RESULT_CODE && resultCode == RESULT_OK) {
			list.clear();
			pageIndex = 1;
			isBack = 1;
			listCommunity();
			mListCommunityView.setPullLoadEnable(false);
			if (simpleAdapter != null) simpleAdapter.notifyDataSetChanged();
		}
	}

	protected void existsCollect() {
		Dal dal = new Dal(getBaseContext());
		if (dal.getMemberId() > 0) {
			PageTask task = new PageTask(OPT_CHECK_COLLECT);
			task.execute(Tool.API_DOMAIN + "/Community.svc/ExistsCollect");
		}
	}

	/**
	 * Skipped while isBack is 1; in onCreate isBack is still 0, so a first open always counts a
	 * view. onPostExecute has no branch for this flag, so its response is dropped.
	 */
	protected void updateViews() {
		if (isBack == 0) {
			PageTask task = new PageTask(OPT_UPDATE_IVEW);
			task.execute(Tool.API_DOMAIN + "/Community.svc/UpdateView/" + id);
		}
	}

	/**
	 * With pageSize 8, pageIndex 1, id 42 and isBack 0 the request path ends in
	 * CommunityDetail/8/1/42/0.
	 */
	protected void listCommunity() {
		if (Tool.hasInternet(CommunityDetailActivity.this)) {
			// Cancelling with AsyncTask keeps the old task's onPostExecute from running, so two
			// pages cannot both be appended to the list.
			if (listTask != null) listTask.cancel(true);
			listTask = new PageTask(OPT_LIST);
			listTask.execute(Tool.API_DOMAIN + "/v1_1/Community.svc/"
					+ "CommunityDetail/" + pageSize + "/" + pageIndex + "/"
					+ id + "/" + isBack);
		} else {
			// Without a connection, the error panel is shown and tv_deal lets the user retry
			// listCommunity.
			error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
		}
	}

	public void toBack(View v) {
		this.finish();
	}

	int pageSize = 8;
	int pageIndex = 1;
	/**
	 * 0 for normal browsing, 1 after returning from a posted reply; it is sent as the last path
	 * segment and changes floor numbering and list stacking.
	 */
	int isBack = 0;
	/**
	 * Request code for both reply launches; onActivityResult reloads only for this code with
	 * RESULT_OK.
	 */
	private int GET_RESULT_CODE = 0;
	String fromActivity = "LIST";
	PageTask listTask;

	/**
	 * Runs one request per instance; the flag passed to the constructor fixes which request and
	 * which result handler are used.
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		private int OPT_FLAG = 0;

		public PageTask(int flag) {
			OPT_FLAG = flag;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String json = "";
				// List and view-count calls are GET requests by URL; check, add and delete all go
				// through postCollect.
				if (OPT_FLAG == OPT_LIST) {
					json = ApiAndroidClient.communityGetRequest(params[0]);
				} else if (OPT_FLAG == OPT_UPDATE_IVEW) {
					json = ApiAndroidClient.communityGetRequest(params[0]);
				} else if (OPT_FLAG == OPT_CHECK_COLLECT) {
					json = postCollect(params[0]);
				} else if (OPT_FLAG == OPT_ADD_COLLECT) {
					json = postCollect(params[0]);
				} else if (OPT_FLAG == OPT_DEL_COLLECT) {
					json = postCollect(params[0]);
				}
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Check, add and delete all post the same body with the stored member id and this post's
		 * id to the given endpoint URL.
		 */
		protected String postCollect(String url) {
			// Stays empty if the request fails, which makes the result handlers fail to parse and
			// take their error paths.
			String json = "";

			InputStream is = null;
			try {
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");

				Dal dal = new Dal(getBaseContext());
				JSONStringer stringer = new JSONStringer();
				stringer.object();
				stringer.key("collect");
				stringer.object();
				// Request body is {"collect":{"memberID":m,"communityID":id}}, with m from the
				// stored login.
				stringer.key("memberID").value(dal.getMemberId());
				stringer.key("communityID").value(Integer.parseInt(id));
				stringer.endObject();
				stringer.endObject();
				StringEntity entity = new StringEntity(stringer.toString());

				httppost.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				StringBuffer stringBuffer = new StringBuffer();
				if (resEntity != null) {
					is = resEntity.getContent();
					int i = 0;
					// The response is read one byte at a time, each byte appended as one char.
					while ((i = is.read()) != -1) {
						stringBuffer.append((char) i);
					}
				}
				json = stringBuffer.toString();
				// Shuts down the client's connection manager so its connections are released after
				// each favourite request.
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		protected void onPostList(String result) {
			try {
				// Page 1 replaces the list instead of appending to it, which is how refresh and
				// reply-return reloads start over.
				if (pageIndex == 1) {
					list.clear();
				}
				JSONObject json = new JSONObject(result);
				json = json.getJSONObject("CommunityDetailResult");

				title = URLDecoder.decode(json.getString("Title"), "utf-8");
				replies = URLDecoder.decode(json.getString("ReplyCount"),
						"utf-8");
				views = URLDecoder.decode(json.getString("ViewCount"), "utf-8");
				pubMemberId = json.getInt("PubMemberId");
				JSONArray jsons = json.getJSONArray("ReplyList");

				// A page shorter than pageSize is taken as the last one, so pull-to-load is turned
				// off until a later refresh.
				if (jsons.length() < pageSize) {
					mListCommunityView.setPullLoadEnable(false);
				}
				// Each reply becomes a map whose keys are the ones getView reads.
				for (int i = 0; i < jsons.length(); i++) {
					JSONObject j = (JSONObject) jsons.opt(i);
					HashMap<String, String> data = new HashMap<String, String>();
					// After URL-decoding, any literal "%3cbr%3e" left in the text becomes "<br>"
					// so Html.fromHtml breaks the line.
					data.put("Con",
							URLDecoder.decode(j.getString("Con"), "utf-8")
									.replace("%3cbr%3e", "<br>"));
					data.put("Uname",
							URLDecoder.decode(j.getString("Uname"), "utf-8"));
					data.put("Avatar",
							URLDecoder.decode(j.getString("Avatar"), "utf-8"));
					data.put("CreateTime",
							URLDecoder.decode(j.getString("CreateTime"),
									"utf-8"));
					data.put("MemberId",
							URLDecoder.decode(j.getString("MemberId"), "utf-8"));
					// ReplyId is stored without decoding and later parsed as an int for
					// reply-to-reply.
					data.put("ReplyId", j.getString("ReplyId"));
					list.add(data);
				}

				mtvTitle.setText(title);
				CommunityDetailActivity.this.tv_replies.setText("回复:"
						+ CommunityDetailActivity.this.replies);
				CommunityDetailActivity.this.tv_views.setText("浏览:"
						+ CommunityDetailActivity.this.views);
				// The first page sets a new adapter; later pages only notify, so the adapter must
				// already exist by page 2.
				if (pageIndex == 1) {
					simpleAdapter = new ListCommunityAdapter(
							CommunityDetailActivity.this, list);
					mListCommunityView.setAdapter(simpleAdapter);
				} else {
					simpleAdapter.notifyDataSetChanged();
				}
				if (isBack == 1) {
					// After a reply, a list longer than one page is pinned to the bottom so the
					// new reply is in view.
					if (list.size() > pageSize) {
						mListCommunityView.setStackFromBottom(true);
					}
				}
				// Advanced only after a page parses, so a failed page is asked for again with the
				// same index.
				pageIndex++;
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
			} catch (Exception e) {
				// A null or malformed result lands here and shows the error panel with its retry.
				e.printStackTrace();
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Only a result of "1" changes the icon and IS_COLLECT; any other value or a parse failure
		 * leaves them as they were.
		 */
		protected void onPostCheck(String result) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("ExistsCollectResult").equals("1")) {
					iv_favorit.setBackgroundResource(R.drawable.xiang_icon_08_on);
					IS_COLLECT = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		protected void onPostAdd(String result) {
			// Closed before parsing so the dialog goes away whether the add succeeds or fails.
			stopProgressDialog();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("AddCollectResult").equals("1")) {
					Tool.makeText(getBaseContext(), "收藏成功");
					iv_favorit.setBackgroundResource(R.drawable.xiang_icon_08_on);
					IS_COLLECT = true;
				} else {
					Tool.makeText(getBaseContext(), "连接出错");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Tool.makeText(getBaseContext(), "连接出错");
			}

		}

		protected void onPostDel(String result) {
			// Closed before parsing for the same reason as in onPostAdd.
			stopProgressDialog();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("DelCollectResult").equals("1")) {
					Tool.makeText(getBaseContext(), "取消收藏");
					iv_favorit.setBackgroundResource(R.drawable.xiang_icon_08);
					IS_COLLECT = false;
				} else {
					Tool.makeText(getBaseContext(), "连接出错");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Tool.makeText(getBaseContext(), "连接出错");
			}

		}

		/**
		 * No branch handles OPT_UPDATE_IVEW, so that task's response is ignored.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (OPT_FLAG == OPT_LIST) {
				onPostList(result);
			} else if (OPT_FLAG == OPT_CHECK_COLLECT) {
				onPostCheck(result);
			} else if (OPT_FLAG == OPT_ADD_COLLECT) {
				onPostAdd(result);
			} else if (OPT_FLAG == OPT_DEL_COLLECT) {
				onPostDel(result);
			}
		}

	}

	/**
	 * Static and shared by every TextView built in getCommunityCon.
	 */
	public static Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {

			Drawable drawable = null;
			// Only sources whose path has "assets" after its first character are loaded from the
			// classpath; any other source, or one missing there, gives null, and Html then draws
			// nothing for it.
			if (source.indexOf("assets") > 0) {
				drawable = Drawable.createFromStream(this.getClass()
						.getResourceAsStream(source), null);
				if (drawable != null) drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};

	/**
	 * Rebuilds a reply body in layout from text with inline image markers, removing old children
	 * first so a recycled row never keeps the previous reply's views.
	 */
	public void getCommunityCon(String text, LinearLayout layout) {
		ImageLoader loader = new ImageLoader(getApplicationContext());
		layout.removeAllViews();
		// For example, "hi[img size=480x300 u img]bye" splits into "hi", " size=480x300 u " and
		// "bye"; blank pieces are skipped.
		String[] arr = text.split("\\[img|img\\]");
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].trim().equals("")) {
				continue;
			}
			// A piece carrying the size marker becomes an image whose URL is the piece with the
			// marker removed and trimmed, so " size=480x300 u " gives "u".
			if (arr[i].contains("size=480x300")) {
				String url = arr[i].replace("size=480x300", "").trim();
				ImageView imgView = new ImageView(this);
				loader.DisplayImage(url, imgView, R.drawable.default_img, false);
				imgView.setPadding(8, 8, 8, 8);
				imgView.setTag(url);
				imgView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.putExtra("url",
								arg0.getTag().toString().replace("thumbnail_", ""));
						i.setClass(CommunityDetailActivity.this,
								CommunityPictureActivity.class);
						startActivity(i);
					}
				});
				layout.addView(imgView);
			} else {
				// Other pieces are rendered as HTML text in black at 20 dip.
				TextView tv = new TextView(this);
				tv.setText(Html.fromHtml(arr[i], imageGetter, null));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextColor(Color.rgb(0, 0, 0));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				layout.addView(tv);
			}
		}
	}

	/**
	 * Draws each reply map as a row, loading avatars through its own ImageLoader.
	 */
	class ListCommunityAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public ListCommunityAdapter(Activity a,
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

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself; row data is read straight from data by position
			// instead.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled row is reused as is; every view in it is rebound below, so no stale
			// listener or text is left.
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.community_detail_item, null);

			ImageView avatar_img = (ImageView) vi.findViewById(R.id.avatar_img);
			// Listeners are set again on each bind so they capture this row's position, not the
			// one the recycled view last showed.
			avatar_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Member member = new Member();
					member.setAvatar(data.get(position).get("Avatar"));
					member.setMemberId(Integer.parseInt(data.get(position)
							.get("MemberId")));
					member.setUname(data.get(position).get("Uname"));
					Intent in = new Intent(CommunityDetailActivity.this,
							MemberInfoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("member", member);
					in.putExtras(mBundle);
					startActivity(in);
				}
			});
			TextView uname = (TextView) vi.findViewById(R.id.uname);
			TextView floor = (TextView) vi.findViewById(R.id.floor);
			TextView time = (TextView) vi.findViewById(R.id.time);
			LinearLayout layout = (LinearLayout) vi.findViewById(R.id.body);

			TextView huifu = (TextView) vi.findViewById(R.id.mhuifu);
			huifu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("toMemberId", Integer.parseInt(data
							.get(position).get("MemberId")));
					i.putExtra("toReplyId", Integer.parseInt(data.get(position)
							.get("ReplyId")));
					i.putExtra("communityId", Integer.parseInt(id));
					i.putExtra("flag", "REPLY");
					i.putExtra("toUname", data.get(position).get("Uname"));
					i.setClass(CommunityDetailActivity.this,
							CommunityNewActivity.class);
					startActivityForResult(i, GET_RESULT_CODE);
				}

			});
			HashMap<String, String> item = data.get(position);

			imageLoader.DisplayImage(item.get("Avatar"), avatar_img,
					R.drawable.default_user_head, false);
			uname.setText(item.get("Uname"));
			// Position 0 gets the original-post label. In normal mode the floor is the position;
			// after a reply the list starts partway, so with 20 replies, 8 rows and position 3 it
			// shows 20 − 8 + 3 + 1 = 16.
			if (isBack == 0) {
				if (position == 0) {
					floor.setText("楼主");
				} else {
					floor.setText(position + "楼");
				}
			} else {
				if (position == 0) {
					floor.setText("楼主");
				} else {
					int rep = (Integer.parseInt(replies) - list.size());
					floor.setText((rep + position + 1) + "楼");
				}
			}
			try {
				// Parsed and re-formatted to drop anything past minutes; a value that does not
				// parse leaves the time text unchanged.
				time.setText(sdf.format(sdf.parse(item.get("CreateTime"))));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			getCommunityCon(item.get("Con"), layout);

			return vi;
		}
	}

	/**
	 * The message is set only when the dialog is created; since stopProgressDialog nulls the
	 * field, each start after a stop gets its new message.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}

		progressDialog.show();

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Without a stored member id it prompts for login; otherwise IS_COLLECT chooses delete or add,
	 * and the dialog stays up until onPostAdd or onPostDel closes it.
	 */
	public void addFavorit(View v) {
		Dal dal = new Dal(getBaseContext());
		if (dal.getMemberId() > 0) {
			if (IS_COLLECT) {
				startProgressDialog("取消收藏...");
				PageTask task = new PageTask(OPT_DEL_COLLECT);
				task.execute(Tool.API_DOMAIN + "/Community.svc/DelCollect");
			} else {
				startProgressDialog("正在收藏...");
				PageTask task = new PageTask(OPT_ADD_COLLECT);
				task.execute(Tool.API_DOMAIN + "/Community.svc/AddCollect");
			}

		} else {
			Tool.makeText(getBaseContext(), "需要登录才能收藏.");
			Tool.forwardTargetNoFinish(CommunityDetailActivity.this,
					LoginActivity.class);
		}
	}

	@Override
	public void onRefresh() {
		// Runs 2000 ms later on the main thread; it always leaves isBack at 0 and re-enables
		// load-more, even when the throttle skips the reload.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if(isBack==1){
						isBack=0;
					}
					mListCommunityView.setPullLoadEnable(true);
					// A refresh asks the server again only if more than 6000 ms have passed since
					// the last one; otherwise it just stops the spinner.
					if (new Date().getTime() > refresTime + 6000) {
						pageIndex = 1;//从第一页取起
						listCommunity();
						refresTime = new Date().getTime();//取得刷新时间
					}
					onLoad();
				} catch (Exception e) {

				}
			}
		}, 2000);
	}

	/**
	 * Stops both spinners and shows the stored refresh time; it runs whether or not a request was
	 * started.
	 */
	private void onLoad() {
		mListCommunityView.stopRefresh();
		mListCommunityView.stopLoadMore();
		mListCommunityView.setRefreshTime(sdf.format(refresTime) + "");
	}

	@Override
	public void onLoadMore() {
		// Starts the next page only when online and no list task is running, so a second pull
		// during a load is ignored apart from stopping the spinner.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Tool
						.hasInternet(CommunityDetailActivity.this)
						&& (listTask == null || listTask.getStatus() != AsyncTask.Status.RUNNING)) {
					listCommunity();
				}
				onLoad();
			}
		}, 2000);
	}

}
