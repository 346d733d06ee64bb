/*
 * Shows a single news item fetched by its id. onCreate reads the string extra "newsId" as an int
 * and the int extra "jpush". It wires the retry text to listData and calls listData once. listData
 * either starts a PageTask against the GetNewsById endpoint or shows the error panel when there is
 * no connection. PageTask fetches in the background, then on the UI thread URL-decodes the title
 * and the HTML body into the views. back_click, which the Back key also uses, opens the news list
 * first when jpush is 1.
 */
package yun.bao.news;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLDecoder;

import net.norneria.android.ecom.EcManager;

import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;

public class NewsDetailActivity extends  Activity{
	LinearLayout dialogbody ;
	LinearLayout error ;
	TextView tv_deal,error_title,tv_title;
	TextView tv_con;
	int newsId;
	int isJpush;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题 
		setContentView(R.layout.news_detail);
		initViews();
		// The extra must be a numeric string; NewsListActivity passes the id as a string.
		newsId = Integer.parseInt(getIntent().getStringExtra("newsId"));
		isJpush = getIntent().getIntExtra("jpush",0);
		 tv_deal = (TextView)findViewById(R.id.tv_deal);
		 tv_deal.setClickable(true);
		 tv_deal.setOnClickListener(new View.OnClickListener(){
  			@Override
  			public void onClick(View v) {
  				listData();
  			}
  		});
		listData();
		Tool.setHeaderTitle(this, "详细内容");
		EcManager.startFloatWindowService(this);
	}
	void initViews()
	{
		dialogbody = (LinearLayout)findViewById(R.id.dialogbody);
		error = (LinearLayout)findViewById(R.id.error);
		error_title = (TextView)findViewById(R.id.error_title);
		tv_con = (TextView)findViewById(R.id.tv_con);
		tv_title = (TextView)findViewById(R.id.tv_title);
	}
	protected void listData() {
		if(Tool.hasInternet(this)){
			// dialogbody stays visible while the request runs; onPostExecute hides it on both
			// success and failure.
			dialogbody.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			PageTask task = new PageTask(); 
			String url = Tool.API_DOMAIN+"/News.svc/GetNewsById/"+newsId;
			task.execute(url);
		}
		else{
			error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
		}
	}
	
	class PageTask extends AsyncTask <String, Integer, String>{  
       
        @Override  
        protected String doInBackground(String... params) {   
            String results = null;
			try {
				// Any exception leaves results null, which makes the JSON parsing in onPostExecute
				// fail and show the error panel.
				results = ApiAndroidClient.communityGetRequest(params[0]);
			} catch (Exception e) { 
				e.printStackTrace();
			} //这里是耗时的操作   
            return results;  
        }  

		protected void onPostExecute(String result) {  //任务结束时候调用 ，result是doInBackground的值
			try{
				JSONObject jsonObjectRooter = new JSONObject(
						result);
				// Expects {"GetNewsByIdResult":{"title":…,"con":…}}, where both values are
				// URL-encoded and "con" is HTML.
				jsonObjectRooter = jsonObjectRooter.getJSONObject("GetNewsByIdResult");
				tv_title.setText(URLDecoder.decode(jsonObjectRooter.getString("title")));
				tv_con.setText(Html.fromHtml(URLDecoder.decode(jsonObjectRooter.getString("con"))));
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
			}catch(Exception e)
			{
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

	public void back_click(View v)
	{
		// With jpush 1, the list screen is opened before this one finishes.
		if(isJpush == 1)
		{
			Tool.forwardTarget(this, NewsListActivity.class);
		}
		finish();
		// The float window started in onCreate is stopped through this back button and the Back key.
		EcManager.stopFloatWindowService(this);
	}
	@Override
	public void onBackPressed() {
		back_click(null);
	}
}
