package yun.bao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import model.Dal;

import org.json.JSONObject;

import yun.bao.community.ApiAndroidClient;
import yun.bao.food.FoodMainActivity;
import yun.bao.music.StoryTrainingActivity;

/** Shared helpers of the app's screens. */
public class Tool {
	/** The app's server; the one setting "yunbao.server" points it at this machine. */
	public static String API_DOMAIN = System.getProperty("yunbao.server", "http://127.0.0.1:8080");
	/**
	 * Pictures and MP3s come from the same server as the API.
	 */
	public static String IMG_DOMAIN = API_DOMAIN;
	public static String MP3_DOMAIN = API_DOMAIN;
	/** Folder under external storage that holds downloaded music and stories. */
	public static final String MUSIC_PATH = "yunbao_music";
	/** Local copy of the community circles. */
	public static final String COMMUNITY_DATA = "community.db";

	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void dialog(Context context, String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** Asks whether to leave, and leaves on yes. */
	public static void exitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void setHeaderTitle(Activity activity, String title) {
		((TextView) activity.findViewById(R.id.tv_header_title)).setText(title);
	}

	public static void forwardTarget(Activity activity, Class<?> target) {
		forwardTargetNoFinish(activity, target);
		activity.finish();
	}

	public static void forwardTargetNoFinish(Activity activity, Class<?> target) {
		activity.startActivity(new Intent(activity, target));
	}

	/** Milliseconds as mm:ss. */
	public static String toTime(int millis) {
		int seconds = millis / 1000;
		// 125000 ms gives 02:05. Minutes go past 99 without wrapping.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Keeps the text and the emoticon pictures of Html.toHtml's output, drops the other tags. */
	public static String FilterHtml(String html) {
		// Keeps only tags starting with the word img. "<imgx>" is dropped because \b needs the
		// word to end after img.
		return html.replaceAll("<(?!img\\b)[^>]*>", "").trim();
	}

	public static boolean requireMail(String mail, boolean required) {
		if (mail == null || mail.length() == 0) {
			// An empty or null address passes only when it is not required.
			return !required;
		}
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", mail);
	}

	public static boolean requirePassword(String password) {
		// At least three characters, and null fails.
		return password != null && password.length() >= 3;
	}

	public static boolean requireConfirm(String password, String confirm) {
		// A null password never matches, even a null confirm.
		return password != null && password.equals(confirm);
	}

	/** Asks the server (Member.svc/CheckVersion) whether a version newer than this one exists, and says so. */
	public static void checkVersion(final Activity activity) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				return ApiAndroidClient.communityGetRequest(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject answer = new JSONObject(result).getJSONObject("CheckVersionResult");
					dialog(activity, answer.getInt("hasNew") == 1 ? "发现新版本 " + answer.getString("version") + ",请到应用市场更新."
							: "已经是最新版本.", "检查更新");
				} catch (Exception e) {
					makeText(activity, "检查更新失败.");
				}
			}
		}.execute(API_DOMAIN + "/Member.svc/CheckVersion/" + versionName(activity));
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// When the version cannot be read, the check runs as for version "0".
			return "0";
		}
	}

	/** Joins the bottom menu (layout bottom_menu) of a tab screen; index is that tab, 1 to 5. */
	public static void BottomMenuBind(final Activity activity, int index) {
		int[] ids = { R.id.bottom_menu_1, R.id.bottom_menu_2, R.id.bottom_menu_3, R.id.bottom_menu_4, R.id.bottom_menu_5 };
		for (int i = 0; i < ids.length; i++) {
			View item = activity.findViewById(ids[i]);
			if (i + 1 == index) {
				// The current tab is highlighted and gets no listener, so tapping it does nothing.
				item.setBackgroundResource(R.color.bottomSelectBtnBg);
				continue;
			}
			// i keeps changing, so each listener keeps its own tab number.
			final int tab = i + 1;
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Class<?> target = tabScreen(activity, tab);
					if (target != null) {
						// forwardTarget finishes this screen, so tab screens do not pile up.
						forwardTarget(activity, target);
					}
				}
			});
		}
	}

	private static Class<?> tabScreen(Activity activity, int tab) {
		switch (tab) {
		case 1:
			return MainActivity.class;
		case 2:
			// A member status of 1 opens the food screen, and any other value opens the stories.
			return new Dal(activity).getMemberStatus() == 1 ? FoodMainActivity.class : StoryTrainingActivity.class;
		case 3:
			return yun.bao.record.RecordActivity.class;
		case 4:
			return yun.bao.community.CommunityMainActivity.class;
		case 5:
			return MoreActivity.class;
		}
		// Unknown tab numbers give null, which the click ignores.
		return null;
	}
}
