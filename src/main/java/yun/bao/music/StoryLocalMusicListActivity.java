/*
 * Lists the MP3 files found in the app's music folder and plays them with a single MediaPlayer,
 * with play/pause, previous, next and a draggable progress bar. Tapping a row or a button changes
 * currIndex and calls start, which loads that file and queues run on a one-thread executor to push
 * position updates. The time text reaches the UI thread through a Handler message. currState
 * records what the play button will do next. A phone-state listener stops playback when a call
 * rings and resumes from the saved offset when the line goes idle, and onDestroy unregisters it
 * and ends the progress loop before releasing the player.
 */
package yun.bao.music;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.FileUtils;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.XListView;
import yun.bao.tool.XListView.IXListViewListener;

public class StoryLocalMusicListActivity extends Activity implements
		IXListViewListener, OnCompletionListener, OnErrorListener,
		OnSeekBarChangeListener, Runnable {
	protected static final String TAG = "MusicListActivity";
	private XListView mListView;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter simpleAdapter;
	private MediaPlayer mp;
	private PhoneStateListener phoneListener;
	/**
	 * Offset in milliseconds saved when a call rings; zero means there is nothing to resume.
	 */
	private int playPosition;
	private ImageButton btnPlay;
	private SeekBar seekBar;
	private TextView tvMusicTotalTime, tvCurrTime;
	private int currIndex = 0;
	private final static int CURR_TIME_VALUE = 1;
	private TextView tvLocalMusicTitle;
	/**
	 * Keeps the loop in run going; it is cleared when the track reaches the seek bar's end, on any
	 * exception in the loop, or in onDestroy.
	 */
	private boolean flag = true;

	/**
	 * Names the action the next play-button press performs, not the current state: PAUSE is set
	 * while a track plays, START while it is paused, and IDLE when nothing is loaded.
	 */
	private int currState = StoryLocalMusicListActivity.IDLE;
	private static final int IDLE = 0;
	private static final int PAUSE = 1;
	private static final int START = 2;
	/**
	 * One worker thread, so progress loops queued by start run one after another, never side by
	 * side.
	 */
	ExecutorService es = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MusicListActivity.MusicListInstance != null)
			MusicListActivity.MusicListInstance.finish();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.story_local_music_list);
		Tool.setHeaderTitle(this, "本地音乐");

		FileUtils fileUtils = new FileUtils();
		// With no music folder or no MP3 in it, the activity forwards to the training screen and
		// never creates the player, leaving mp null, which onDestroy checks for.
		if (!fileUtils.isExist(Tool.MUSIC_PATH)) {
			Toast.makeText(this, "本地还没有音乐.", Toast.LENGTH_SHORT).show();
			Tool.forwardTarget(this, StoryTrainingActivity.class);
		} else {
			if (fileUtils.getMp3FilesCount(Tool.MUSIC_PATH) == 0) {
				Toast.makeText(this, "本地还没有音乐.", Toast.LENGTH_SHORT).show();
				Tool.forwardTarget(this, StoryTrainingActivity.class);
			} else {
				// Each map holds a file name under "Url", which start turns into a full path with
				// getMp3Path.
				list = fileUtils.getMp3Files(Tool.MUSIC_PATH + "/");
				mListView = (XListView) findViewById(R.id.xMusicListView);
				mListView.setPullLoadEnable(true);
				simpleAdapter = new SimpleAdapter(this, list,
						R.layout.music_list_item, new String[] { "Url" },
						new int[] { R.id.music_title });
				mListView.setAdapter(simpleAdapter);
				mListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// SimpleAdapter reports each item's index in list as its id, so id selects
						// the track to play.
						currIndex = (int) id;
						start(0);
					}
				});
				mListView.setXListViewListener(this);

				mp = new MediaPlayer();
				mp.setOnCompletionListener(this);
				mp.setOnErrorListener(this);

				btnPlay = (ImageButton) findViewById(R.id.btnLocalMusicPlay);
				seekBar = (SeekBar) findViewById(R.id.skbLocalProgress);
				seekBar.setOnSeekBarChangeListener(this);
				tvLocalMusicTitle = (TextView) findViewById(R.id.tvLocalMusicTitle);
				// Shows the first file's name before anything plays, matching the initial
				// currIndex of 0.
				tvLocalMusicTitle.setText(list.get(0).get("Url"));
				tvMusicTotalTime = (TextView) findViewById(R.id.tvMusicTotalTime);
				tvCurrTime = (TextView) findViewById(R.id.tvCurrTime);
				mListView.setFooterViewNoMore();
				TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				phoneListener = new MyPhoneListener();
				telephonyMgr.listen(phoneListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			}
		}

	}

	/**
	 * 这里是返回按钮的支持 {<code>public void back_click(View v)</code> }
	 * 
	 * @param v
	 */
	public void back_click(View v) {
		this.finish();
	}

	// 来电时调用
	public void callIsComing() {
		if (mp.isPlaying()) {
			// Saves the offset before stop so callIsDown can resume there; IDLE makes a play press
			// in the meantime reload the track.
			playPosition = mp.getCurrentPosition();
			mp.stop();
			currState = IDLE;
		}
	}

	// 来电挂掉时调用
	public void callIsDown() {
		// A zero offset means no ringing call interrupted playback, so reaching the idle call
		// state in any other way plays nothing.
		if (playPosition > 0) {
			start(playPosition);
			playPosition = 0;
		}
	}

	/**
	 * Starts the player once it is prepared, then seeks to the given offset when it is above zero.
	 */
	private final class MyPreparedListener implements OnPreparedListener {
		private int playPosition = 0;

		public MyPreparedListener(int playPosition) {
			this.playPosition = playPosition;
		}

		public void onPrepared(MediaPlayer mp) {
			mp.start();
			if (playPosition > 0) {
				mp.seekTo(playPosition);
			}
		}
	}

	private final class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Only the ringing state pauses; off-hook falls through to default.
			case TelephonyManager.CALL_STATE_RINGING:
				callIsComing();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				callIsDown();
				break;
			default:
				break;
			}
		}
	}

	private void play() {

		// Example: after start sets PAUSE, the first press pauses and sets START, and the second
		// press resumes and sets PAUSE again.
		switch (currState) {
		case IDLE:
			start(0);
			break;
		case PAUSE:
			mp.pause();
			btnPlay.setImageResource(R.drawable.stop_btn_press);
			currState = START;
			break;
		case START:
			mp.start();
			btnPlay.setImageResource(R.drawable.play_btn_press);
			currState = PAUSE;
			break;
		}
	}

	private void previous() {
		if ((currIndex - 1) >= 0) {
			currIndex--;
			start(0);
		} else {

			Toast.makeText(this, "当前已经是第一首歌曲了", Toast.LENGTH_SHORT).show();
		}
	}

	private void next() {
		// On the last track this only shows a toast, so onCompletion stops at the end of the list
		// instead of wrapping around.
		if ((currIndex + 1) < list.size()) {
			currIndex++;
			start(0);
		} else {
			Toast.makeText(this, "当前已经是最后一首歌曲了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Resets the player and plays the item at currIndex from the beginning. Every track change,
	 * resume after a call, and first play goes through here. An IOException leaves the title
	 * unchanged and currState IDLE.
	 */
	private void start(int playPosition) {
		if (list.size() > 0 && currIndex < list.size()) {
			String mp3Name = list.get(currIndex).get("Url");
			// Returns the player to its idle state so a new data source can be set, whichever
			// track was loaded before.
			mp.reset();
			try {
				FileUtils fileUtls = new FileUtils();
				mp.setDataSource(fileUtls.getMp3Path(mp3Name));
				// prepare blocks until the file is ready, so getDuration in initSeekBar is valid
				// right afterwards.
				mp.prepare();
				mp.start();
				mp.setOnPreparedListener(new MyPreparedListener(playPosition));
				initSeekBar();
				es.execute(this);
				tvLocalMusicTitle.setText(list.get(currIndex).get("Url"));
				btnPlay.setImageResource(R.drawable.play_btn_press);
				currState = PAUSE;
			} catch (IOException e) {
				// A file that fails to load leaves the player reset, and IDLE makes the next play
				// press try start again.
				currState = IDLE;
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "播放列表为空", Toast.LENGTH_SHORT).show();

		}
	}

	public void play(View v) {
		play();
	}

	public void previous(View v) {
		previous();
	}

	public void next(View v) {
		next();
	}

	public void onCompletion(MediaPlayer mp) {

		if (list.size() > 0) {
			next();
		} else {
			Toast.makeText(this, "播放列表为空", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		// Returning false makes MediaPlayer call onCompletion, which moves on to the next track.
		return false;
	}

	private void initSeekBar() {

		// Duration is in milliseconds, so seek bar progress and player positions share one scale.
		seekBar.setMax(mp.getDuration());
		seekBar.setProgress(0);
		tvMusicTotalTime.setText(Tool.toTime(mp.getDuration()));
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			mp.stop();
			// flag is cleared before release so the loop in run stops polling the player.
			this.flag = false;
			mp.release();
		}
		es.shutdown();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// All files are loaded at once, so there is never more to load.
		mListView.setFooterViewNoMore();

	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch tvCurrTime, which the
	 * worker thread does not do itself.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CURR_TIME_VALUE:
				tvCurrTime.setText(msg.obj.toString());
				break;
			}
		}

	};

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	// Updates the seek bar and current time every 500 ms until the track ends
	@Override
	public void run() {
		this.flag = true;
		while (this.flag) {
			try {
				// Stops once the position reaches the duration; for a 180000 ms track the loop
				// ends when getCurrentPosition returns 180000.
				if (mp.getCurrentPosition() < seekBar.getMax()) {
					seekBar.setProgress(mp.getCurrentPosition());
					Message msg = hander.obtainMessage(CURR_TIME_VALUE,
							Tool.toTime(mp.getCurrentPosition()));
					hander.sendMessage(msg);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					this.flag = false;
				}
			} catch (Exception e) {
				this.flag = false;
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by run arrives with fromUser false, so only a drag seeks and the loop's own
		// updates never feed back into the player.
		if (fromUser) {
			mp.seekTo(progress);
		}
	}
}
