package yun.bao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import utils.FileUtils;

import yun.bao.music.LocalMusicListActivity;
import yun.bao.music.MusicListActivity;

/**
 * Prenatal music menu: button i (1..25) of layoutMusicButton opens that category of
 * MusicListActivity; btnMusic0 opens the downloaded songs.
 */
public class TrainingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.training);

		FileUtils fileUtils = new FileUtils();
		// Counts 0 when the music folder does not exist yet.
		int count = fileUtils.isExist(Tool.MUSIC_PATH) ? fileUtils.getMp3FilesCount(Tool.MUSIC_PATH) : 0;
		((Button) findViewById(R.id.btnMusic0)).setText("本地音乐" + count + "首");

		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutMusicButton);
		// Child 0 is left out, so each button's category number equals its child index, starting
		// at 1.
		for (int i = 1; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TrainingActivity.this, MusicListActivity.class);
					// The tag holds the Integer set above, and it is sent as the extra "t".
					intent.putExtra("t", (Integer) v.getTag());
					startActivity(intent);
				}
			});
		}
		Tool.BottomMenuBind(this, 2);
	}

	// 本地音乐
	public void music_Click_0(View v) {
		Tool.forwardTargetNoFinish(this, LocalMusicListActivity.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// These keys ask before leaving instead of closing at once.
			Tool.exitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
