/*
 * Lists the MP3 files in the app's music folder and plays them with one MediaPlayer. Tracks change
 * by tapping a row, by the previous and next buttons, or when a track ends. Each change goes
 * through start, which reloads the player, sets up the seek bar and queues the activity's own run
 * loop on a single-thread executor. That loop feeds the position to the seek bar and, through a
 * Handler, to the elapsed-time label. A phone listener stops playback when a call rings and
 * resumes it from the saved position once the line is idle.
 */
package yun.bao.music;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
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
import yun.bao.TrainingActivity;
import yun.bao.tool.XListView;

public class LocalMusicListActivity extends Activity implements XListView.IXListViewListener,MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener, Runnable {
	private XListView mListView;
	protected static final String TAG = "MusicListActivity";
	SimpleAdapter simpleAdapter;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private ImageButton btnPlay;
	private SeekBar seekBar;
	private TextView tvLocalMusicTitle;// 当前播放音乐
	private TextView tvMusicTotalTime;// 歌曲总时间
	private TextView tvCurrTime;// 歌曲当前时间
	private MediaPlayer mp;
	private PhoneStateListener phoneListener;

	/**
	 * Index into list of the current track; start checks it against the list size before use.
	 */
	private int currIndex = 0;// 用于保存当前播放歌曲的索引

	/**
	 * Shared between the UI thread and the executor thread: run sets it true on entry, and
	 * onDestroy or the end of a track clears it to stop the loop.
	 */
	private boolean flag = true;// 进度更新线程的运行标志

	/**
	 * START means paused and PAUSE means playing: start() sets PAUSE, and play() uses the value to
	 * decide what the next button press does.
	 */
	private int currState = 0;// 记录当前播放状态
	/**
	 * 播放状态
	 */
	private static final int IDLE = 0, PAUSE = 1, START = 2;

	/**
	 * With one thread, a run queued by a later start waits until the earlier loop has exited.
	 */
	ExecutorService es = Executors.newSingleThreadExecutor();// 用于执行播放进度更新线程
	private static final int CURR_TIME_VALUE = 1;// 专门用于音乐播放进度的标识
	/**
	 * Milliseconds saved when a call rings; 0 means there is nothing to resume.
	 */
	private int playPosition;// 用于作为在电话结束之后记住其结束的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes the other music list screen if it is still open, so only one list screen is
		// alive.
		if(MusicListActivity.MusicListInstance!=null)
		{
			MusicListActivity.MusicListInstance.finish();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置页面无标题
		setContentView(R.layout.local_music_list);
		Tool.setHeaderTitle(this, "本地音乐");

		FileUtils fileUtils = new FileUtils();
		// A missing folder and a folder with no MP3 files both lead back to the training screen,
		// and the list and player are never built.
		if (!fileUtils.isExist(Tool.MUSIC_PATH)) {
			Toast.makeText(this, "本地还没有音乐.", Toast.LENGTH_SHORT).show();
			Tool.forwardTarget(this, TrainingActivity.class);
		} else if (fileUtils.getMp3FilesCount(Tool.MUSIC_PATH) == 0) {
			Toast.makeText(this, "本地还没有音乐.", Toast.LENGTH_SHORT).show();
			Tool.forwardTarget(this, TrainingActivity.class);
		} else {
			// Each map holds the file name under the key "Url"; the adapter shows it, and start
			// turns it into a path.
			list = fileUtils.getMp3Files(Tool.MUSIC_PATH + "/");
			mListView = (XListView) findViewById(R.id.xMusicListView);
			mListView.setPullLoadEnable(true);
			simpleAdapter = new SimpleAdapter(this, list, R.layout.music_list_item, new String[] { "Url" },
					new int[] { R.id.music_title });
			mListView.setAdapter(simpleAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row id is used as the index into list.
					currIndex = (int) id;
					start(0);
				}
			});
			mListView.setXListViewListener(this);

