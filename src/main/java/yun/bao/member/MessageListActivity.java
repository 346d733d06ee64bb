/*
 * A two-person chat screen that pages through the messages between the signed-in member and the
 * member passed in the intent, and posts new ones. Each load or send runs as a PageTask: a GET of
 * the message list, or a JSON POST to AddMessage that reloads the list when it succeeds. The
 * shared fields pageIndex and pageSize hold the paging state. getMessage changes them after every
 * list load, and send and onLoadMore reset them to the first request. ListMessageAdapter draws the
 * shared list, putting the current member's messages on one side and the other member's on the
 * other.
 */
package yun.bao.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import model.Dal;
import model.Member;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;
import yun.bao.tool.ImageLoader;
import yun.bao.view.CustomProgressDialog;
import yun.bao.view.PullToRefreshCommunityListView;

public class MessageListActivity extends Activity implements
		PullToRefreshCommunityListView.IXListViewListener {
	private Handler mHandler;
	private PullToRefreshCommunityListView mListCommunityView;
	
	EditText et_message;
	/**
	 * The rows shown by the adapter, oldest first, each keyed by con, fromMemberID, joinTime,
	 * msgID and toMemberID. The same instance is handed to ListMessageAdapter, so it is cleared
	 * and refilled in place, never replaced.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	ListMessageAdapter simpleAdapter;
	/**
	 * Paging state for the next list request. getMessage advances it after each load, and a
	 * successful send or onLoadMore puts it back to size 10, page 1.
	 */
	int pageSize = 10;
	int pageIndex=1;
	int fromMemberId;
	
	/**
	 * toMember is replaced by the intent extra and fromMember by the stored current member in
	 * onCreate, so both new Member() values are only placeholders until then.
	 */
	Member toMember = new Member();
	Member fromMember = new Member();
	
	/**
	 * Avatar URL for the row being drawn; getView sets it in both branches right before
	 * DisplayImage reads it.
	 */
	String avatar = null;

	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.message);

		// The screen needs a Member under "toMember"; its id goes into every request and its name
		// into the header.
		toMember=(Member)getIntent().getSerializableExtra("toMember");
		
		Dal dal=new Dal(getBaseContext());
        fromMember =dal.geCurrentMember();
		
		mListCommunityView = (PullToRefreshCommunityListView) findViewById(R.id.message_list);
		mListCommunityView.setPullLoadEnable(true);
		mListCommunityView.setFooterViewHide(true);
		mListCommunityView.setPullRefreshEnable(true);
		mListCommunityView.setTopMore(true);
		mListCommunityView.setXListViewListener(this);
		mHandler = new Handler();
		
		et_message=(EditText)findViewById(R.id.et_message);
				
		Tool.setHeaderTitle(this, toMember.getUname());

		// First load: page 1 with 10 rows, which replaces the list and sets a fresh adapter.
		listMessage();
		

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

	public void back_click(View v) {
		finish();
	}

	public void listMessage() {
		PageTask task = new PageTask(true);
		// Path segments are page size, page index, current member id, other member id, then a
		// fixed 0; e.g. the first call asks for .../10/1/<fromId>/<toId>/0.
		String url = Tool.API_DOMAIN
				+ "/Message.svc/MessageListByFromIdToId/" + pageSize + "/"
				+ pageIndex + "/" + fromMember.getMemberId() + "/"+toMember.getMemberId()+"/0";
		task.execute(url);
	}
	
	public void send(View v)
	{
		// Whitespace-only text counts as empty, so nothing is posted and only a hint is shown.
		if(et_message.getText().toString().trim().equals(""))
		{
			Tool.makeText(this, "亲，还是说点什么吧.");
		}
		else{
			startProgressDialog("正在发送");
			
			String url = Tool.API_DOMAIN
					+ "/Message.svc/AddMessage";
			// PageTask copies the text box into its con field when it is built here on the UI
			// thread, so the background POST sends that snapshot.
			PageTask task = new PageTask(false);
			task.execute(url);
			
		}
		
	}
	/**
	 * The message is applied only when a new dialog is made; stopProgressDialog drops the
	 * instance, so the next call builds a fresh one.
	 */
	private void startProgressDialog(String msg){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Runs on the main thread after a 2-second delay. With a network it asks for the next,
		// older page, which getMessage puts at the top. Any exception is swallowed so the
		// indicators still stop.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (Tool.hasInternet(MessageListActivity.this)) {
						listMessage();
					}

					// Both indicators are stopped even when there is no network and nothing was
					// requested.
					onLoad();
				} catch (Exception ex) {
				}
			}
		}, 2000);
	}

	private void onLoad() {
		mListCommunityView.stopRefresh();
		mListCommunityView.stopLoadMore();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tool.hasInternet(MessageListActivity.this)) {
					// Unlike onRefresh, this starts paging over from the first request, so the
					// list is reloaded from page 1 rather than extended.
					pageIndex=1;
					pageSize=10;
					listMessage();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 任务
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		 /**
		  * true: GET the list URL and merge rows; false: POST the text in con and check
		  * AddMessageResult.
		  */
		 boolean onlyList;
		 /** The text box content when the task is made, on the UI thread; sent when onlyList is false. */
		 final String con = et_message.getText().toString();
		 
		public PageTask(boolean onlyList)
		{
			this.onlyList=onlyList;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any exception from the request gives a null result, which getMessage's JSON
				// parse then fails on inside its own catch.
				if(onlyList)
					return ApiAndroidClient.communityGetRequest(params[0]);
				else{
					return addMessage(params[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();

				return null;
			}
		}

		/**
		 * 任务完成后执行该方法 该方法中的参数result！就是从doBackground中传过来的！到onPostExecute方法里
		 */
		@Override
		protected void onPostExecute(String result) {
			if(onlyList)
				
				getMessage(result);
			else{
				try {
					JSONObject jsonData = new JSONObject(result);
					// The server reports success as the string "1" under AddMessageResult;
					// anything else, or a body that is not JSON, is shown as a failed send.
					if(jsonData.getString("AddMessageResult").equals("1"))
					{
						stopProgressDialog();
				
						Tool.makeText(getApplicationContext(), "发送成功.");
						
						et_message.setText("");
						
						// After a successful send the paging state goes back to the first request
						// (page 1, size 10), so the reload shows the new message at the end.
						pageIndex=1;
					    pageSize=10;
					    
						listMessage();
					}
					else{
						
						stopProgressDialog();
						
						Tool.makeText(getApplicationContext(), "发送失败.");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopProgressDialog();
					Tool.makeText(getApplicationContext(), "发送失败.");
				}
				
			}
				
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void getMessage(String result) {

			try {
				ArrayList<HashMap<String, Object>> tmpList = new ArrayList<HashMap<String, Object>>();
				tmpList.clear();
				JSONObject jsonData = new JSONObject(result);
				
				JSONArray jsonArray = jsonData
						.getJSONArray("MessageListByFromIdToIdResult");

				// Page 1 means a fresh start: old rows are dropped and new rows go straight into
				// list.
				if (pageIndex == 1)
					list.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("con",URLDecoder.decode( jsonObject.getString("con"),"utf-8").replace("%3cbr%3e","<br>"));
					map.put("fromMemberID", jsonObject.getInt("fromMemberID"));
					map.put("joinTime", jsonObject.getString("joinTime"));
					map.put("msgID", jsonObject.getInt("msgID"));
					map.put("toMemberID", jsonObject.getInt("toMemberID"));

					if (pageIndex == 1)
						list.add(map);
					else
						tmpList.add(map);
				}

				// Page 1 needs a new adapter on the view; for later pages the existing adapter
				// over the same list is just told to refresh.
				if (pageIndex == 1) {
					simpleAdapter = new ListMessageAdapter(MessageListActivity.this, list);
					mListCommunityView.setAdapter(simpleAdapter);
				} else {
					// The older page in tmpList goes ahead of the rows already shown, so e.g. rows
					// 11-15 end up above rows 1-10.
					tmpList.addAll(list);
					list.clear();
					list.addAll(tmpList);
					simpleAdapter.notifyDataSetChanged();
				}
				
				// Only the first request asks for 10 rows; every later page is requested with 5,
				// and pageIndex then counts pages of that size (the first 10 rows were its pages 1-2).
				if (pageSize == 10) pageIndex++;
				// Trace: after the first load (size 10, page 1), page becomes 2 and then 3 with
				// size 5, so the next request fetches rows 11-15. Each later load only adds 1.
				pageSize=5;

				pageIndex++;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * Builds {"msg":{"fromMemberID":..,"toMemberID":..,"con":..}} and POSTs it as JSON. The
		 * response body is read byte by byte into a string, so "" is returned when the request
		 * fails or has no entity.
		 */
		protected String addMessage(String url) {
			String result="";
			try {

				// 这里的url表示服务器的地址
				HttpPost request = new HttpPost(url);
				// 这里的Header用于告诉服务器，客户机支持的数据格式
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				
				// JSONStringer封装的方法，它会帮我们自动构建Json语句
				JSONStringer stringer = new JSONStringer();
				// stringer对象要以object()开始，它会构建{字符，用于标记Json对象定义的开始
				stringer.object();
				// key()构建json标记的key，它必现马上以value()结束，表示定义key值的value
				stringer.key("msg");
				stringer.object();
				stringer.key("fromMemberID").value(fromMember.getMemberId());
				stringer.key("toMemberID").value(toMember.getMemberId());
				// The text is URL-encoded before sending; getMessage URL-decodes con with UTF-8
				// when the list comes back.
				stringer.key("con").value(URLEncoder.encode(con));
				stringer.endObject();

				stringer.endObject();
				// 后台要求的数据格式是：
				// { msg : { 'fromMemberID': 1, 'toMemberID': 1, 'con':"test" } }
				// 我们将封装好的数据包，存放当request中。
				StringEntity entity = new StringEntity(stringer.toString());
				request.setEntity(entity);

				// 创建Http客户端
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 执行Http请求！
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				StringBuffer out = new StringBuffer();
				if (responseEntity != null) {
					InputStream instream = responseEntity.getContent();

					int ch;
					while ((ch = instream.read()) != -1) {
						out.append((char) ch);
					}
				}
				

				
				// On any failure this stays "", which makes new JSONObject in onPostExecute throw.
				result = out.toString();
		
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

	}
	
	
	/**
	 * Adapter over the activity's list; item and id are both just the position.
	 */
	class ListMessageAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public ListMessageAdapter(Activity a,
				ArrayList<HashMap<String, Object>> d) {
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

		/**
		 * Rows are recycled, so both branches set every layout rule, margin, background, text
		 * colour and click listener to overwrite what an earlier row left on the view.
		 */
		public View getView(int position, View convertView, final ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.message_item, null);

			HashMap<String, Object> map = data.get(position);
				
				final LinearLayout lay_msg_context =(LinearLayout)vi.findViewById(R.id.lay_msg_context);
				RelativeLayout.LayoutParams lay_msg_param = new RelativeLayout.LayoutParams(
						 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				final LinearLayout lay_thumb =(LinearLayout)vi.findViewById(R.id.lay_thumb);
				RelativeLayout.LayoutParams lay_thumb_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				ImageView thumb_image = (ImageView) vi.findViewById(R.id.thumb);
				TextView con=(TextView)vi.findViewById(R.id.content);
				// A row is the current member's own when its fromMemberID equals
				// fromMember.memberId: avatar at the right edge with a 10px right margin and the
				// bubble to its left with a 64px left margin. Otherwise it is the mirror image.
				if(Integer.parseInt( map.get("fromMemberID").toString())==fromMember.memberId){
					
					lay_thumb_param.setMargins(0, 0, 10, 0);
					lay_thumb_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lay_thumb.setLayoutParams(lay_thumb_param);
					
					lay_msg_context.setBackgroundResource(R.drawable.chat_to_bg);
					lay_msg_param.setMargins(64, 0, 0, 0);
					lay_msg_param.addRule(RelativeLayout.LEFT_OF, R.id.lay_thumb);
					lay_msg_context.setLayoutParams(lay_msg_param);
					
					ColorStateList csl;
					csl = getResources().getColorStateList(R.color.msg);
					con.setTextColor(csl);

					avatar=fromMember.getAvatar();
					
					// Tapping the avatar opens MemberInfoActivity with the current member under
					// "member"; the other branch sends toMember instead.
					thumb_image.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							Intent i = new Intent(MessageListActivity.this,
									MemberInfoActivity.class);

							Bundle mBundle = new Bundle();
							mBundle.putSerializable("member", fromMember);
							i.putExtras(mBundle);

							startActivity(i);
						}
						
					});
				}
				else{
					
					lay_thumb_param.setMargins(10, 0, 0, 0);
					lay_thumb_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lay_thumb.setLayoutParams(lay_thumb_param);
					
					lay_msg_context.setBackgroundResource(R.drawable.chat_from_bg);
					lay_msg_param.setMargins(0, 0, 64, 0);
					lay_msg_param.addRule(RelativeLayout.RIGHT_OF, R.id.lay_thumb);
					lay_msg_context.setLayoutParams(lay_msg_param);
					
					
					ColorStateList csl;
					csl = getResources().getColorStateList(R.color.fromMsg);
					con.setTextColor(csl);

					avatar=toMember.getAvatar();
					
					thumb_image.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							Intent i = new Intent(MessageListActivity.this,
									MemberInfoActivity.class);

							Bundle mBundle = new Bundle();
							mBundle.putSerializable("member", toMember);
							i.putExtras(mBundle);

							startActivity(i);
						}
						
					});
				}
				con.setText(map.get("con").toString());

				TextView joinTime=(TextView)vi.findViewById(R.id.addTime);
				joinTime.setText(map.get("joinTime").toString());
				
				
				
				// Loads the avatar chosen in the branch above into this row's image view.
				imageLoader.DisplayImage(avatar, thumb_image);

			return vi;
		}
	}

}
