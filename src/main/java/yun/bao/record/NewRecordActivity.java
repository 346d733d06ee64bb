package yun.bao.record;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import model.Dal;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.member.LoginActivity;

/**
 * 写记录: the text comes from a picker as extra "c" (or is empty); the member edits it, may make it
 * public and saves it to the server.
 */
public class NewRecordActivity extends Activity {
	EditText etCon;
	ImageView iv_public;
	int memberId, isPublic = 0;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_record);
		memberId = new Dal(this).getMemberId();
		if (memberId == -1) {
			Tool.forwardTarget(this, LoginActivity.class);
			Tool.makeText(this, "亲，需要登录才可以写记录哦。");
			return;
		}
		etCon = (EditText) findViewById(R.id.etCon);
		etCon.setText(getIntent().getStringExtra("c"));
		iv_public = (ImageView) findViewById(R.id.iv_public);
		iv_public.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPublic = 1 - isPublic;
				iv_public.setImageResource(isPublic == 1 ? R.drawable.ic_mood_public : R.drawable.ic_mood_private);
			}
		});
	}

	public void submit(View v) {
		String con = etCon.getText().toString();
		if (con.trim().equals("")) {
			Tool.makeText(this, "请写下记录的内容.");
			return;
		}
		new SaveTask().execute(Tool.API_DOMAIN + "/Record.svc/AddRecord", con);
	}

	public void cancel(View v) {
		finish();
	}

	class SaveTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String s = "";
			try {
				HttpPost request = new HttpPost(params[0]);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				// { record : { 'memberId': 1, 'con': "...", 'isPublic': 0, 'createTime': "..." } }
				JSONStringer m = new JSONStringer();
				m.object().key("record").object();
				m.key("memberId").value(memberId);
				m.key("con").value(URLEncoder.encode(params[1], "UTF-8"));
				m.key("isPublic").value(isPublic);
				m.key("createTime").value(df.format(new Date()));
				m.endObject().endObject();
				request.setEntity(new StringEntity(m.toString()));
				s = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (new JSONObject(result).getString("AddRecordResult").equals("1")) {
					Tool.makeText(NewRecordActivity.this, "保存成功.");
					finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Tool.makeText(NewRecordActivity.this, "保存失败.");
		}
	}
}
