package yun.bao;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

/** Sends the user's feedback, with an e-mail address to answer, to Member.svc/AddFeedback. */
public class FeedbackActivity extends Activity {
	private EditText etEmail, et_write_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		Tool.setHeaderTitle(this, "意见反馈");
		etEmail = (EditText) findViewById(R.id.etEmail);
		et_write_content = (EditText) findViewById(R.id.et_write_content);
		findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (et_write_content.getText().toString().trim().length() == 0) {
					Tool.makeText(FeedbackActivity.this, "请输入反馈内容.");
				} else if (!Tool.hasInternet(FeedbackActivity.this)) {
					Tool.makeText(FeedbackActivity.this, "亲,你的网络不给力，请检查是否已连接网络");
				} else {
					// The request is sent only with non-blank content and a connected network.
					new PostTask().execute(Tool.API_DOMAIN + "/Member.svc/AddFeedback");
				}
			}
		});
	}

	public void back_click(View v) {
		finish();
	}

	class PostTask extends AsyncTask<String, Integer, String> {
		/**
		 * The fields are read when the task is built on the UI thread, since views are not read
		 * from the background thread.
		 */
		private final String email = etEmail.getText().toString(), con = et_write_content.getText().toString();

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpPost request = new HttpPost(params[0]);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				JSONStringer m = new JSONStringer().object().key("feedback").object().key("email").value(email)
						.key("con").value(URLEncoder.encode(con)).endObject().endObject();
				request.setEntity(new StringEntity(m.toString()));
				HttpResponse response = new DefaultHttpClient().execute(request);
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure gives "", which onPostExecute cannot parse and reports as a failed
				// submission.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Success only when AddFeedbackResult reads "1". getString turns a number 1 into
				// "1" as well.
				if (new JSONObject(result).getString("AddFeedbackResult").equals("1")) {
					Tool.makeText(FeedbackActivity.this, "提交成功,谢谢你的反馈.");
					// The screen closes only on success, so failed feedback stays on screen to be
					// sent again.
					finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Tool.makeText(FeedbackActivity.this, "提交失败.");
		}
	}
}
