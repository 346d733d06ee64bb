package utils;

import android.app.Activity;
import android.os.AsyncTask;

import model.Dal;

import org.json.JSONObject;

import yun.bao.RechargeActivity;
import yun.bao.Tool;

/** Points gate of the circles that cost points to post in. */
public class ScoreManager {
	private Activity activity;

	public ScoreManager(Activity activity) {
		this.activity = activity;
	}

	/** Reads the member's score; when it is below score, says so and opens the top-up screen in place of the caller. */
	public void checkScord(final int score) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new HttpDownloader().download(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// A score equal to the one needed passes. A failed request gives null, which
					// throws here and is only logged, so nothing is shown.
					if (new JSONObject(result).getInt("GetScoreByIdResult") < score) {
						Tool.makeText(activity, "亲,发表需要" + score + "积分,请先充值.");
						Tool.forwardTarget(activity, RechargeActivity.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(Tool.API_DOMAIN + "/Member.svc/GetScoreById/" + new Dal(activity).getMemberId());
	}
}
