/*
 * Shows a pull-to-refresh, pageable list of public records fetched from the server. listData
 * starts a PageTask for the current pageIndex. The task's onPostExecute parses the JSON into list,
 * creates the adapter on page 1 or notifies it on later pages, and then advances pageIndex.
 * Pulling down resets to page 1 and pulling up loads the next page, both after a two-second delay.
 * getCommunityCon splits each row's content into text and image views, and tapping an avatar or an
 * image opens the member profile or the picture view.
 */
package yun.bao.record;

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

import model.Member;

import net.norneria.android.ecom.EcManager;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;
import yun.bao.community.CommunityPictureActivity;
import yun.bao.member.MemberInfoActivity;
import yun.bao.tool.ImageLoader;
import yun.bao.view.PullToRefreshCommunityListView;

public class RecordSquareActivity extends Activity implements PullToRefreshCommunityListView.IXListViewListener{
	PullToRefreshCommunityListView mSquare_list;
	Handler mHandler;
	LinearLayout error;
	LinearLayout dialogbody;
	TextView error_title,tv_deal;
	/**
	 * Records requested per page; a reply with fewer entries than this is treated as the last
	 * page.
	 */
	int pageSize=8;
	/**
	 * 1-based page to request next; it is incremented only after a page parses without error, so a
	 * failed request retries the same page.
	 */
	int pageIndex=1;
	/**
	 * The same list object is handed to ListAdapter, which is why later pages are appended here
	 * and the adapter only needs notifyDataSetChanged.
	 */
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	long refresTime ;
	