			mp = new MediaPlayer();
			mp.setOnCompletionListener(this);// 设置歌曲播放完毕的监听器
			mp.setOnErrorListener(this);// 设置歌曲播放发生错误的监听器

			btnPlay = (ImageButton) findViewById(R.id.btnLocalMusicPlay);
			seekBar = (SeekBar) findViewById(R.id.skbLocalProgress);
			seekBar.setOnSeekBarChangeListener(this);

			tvLocalMusicTitle = (TextView) findViewById(R.id.tvLocalMusicTitle);
			// Shows the first title before anything plays; the count check above ensures
			// list.get(0) exists.
			tvLocalMusicTitle.setText(list.get(0).get("Url"));
			tvMusicTotalTime = (TextView) findViewById(R.id.tvMusicTotalTime);
			tvCurrTime = (TextView) findViewById(R.id.tvCurrTime);
			mListView.setFooterViewNoMore();
			// 获得系统的电话服务
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// 将手机状态改变的监听器加在电话服务上
			phoneListener = new MyPhoneListener();
			// Unregistered in onDestroy with LISTEN_NONE.
			tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	public void music_back_click(View v)
	{
		this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Opens the training screen, then lets the default back handling finish this activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			Tool.forwardTarget(this, TrainingActivity.class);
		}
		return super.onKeyDown(keyCode, event);
	}
	public void back_click(View v)
	{
		Tool.forwardTarget(this, TrainingActivity.class);
	}
	/**
	 * 实现电话状态监听
	 * 
	 */
	private final class MyPhoneListener extends PhoneStateListener { // 移动电话状态 监听器

		// 当电话呼叫状态改变时 ，系统自动执行的方法
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing stops playback and idle resumes it; other call states are ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 当电话呼叫状态属于响铃时
				callIsComing();
				break;
			case TelephonyManager.CALL_STATE_IDLE: // 当电话呼叫状态属于空闲时
				callIsDown();
			default:
				break;
			}
		}
	}

	public void callIsComing() {
		// Only a playing track is remembered, so a paused track is not restarted after the call.
		if (mp.isPlaying()) {
			playPosition = mp.getCurrentPosition();// 获得当前播放位置，在来电话沾
			mp.stop();
			currState = IDLE;
		}
	}

	public void callIsDown() {
		// For example, a call at 83000 ms gives start(83000), which seeks back to that point; the
		// value is then cleared so later idle events do not restart it.
		if (playPosition > 0) {
			start(playPosition);
			playPosition = 0;
		}
	}

	private void play() {
		// For example, while playing (PAUSE) a press pauses the player and moves to START; the
		// next press resumes it and returns to PAUSE.
		switch (currState) {
		case IDLE:
			start(0);// 开始进行播放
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
		default:
			break;
		}
	}

	private void previous() {
		// At index 0 nothing changes and only a toast is shown.
		if (currIndex - 1 >= 0) {
			currIndex -= 1;
			start(0);// 开始进行播放
		} else {
			Toast.makeText(this, "当前已经是第一首歌曲了", Toast.LENGTH_SHORT).show();
		}
	}

	private void next() {
		// At the last index nothing changes, so when the last track completes, playback stops.
		if (currIndex + 1 < list.size()) {
			currIndex += 1;
			start(0);// 开始进行播放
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

	private void start(int playPosition) {
		if (list.size() > 0 && currIndex < list.size()) {
			String mp3Name = list.get(currIndex).get("Url");
			// Returns the player to its idle state, which setDataSource requires when another
			// track was loaded.
			mp.reset();
			try {
				FileUtils fileUtls=new FileUtils();
				mp.setDataSource(fileUtls.getMp3Path(mp3Name));
				// prepare is synchronous, so getDuration is valid when initSeekBar reads it.
				mp.prepare();// 开始播放之前的准备
				mp.start();
				if (playPosition > 0) {
					mp.seekTo(playPosition);// 从来电中断处继续播放
				}
				// 播放之前的准备就绪后的监听
				mp.setOnPreparedListener(new MyPreparedListener(playPosition));
				// 初始化SeekBar
				initSeekBar();
				es.execute(this);// 在线程池中开始调用 当前类的run方法
				// 设置音乐播放信息
				tvLocalMusicTitle.setText(list.get(currIndex).get("Url"));
				btnPlay.setImageResource(R.drawable.play_btn_press);
				currState = PAUSE;// 当前状态改为播放
			} catch (IOException e) {
				// Leaving the state IDLE makes the next play press try start(0) again.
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

	/**
	 * 播放发生错误时，调用该方法
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		// Returning false makes MediaPlayer also call onCompletion, so after an error the player
		// moves on to the next track.
		return false;
	}

	/* 播放结束时调用该方法 */
	public void onCompletion(MediaPlayer mp) {
		if (list.size() > 0) {
			next();// 直接调用该方法，变化播放索引，开始播放
		} else {
			Toast.makeText(this, "播放列表为空", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 准备播放的监听器
	 * 
	 */
	private final class MyPreparedListener implements MediaPlayer.OnPreparedListener {
		private int playPosition;

		public MyPreparedListener(int playPosition) {
			this.playPosition = playPosition;
		}
		// 一旦MP处于准备就绪状态，开始进行播放音乐
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			if (playPosition > 0) {
				mp.seekTo(playPosition);
			}
		}
	}

	/**
	 * 初始化SeekBar 当媒体播放器处于播放过程中时，此时SeekBar处于变化中
	 */
	private void initSeekBar() {
		// The maximum is the duration in milliseconds, so progress values and seekTo use the same
		// unit.
		seekBar.setMax(mp.getDuration());
		seekBar.setProgress(0);
		tvMusicTotalTime.setText(Tool.toTime(mp.getDuration()));
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			mp.stop();
			// The run loop sees this at its next check and exits.
			flag = false;// 线程标志位改变为false，当线程执行完之后，其就不会在播放过程中作出变化
			mp.release();// 释放媒体播放器
		}
		// No new loops are accepted, and a loop that is already running ends through flag.
		es.shutdown();
		super.onDestroy();
	}

	public void onStartTrackingTouch(SeekBar arg0) {
	}

	public void onStopTrackingTouch(SeekBar arg0) {
	}

	/**
	 * 发生滚动条位置变化时，联动调整Media 下一次播放位置
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// run's own setProgress calls also reach this callback; without this check the player
		// would be seeked to its own position every 500 ms.
		if (fromUser) {// 如果其是由实际用户操作所致才进行联动控制
			mp.seekTo(progress);
		}
	}

	/*
	 * 使用线程控制MediaPlayer的播放进度 当等于播放最大位置时，停止变化
	 */
	public void run() {
		flag = true;
		while (flag) {
			// 循环调用线程
			try {
				// The loop stops once the position reaches the duration, or on any exception, for
				// example after the player has been released.
				if (mp.getCurrentPosition() < seekBar.getMax()) {
					seekBar.setProgress(mp.getCurrentPosition());

					// The Handler is created on the UI thread, so the time label is updated there,
					// about twice a second.
					Message msg = hander.obtainMessage(CURR_TIME_VALUE, Tool.toTime(mp.getCurrentPosition()));

					hander.sendMessage(msg);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				} else {
					flag = false;// 当音乐播放完毕，结束线程
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
		}
	}

	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CURR_TIME_VALUE:
				tvCurrTime.setText(msg.obj.toString());
				break;

			}
		}
	};
	@Override
	public void onRefresh()
	{
		
	}
	@Override
	public void onLoadMore()
	{
		// The whole list is loaded in onCreate, so a pull to load more only shows the no-more
		// footer.
		mListView.setFooterViewNoMore();// 没有更多可加载
	}
}
