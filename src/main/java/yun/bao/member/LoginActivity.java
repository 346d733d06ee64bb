package yun.bao.member;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.net.URLEncoder;

import model.Dal;
import model.Member;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

import yun.bao.R;
import yun.bao.Tool;

/** Sign-in by e-mail or nickname; on success the member is stored and the calling screen goes on. */
public class LoginActivity extends Activity {
	private EditText et_username;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = et_username.getText().toString().trim();
				String pwd = et_password.getText().toString();
				if (username.equals("") || pwd.equals("")) {
					Tool.makeText(LoginActivity.this, "请输入账号和密码.");
				} else {
					// The username and password travel as params 1 and 2, after the address.
					new PageTask().execute(Tool.API_DOMAIN + "/Member.svc/Login", username, pwd);
				}
			}
		});
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// forwardTarget closes this screen, so finishing registration does not come back
				// here.
				Tool.forwardTarget(LoginActivity.this, RegisterActivity.class);
			}
		});
	}

	class PageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The account and password go in the request body, not in the address.
			try {
				HttpPost request = new HttpPost(params[0]);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				// Both values are URL-encoded inside the JSON body.
				JSONStringer m = new JSONStringer().object().key("member").object().key("uname").value(URLEncoder.encode(params[1]))
						.key("pwd").value(URLEncoder.encode(params[2])).endObject().endObject();
				request.setEntity(new StringEntity(m.toString()));
				return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// With null, the parse in onPostExecute throws and is reported as a failed login.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result).getJSONObject("LoginResult");
				// A memberId of 0 or less means the account or password was refused.
				if (json.getInt("memberId") <= 0) {
					Tool.makeText(LoginActivity.this, "账号或密码错误.");
					return;
				}
				Member m = new Member();
				m.memberId = json.getInt("memberId");
				m.email = json.getString("email");
				m.uname = json.getString("uname");
				m.avatar = json.getString("avatar");
				// The stored password is the typed one, not the URL-encoded one.
				m.pwd = et_password.getText().toString();
				new Dal(getBaseContext()).updateCurrentMember(m);
				Tool.makeText(LoginActivity.this, "登录成功.");
				// Finishing returns to the screen that opened the login.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Tool.makeText(LoginActivity.this, "登录失败.");
			}
		}
	}
}
