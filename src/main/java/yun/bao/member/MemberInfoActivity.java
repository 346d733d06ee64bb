package yun.bao.member;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import model.Dal;
import model.Member;

import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;
import yun.bao.tool.ImageLoader;

/**
 * A member's page: another member's (extra "member", layout member_info) with a private message to
 * them, or the signed-in member's own (layout me) with favourites, messages and replies and their
 * unread counts. A signed-out member is sent to sign in.
 */
public class MemberInfoActivity extends Activity {
	Member member;
	boolean isMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dal dal = new Dal(getBaseContext());
		if (dal.getMemberId() <= 0) {
			Tool.makeText(this, "亲，需要登录哦。");
			Tool.forwardTarget(this, LoginActivity.class);
			return;
		}
		member = (Member) getIntent().getSerializableExtra("member");
		isMe = member == null || member.getMemberId() == dal.getMemberId();
		if (isMe) {
			member = dal.geCurrentMember();
			setContentView(R.layout.me);
			Tool.setHeaderTitle(this, "我的");
			open(R.id.tv_collect, CollectActivity.class);
			open(R.id.tv_msg, MessageMainActivity.class);
			open(R.id.tv_reply, ReplyActivity.class);
		} else {
			setContentView(R.layout.member_info);
			Tool.setHeaderTitle(this, member.getUname());
			findViewById(R.id.tv_send_msg).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(MemberInfoActivity.this, MessageListActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("toMember", member);
					i.putExtras(mBundle);
					startActivity(i);
				}
			});
		}
		((TextView) findViewById(R.id.tv_username)).setText(member.getUname());
		new ImageLoader(getApplicationContext()).DisplayImage(member.getAvatar(), (ImageView) findViewById(R.id.iv_head),
				R.drawable.default_user_head, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isMe) {
			new PageTask().execute(Tool.API_DOMAIN + "/v1_1/Community.svc/GetNewCount/" + member.getMemberId());
		}
	}

	private void open(int id, final Class<?> target) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tool.forwardTargetNoFinish(MemberInfoActivity.this, target);
			}
		});
	}

	public void back_click(View v) {
		finish();
	}

	class PageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return ApiAndroidClient.communityGetRequest(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result).getJSONObject("GetNewCountResult");
				((TextView) findViewById(R.id.tvNewMsg)).setText(json.getInt("msg") > 0 ? json.getInt("msg") + "" : "");
				((TextView) findViewById(R.id.tvNewReply)).setText(json.getInt("reply") > 0 ? json.getInt("reply") + "" : "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
