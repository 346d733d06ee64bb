/*
 * Fetches one encyclopedia article by the id extra from the web API and shows its title and HTML
 * body. When a connection exists, getData shows a loading panel and starts PageTask; otherwise it
 * shows the error panel. PageTask downloads the article in the background, then fills the views or
 * falls back to the error panel, whose tv_deal button retries getData.
 */
package yun.bao.baike;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.net.URLDecoder;

import net.norneria.android.ecom.EcManager;

import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;

public class BaikeDetailActivity extends Activity {
	TextView tv_title, tv_con, tv_deal;
	/**
	 * Overwritten in onCreate; a missing extra gives 0, not 2.
	 */
	int id = 2;// 详细百科信息id
	LinearLayout dialogbody, error;
	TextView error_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baike_detail);
		
		// Must run before getData, which shows and hides the panels looked up here.
		initViews();
		
		id = getIntent().getIntExtra("id", 0);

		tv_deal = (TextView) findViewById(R.id.tv_deal);
		tv_deal.setClickable(true);

		tv_deal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();

			}
		});

		getData();

		Tool.setHeaderTitle(this, "详细内容");

		// 开启浮动广告
		EcManager.startFloatWindowService(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Also stops the floating ad service; onBackPressed routes here, so both ways out stop it.
	 */
	public void back_click(View v) {
		this.finish();
		// 暂停浮动广告
		EcManager.stopFloatWindowService(this);
	}

	@Override
	public void onBackPressed() {
		back_click(null);
	}

	/**
	 * 获取文章内容
	 */
	protected void getData() {
		if (Tool.hasInternet(this)) {
			dialogbody.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			// 详细信息接口
			PageTask pagetask = new PageTask();
			// Example: id 15 gives API_DOMAIN/Baike.svc/GetBaiKe/15.
			String url = Tool.API_DOMAIN + "/Baike.svc/GetBaiKe/" + id;
			pagetask.execute(url);
		} else {
			error_title.setText("连接出错");
			error.setVisibility(View.VISIBLE);
			dialogbody.setVisibility(View.GONE);
		}
	}

	void initViews() {
		// 加载对话框
		dialogbody = (LinearLayout) findViewById(R.id.dialogbody);
		// 无网络连接
		error = (LinearLayout) findViewById(R.id.error);
		// 无网络连接提示信息
		error_title = (TextView) findViewById(R.id.error_title);

		tv_con = (TextView) findViewById(R.id.tv_con);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	class PageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request throws.
			String s = null;
			try {
				s = ApiAndroidClient.communityGetRequest(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject json;
			try {
				// A null or malformed result throws here and lands in the catch, which hides the
				// loading panel and shows the error panel.
				json = new JSONObject(result);
				JSONObject obj = json.getJSONObject("GetBaiKeResult");
				tv_title.setText(URLDecoder.decode(obj.getString("_title")));
				// Escaping each % as %25 first makes decode give it back as a literal %, so
				// percent sequences in the body are kept as typed, while plus signs still turn
				// into spaces.
				String con = URLDecoder.decode(obj.getString("_con").replaceAll("%", "%25"));
				tv_con.setText(Html.fromHtml(con));

				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				dialogbody.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			}
		}
	}

}
