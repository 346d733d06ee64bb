/*
 * Registers a new member from e-mail, nickname and password fields, then records them locally as
 * the current member. submit validates the input and, if every check passes, starts a PageTask
 * that POSTs the fields as JSON. The task's onPostExecute maps the service's result code to a
 * message. For a positive id it stores the member in preferences and Dal before moving to the
 * member info screen.
 */
package yun.bao.member;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.net.URLDecoder;
import java.net.URLEncoder;

import model.Dal;
import model.Member;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

import yun.bao.Config;
import yun.bao.R;
import yun.bao.Tool;

public class RegisterActivity extends Activity {

	private EditText et_email;
	private EditText et_un;
	private EditText et_ps;
	private EditText et_repeatps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		et_email = (EditText) findViewById(R.id.et_email);
		et_un = (EditText) findViewById(R.id.et_un);
		et_ps = (EditText) findViewById(R.id.et_ps);
		et_repeatps = (EditText) findViewById(R.id.et_repeatps);
	}

	public void back_click(View v) {
		finish();
	}

	public void submit(View v) {
		String email = et_email.getText().toString();
		String uname = et_un.getText().toString();
		String pwd = et_ps.getText().toString();
		String repeatps = et_repeatps.getText().toString();

		// The nickname, e-mail address and password go in the request body, not in the address.
		String url = Tool.API_DOMAIN + "/Member.svc/Register";

		// Checks run in order and only the first failure is shown; e.g. "   " fails the blank test
		// and "ab" the length test, while " ab" passes both because the length counts the space.
		if (!Tool.requireMail(email, true)) {
			Tool.makeText(RegisterActivity.this, "请正确输入电子邮件.");
		} else if (uname.trim().equals("") || uname.length() < 3) {
			Tool.makeText(RegisterActivity.this, "昵称至少需3个字符.");
		} else if (!Tool.requirePassword(pwd)) {
			Tool.makeText(RegisterActivity.this, "密码至少需3个字符.");
		} else if (!Tool.requireConfirm(pwd, repeatps)) {
			Tool.makeText(RegisterActivity.this, "密码两次不一致.");
		} else {
			PageTask task = new PageTask();
			// Arguments must stay in this order: doInBackground reads url, nickname, e-mail and
			// password from params[0] to params[3].
			task.execute(url, uname, email, pwd);
		}
	}

	class PageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String s = null;
			try {
				HttpPost request = new HttpPost(url);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				// Builds {"member":{"uname":…,"email":…,"pwd":…}}, URL-encoding each value before
				// it is placed in the JSON.
				JSONStringer m = new JSONStringer().object().key("member").object().key("uname").value(URLEncoder.encode(params[1]))
						.key("email").value(URLEncoder.encode(params[2])).key("pwd").value(URLEncoder.encode(params[3])).endObject().endObject();
				request.setEntity(new StringEntity(m.toString()));
				// Any network or HTTP failure is caught and returns null, which onPostExecute
				// fails to parse and reports as a registration failure.
				s = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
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
				JSONObject jsonObject = new JSONObject(result);
				// The result is URL-decoded before comparison: "-2" and "-3" are the duplicate
				// e-mail and duplicate nickname codes, and any positive number is the new member
				// id. Anything else, including text that parseInt rejects, shows the failure
				// message.
				String RegisterResult = URLDecoder.decode(jsonObject.getString("RegisterResult"),"utf-8");
				if (RegisterResult.equals("-2")) {
					Tool.makeText(RegisterActivity.this, "亲，电子邮件已存在.");
				} else if (RegisterResult.equals("-3")) {
					Tool.makeText(RegisterActivity.this, "亲，昵称已存在.");
				} else if (Integer.parseInt(RegisterResult) > 0) {
					// The new id is written to both SharedPreferences and Dal so later screens,
					// such as the message list that reads memberId from Dal, see this member; e.g.
					// a result of "57" stores memberId 57 with an empty avatar.
					SharedPreferences settings = getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("memberId", Integer.parseInt(RegisterResult));
					editor.putString("email", et_email.getText().toString());
					editor.putString("uname", et_un.getText().toString());
					editor.commit();
					Dal dal = new Dal(getBaseContext());
					Member m = new Member();
					m.memberId = Integer.parseInt(RegisterResult);
					m.email = et_email.getText().toString();
					m.uname = et_un.getText().toString();
					m.avatar = "";
					dal.updateCurrentMember(m);
					Tool.forwardTarget(RegisterActivity.this, MemberInfoActivity.class);
				} else {
					Tool.makeText(RegisterActivity.this, "注册失败.");
				}

			} catch (Exception e) {
				e.printStackTrace();
				Tool.makeText(RegisterActivity.this, "注册失败.");
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
}