	ListAdapter simpleAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_square);
		
		mSquare_list = (PullToRefreshCommunityListView) findViewById(R.id.square_list);
		mSquare_list.setPullLoadEnable(true);
		mSquare_list.setXListViewListener(this);
		
		mHandler = new Handler();
		
		dialogbody=(LinearLayout) findViewById(R.id.dialogbody);
		error=(LinearLayout) findViewById(R.id.error);
		
		error_title=(TextView) findViewById(R.id.error_title);
		
		// The loading panel stays visible and the error panel hidden until the first reply
		// arrives.
		dialogbody.setVisibility(View.VISIBLE);
		error.setVisibility(View.GONE);
		
		tv_deal=(TextView) findViewById(R.id.tv_deal);
		tv_deal.setClickable(true);
		// The retry link asks again for the current pageIndex.
		tv_deal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listData();
			}
		});
		listData();
		
		 refresTime = new Date().getTime();
		// The time of the first load is shown as the last refresh time, formatted by sdf as
		// "yyyy-MM-dd HH:mm".
		mSquare_list.setRefreshTime(""+sdf.format(refresTime));
		// Stopped again in toBack.
		EcManager.startFloatWindowService(this);
	}
	
	protected void listData() {
		if(Tool.hasInternet(this)){
			 PageTask task = new PageTask();
	    	 // Example: with pageSize 8 and pageIndex 2 the request path ends in
	    	 // "/Record.svc/RecordPublicList/8/2/0".
	    	 task.execute(Tool.API_DOMAIN + "/Record.svc/RecordPublicList/" + pageSize
						+ "/" + pageIndex + "/0");
		}else{
			// Without a network no task starts, the error panel replaces the loading panel, and
			// pageIndex is left unchanged.
			error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
		}
	}

    // 后台请求公开记录列表，完成后刷新列表或显示错误

    class PageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... arg0) {
        	String result=null;
        	try {
        		// Any exception leaves result null, which makes the parse in onPostExecute fail
        		// and so leads to the error panel.
        		result=ApiAndroidClient.communityGetRequest(arg0[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return result;

        }

        @Override
        protected void onProgressUpdate(Integer... pro_values) {
        	
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
           try {
        	    JSONArray jsonArray = new JSONObject(result).getJSONArray("RecordPublicListResult");
        	   // The first page replaces any rows already shown, for example after a
        	   // pull-to-refresh.
        	   if(pageIndex==1) list.clear();
        	    // Example: 8 requested and 5 returned turns pull-up loading off; onRefresh turns
        	    // it back on.
        	    if(jsonArray.length()<pageSize) {
        	    	mSquare_list.setPullLoadEnable(false);
        	    }
        	    for(int i=0;i<jsonArray.length();i++) {
        	    	JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
        	        HashMap<String, String> map = new HashMap<String, String>();
        	        // After URL-decoding, any literal "%3cbr%3e" left in the content becomes a
        	        // <br> tag, which Html.fromHtml in getCommunityCon renders as a line break.
        	        map.put("con", URLDecoder.decode(
	            	  		jsonObject2.getString("con"),"utf-8").replace("%3cbr%3e", "<br>"));
	                map.put("avatar", URLDecoder.decode(
	            	  		jsonObject2.getString("avatar"),"utf-8"));
	                map.put("uname", URLDecoder.decode(
	            	  		jsonObject2.getString("uname"),"utf-8"));
	                map.put("memberID", URLDecoder.decode(
	            	  		jsonObject2.getString("memberID"),"utf-8"));
	                map.put("recordId", URLDecoder.decode(
	            	  		jsonObject2.getString("recordId"),"utf-8"));
	                map.put("recordTime", URLDecoder.decode(
	            	  		jsonObject2.getString("recordTime"),"utf-8"));
	                
	                list.add(map);
        	    }
        	    
        	    if(pageIndex==1) {
        	    	// A fresh adapter is bound for page 1 so the list starts at the new rows;
        	    	// later pages reuse it.
        	    	simpleAdapter = new ListAdapter(RecordSquareActivity.this, list);
        	    	mSquare_list.setAdapter(simpleAdapter);
        	    }else {
        	    	simpleAdapter.notifyDataSetChanged();
        	 	}
        	    
        	    // Advanced only after a successful parse, so onLoadMore always asks for the page
        	    // after the last one shown.
        	    pageIndex++;
        	    
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
        }

    }
   
    public static Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            // Only sources containing "assets" after the first character are loaded; for any other
            // source, or one missing from the classpath, null is returned and Html shows no image.
            if (source.indexOf("assets") > 0){
                d = Drawable.createFromStream(getClass().getResourceAsStream(
                        source), null);
                if (d != null) d.setBounds(0, 0, d.getIntrinsicWidth(), d
                        .getIntrinsicHeight());
            }
            return d;
        }
    };
    /**
     * Binds each map in data to a row with avatar, name, time and content; getItem and getItemId
     * both return the position.
     */
    class ListAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		 public ImageLoader imageLoader;

	    public ListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			 activity = a;
				data = d;
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				imageLoader=new ImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        // Rows are recycled. Every view below is rebound on each call, including the avatar
	        // click listener, so a reused row never keeps an old position.
	        if(convertView==null){
	            vi = inflater.inflate(R.layout.record_square_list_item, null);
	        }
	        
	        ImageView avatar_img=(ImageView)vi.findViewById(R.id.avatar_img);
	        avatar_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// memberID must parse as an int, or Integer.parseInt throws inside the click.
					Member m=new Member();
		    		m.setAvatar(data.get(position).get("avatar"));
		    		m.setMemberId(Integer.parseInt(data.get(position).get("memberID")));
		    		m.setUname(data.get(position).get("uname"));
		    		Intent i=new Intent(RecordSquareActivity.this,MemberInfoActivity.class);
		    		Bundle mBundle = new Bundle();
		    		mBundle.putSerializable("member", m);
			    	i.putExtras(mBundle);
		    		RecordSquareActivity.this.startActivity(i);
				}
			});
	        TextView uname = (TextView)vi.findViewById(R.id.uname);
	        TextView time = (TextView)vi.findViewById(R.id.time);
	        LinearLayout body_item = (LinearLayout)vi.findViewById(R.id.body);
	        HashMap<String, String> mp = data.get(position);
	        
	        imageLoader.DisplayImage(mp.get("avatar"), avatar_img,R.drawable.default_user_head,false);
	        uname.setText(mp.get("uname"));
	        time.setText(mp.get("recordTime"));
	        // The content container is cleared and rebuilt on each bind.
	        getCommunityCon(mp.get("con"), body_item);
	        return vi;
	    }
	}

	// 按[img ... img]标记拆分内容，图片段显示为图片，其余显示为文本
	public void getCommunityCon(String con,LinearLayout layout) {
		// A new ImageLoader is created on every call, that is, on every row bind.
		ImageLoader imageConLoader = new ImageLoader(getApplicationContext());
		layout.removeAllViews();
		// Example: "hi [img pic/thumbnail_a.jpg size=480x300 img] bye" splits into "hi ", "
		// pic/thumbnail_a.jpg size=480x300 " and " bye"; the middle segment becomes an image with
		// path "pic/thumbnail_a.jpg" and the others become text views.
		String[] conArray = con.split("\\[img|img\\]");
		for (int i=0;i<conArray.length;i++) {
			// Segments that are blank after trimming, such as the gap between two adjacent tags,
			// add no view.
			if (!conArray[i].trim().equals("")) {
				// Only segments carrying this size marker become images; a tagged block without it
				// is rendered as text.
				if (conArray[i].contains("size=480x300")) {
					String picPath = conArray[i].replace("size=480x300", "").trim();
					ImageView img = new ImageView(RecordSquareActivity.this);
					imageConLoader.DisplayImage(picPath, img, R.drawable.default_img,
							false);
					img.setPadding(8, 8, 8, 8);
					// The path is stored in the tag so the click handler can read it back from the
					// clicked view.
					img.setTag(picPath);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							// Passes the path with every "thumbnail_" removed as the "url" extra,
							// so "pic/thumbnail_a.jpg" becomes "pic/a.jpg".
							i.putExtra("url", v.getTag().toString().replace("thumbnail_", ""));
							i.setClass(RecordSquareActivity.this, CommunityPictureActivity.class);
							startActivity(i);
						}
					});
					layout.addView(img);
				} else {
					TextView tv = new TextView(RecordSquareActivity.this);
					// Text goes through Html.fromHtml so that <br> and other tags render; embedded
					// <img> tags are resolved by imageGetter.
					tv.setText(Html.fromHtml(conArray[i], imageGetter, null));
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextColor(Color.rgb(0, 0, 0));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20.0F);
					layout.addView(tv);
				}
			}
		}
	}
	
	/**
	 * Both the back key, through onBackPressed, and the back view end here, closing the screen and
	 * the floating-window service together.
	 */
	public void toBack(View view) {
		finish();
		EcManager.stopFloatWindowService(this);
	}
	@Override
	public void onBackPressed() {
		toBack(null);
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the first page and stops the refresh indicator.
		mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	// Pull-up loading is turned back on, since a short last page may have turned it
            	// off.
            	mSquare_list.setPullLoadEnable(true);
            	// Without a network pageIndex is kept and nothing is requested, but the indicators
            	// are still stopped.
            	if(Tool.hasInternet(RecordSquareActivity.this)) {
            		pageIndex=1;
            		listData();
            	}
            	// Stops both indicators right after the request starts, not when its reply
            	// arrives.
            	onLoad();
            }
        }, 2000);
	}
	private void onLoad() {

		mSquare_list.stopRefresh();

		mSquare_list.stopLoadMore();

	}
	@Override
	public void onLoadMore() {
		// Requests pageIndex, which already points at the page after the last one parsed.
		mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	if(Tool.hasInternet(RecordSquareActivity.this))
            		listData();
            	onLoad();
            }
        }, 2000);
		
	}

}
