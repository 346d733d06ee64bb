/*
 * Lists story audio titles of one category, read page by page from a local SQLite database, and
 * streams the chosen title from the server with a MediaPlayer. Item clicks, buttons, call states
 * and track completion each set playStatus to a command code (0 play selected, 1 toggle, 2
 * previous, 3 next, 4 call ringing, 5 call ended, 6 release) and call sendHander, which queues it
 * to MpHandler on a background HandlerThread. MpHandler drives the player and starts a progress
 * loop on a single-thread executor. That loop moves the seek bar and posts time text to a handler
 * that refreshes the title, times and play button. The list field, pos, currState and flag are
 * shared across these threads.
 */
package yun.bao.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.norneria.android.ecom.EcManager;
import net.youmi.android.spot.SpotManager;

import utils.FileUtils;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.music.service.DownloadService;
import yun.bao.tool.StoryMusicDBHelper;
import yun.bao.tool.XListView;

public class StoryMusicListActivity extends Activity implements XListView.IXListViewListener,MediaPlayer.OnCompletionListener{
	/**
	 * Rows per page; the query's LIMIT, the offset multiplier and the divisor in getPageNum.
	 */
	static final int PageSize = 20;
	public static StoryMusicListActivity MusicListInstance = null;
	protected static final String TAG = "MusicListActivity";
	private XListView mListView;
	private Handler mHandler;
	private MpHandler mpHandler;
	private PhoneStateListener phoneListener;
	public ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter simpleAdapter;
	/**
	 * Index into list of the current track; set from the clicked item id and moved by the previous
	 * and next commands.
	 */
	public  int pos = 0;
	/**
	 * Zero-based index of the page findAllData reads next; it is incremented after each query, so
	 * after the first load it is 1.
	 */
	int PageID = 0;
	/**
	 * Page count from getPageNum, compared with PageID in onLoadMore to stop loading.
	 */
	int pageNum = 0;
	/**
	 * One-based category from the "t" extra; it filters the SQL queries, picks the header from
	 * categoryArray[category - 1] and is a folder in the stream and download paths.
	 */
	int category = 0;
	StoryMusicDBHelper helper = new StoryMusicDBHelper(this);
	/**
	 * Command code passed to sendHander as msg.arg1; the codes are handled in
	 * MpHandler.handleMessage.
	 */
	int playStatus = 0;
	/**
	 * Only one worker thread, so a progress loop queued by a later start() begins only after the
	 * running loop exits.
	 */
	ExecutorService es = Executors.newSingleThreadExecutor();
	 public MediaPlayer mp;
	 public Player player;
	 /**
	  * Keeps the progress loop running; it is cleared when the position reaches the end, on an
	  * error in the loop, or on release.
	  */
	 private boolean flag = true;// 播放标识
	 private int playPosition;//暂停播放的位置
	 private static final int IDLE = 0;//空闲状态
	 private static final int PAUSE = 1;
	 private static final int START = 2;
	 /**
	  * PAUSE means a track is playing and a toggle pauses it, START means paused and a toggle
	  * resumes, IDLE means nothing loaded or stopped by a call.
	  */
	 private int currState = IDLE;
	 private TextView tvMusicTitle,playTime,currTime;
	 private ImageButton btnMusicPlay,btnMusicPre,btnMusicNext;
	 private SeekBar skbProgress;//SeekBar进度条
	 /**
	  * The what value of progress messages whose obj is the formatted current time.
	  */
	 private static final int CURR_TIME_VALUE = 100;
	 /**
	  * Track length in ms from the last initSeekBar, shown as the total time by the UI handler.
	  */
	 private int duration;
	 String categoryArray[] = new String[]{"现代幼儿童话故事109集","希腊神话传说19集","神话24集","儿童故事三十六计36集","儿童百科全书157集","52个童话故事52集"};
	 /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.story_music_list);
		MusicListInstance = this;
		mListView = (XListView) findViewById(R.id.xMusicListView);
		mListView.setPullLoadEnable(true);
		
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		category = bundle.getInt("t");//标签类型
		
		// Needs t from 1 to 6, since the header array is read at t - 1; t = 1 shows the first
		// entry.
		Tool.setHeaderTitle(this, categoryArray[category-1]);
		
		try {
			helper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pageNum = getPageNum();//获取总页数
		// Loads page 0 and leaves PageID at 1.
		list = findAllData();
		
		// Binds each row's "Url" value, the decoded title, to the music_title view; the adapter
		// keeps this list object, which later pages are appended to.
		simpleAdapter = new SimpleAdapter(this,list,R.layout.music_list_item,new String[] {"Url"},new int[] {R.id.music_title});
		mListView.setAdapter(simpleAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					tvMusicTitle.setText("正在缓冲...");
					// The adapter's row id is used directly as the index into list.
					pos = (int)id;
					playStatus = IDLE;//0为播放
					sendHander();
			}
		});
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		 StatService.onEvent(this, "story-list-" + category, "story-list", 1 );
		
		tvMusicTitle = (TextView) this.findViewById(R.id.tvMusicTitle);
		skbProgress=(SeekBar) this.findViewById(R.id.skbProgress);
		btnMusicPlay = (ImageButton)findViewById(R.id.btnMusicPlay);
		btnMusicPre = (ImageButton)findViewById(R.id.btnMusicPre);
		btnMusicNext = (ImageButton)findViewById(R.id.btnMusicNext);
		playTime = (TextView)this.findViewById(R.id.tvNetMusicTotalTime);//总播放时间
		currTime = (TextView)this.findViewById(R.id.tvNetCurrTime);
		
		//通过TelephonyManager获取系统服务
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		//调用TelephonyManager的listen方法监听通话状态改变
		phoneListener = new MyPhoneListener();
		telephonyManager.listen(phoneListener,  PhoneStateListener.LISTEN_CALL_STATE);
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnCompletionListener(this);
		
		// Shows the first title until a track is chosen.
		if(list.size()>0){
			tvMusicTitle.setText(list.get(0).get("Url"));
		}
		//显示插屏
		SpotManager.getInstance(this).showSpotAds(this);
		//悬浮广告
		EcManager.startFloatWindowService(this);
	}
	//返回
	public void back_click(View v){
		this.finish();
		EcManager.stopFloatWindowService(this);
	}
	
	private void sendHander(){
		// The release (code 6) needs no network.
		if(playStatus == 6 || Tool.hasInternet(StoryMusicListActivity.this)){
			// All commands run in order on one HandlerThread and MpHandler, made for the first
			// one; the release command ends the thread.
			if(mpHandler == null){
				HandlerThread handlerThread = new HandlerThread("mpHandlerThread");
				handlerThread.start();//启动线程
				// Constructing MpHandler here also creates its inner UI handler, bound to the
				// looper of the thread calling sendHander.
				mpHandler = new MpHandler(handlerThread.getLooper());
			}
			Message msg = new Message();
			msg.arg1 = playStatus;
			mpHandler.sendMessage(msg);
			System.out.println("hasInternet()--->");
		}else{
			Toast.makeText(StoryMusicListActivity.this, "亲,播放音乐需要连接网络.", Toast.LENGTH_SHORT).show();
		}		
	}
	
	  /**
	   * Reads one page of the category, so PageID 1 gives LIMIT 20 OFFSET 20. findByCursor appends
	   * the rows to the list field, and PageID then moves to the next page.
	   */
	  public ArrayList<HashMap<String, String>> findAllData(){  
	        String sql = "select MusicID,Url,Category from  Music  where Category='" + category + "' Limit " + String.valueOf(PageSize) + " Offset " + String.valueOf( (PageID) *PageSize);  
	        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);  
	        ArrayList<HashMap<String, String>> data = findByCursor(cursor);  
	        cursor.close();  
	        PageID++;  
	        return data;  
	    }
	  
	  /**
	   * Counts the category's rows, divides by PageSize and adds one: 109 rows give 109 / 20 + 1 =
	   * 6 pages, and 100 rows also give 6, the last page then being empty.
	   */
	  int getPageNum()  {  
          String sql = "select count(*) from Music where Category='" + category + "'";
          SQLiteDatabase sqlDB = helper.getReadableDatabase();
          Cursor rec = sqlDB.rawQuery(sql, null);
          rec.moveToLast();
          long recSize = rec.getLong(0);
          rec.close();
          sqlDB.close();
          return (int)(recSize / PageSize )+ 1;
      }
	  
	  /**
	   * Appends each row to the list field rather than a new list and returns that field. MusicID
	   * is stored as a string, and Url, read as a blob, is decoded as GBK text.
	   */
	  public ArrayList<HashMap<String, String>> findByCursor(Cursor cursor){  
	        if(cursor.moveToFirst()){  
	            do{  
	                int id = cursor.getInt(cursor.getColumnIndex("MusicID"));  
	                byte[] b = cursor.getBlob(cursor.getColumnIndex("Url"));
	                // Stays null if the GBK decode throws, and null is then stored as the title.
	                String name = null;
					try {
						name = new String(b, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	                HashMap<String, String> map = new HashMap<String, String>();  
	                map.put("MusicID", id + "");
	                map.put("Url", name);        
	                list.add(map);  
	            }while(cursor.moveToNext());  
	        }  
	        cursor.close();  
	        return list;  
	    }  
	  
	  /**
	   * 电话呼叫进入
	   * */
	  public void callIsComing(){
			// Code 4 saves the position and stops only if the player is playing at that moment.
			playStatus = 4;
			sendHander();
		}
		 
		 /**
		  * 电话结束呼叫
		  * */
		public void callIsDown(){
			// Code 5 resumes only when code 4 saved a position above 0, so an idle call state with
			// no interrupted track does nothing.
			playStatus = 5;
			sendHander();
		}
		
		//返回上一个activity
		public void music_back_click(View v){
			Tool.forwardTarget(this, StoryTrainingActivity.class);
		}
		
		/**
		 * Runs on the HandlerThread from sendHander and carries out commands one at a time in
		 * arrival order; as a Runnable it is also the progress loop that es runs.
		 */
		public class MpHandler extends Handler implements Runnable{
			
			public MpHandler(Looper looper) {
				super(looper);
			}
			
			/**
			 * Each message resets the title to list[pos] and the total time, sets the current time
			 * for CURR_TIME_VALUE messages, and picks the button image from currState.
			 */
			private Handler hander = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					 tvMusicTitle.setText(list.get(pos).get("Url"));
					 playTime.setText(Tool.toTime(duration));
					switch (msg.what) {
					case CURR_TIME_VALUE:
						currTime.setText(msg.obj.toString());
						break;
						 }
					
					if(currState == PAUSE){
						btnMusicPlay.setImageResource(R.drawable.play_btn_press);
					}
					if(currState == START){
						  btnMusicPlay.setImageResource(R.drawable.stop_btn_press);
					}
				}
				 
			};

			@Override
			public void handleMessage(Message msg) {
			
				try {
					final int status = msg.arg1;
						switch (status) {
						// Code 0 plays list[pos] from the beginning.
						case IDLE:
							start(0);
							break;

						case PAUSE://播放/暂停
							play();
							break;

						// START is 2 here, the previous-track code, not a player state.
						case START://播放上一首歌曲
							// Does not wrap: at pos 0 only the toast is shown.
							if(pos -1 >= 0){
								pos--;//播放上一首
								start(0);
							}else{
								Toast.makeText(StoryMusicListActivity.this, "当前已经是第一首歌曲了", Toast.LENGTH_SHORT).show();
							}
							break;
						case 3://播放下一首
							// At the last loaded title there is no next, which also stops
							// onCompletion from advancing.
							if(pos + 1 < list.size()){
								pos++;//播放下一首
								start(0);
							}else{
								Toast.makeText(StoryMusicListActivity.this, "当前已经是最后一首歌曲了", Toast.LENGTH_SHORT).show();
							}
							break;
						case 4://电话进入
							if(mp.isPlaying()){
								// Saved before stop(), since a stopped player must be reset and
								// prepared again, which start() does.
								playPosition = mp.getCurrentPosition();//播放的位置
								mp.stop();
								// IDLE makes a later toggle call start(0), from the beginning.
								currState = IDLE;
							}
							break;
						case 5://电话结束
							if(playPosition > 0){
								start(playPosition);//播放的位置
								// Cleared so a later idle call state does not restart the track
								// again.
								playPosition = 0;
							}
							break;
						case 6://activity退出
							  if(mp != null){//释放资源
								  mp.stop();//结束播放
								  flag = false;//停止进度线程
								  mp.release();
							  }
							  // Quitting the looper ends the HandlerThread, and commands sent
							  // after it are not handled.
							  getLooper().quit();
							break;
						default:
							break;
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	  
			   /**
			    * Toggles on currState: PAUSE pauses and becomes START, START resumes and becomes
			    * PAUSE, IDLE loads list[pos] from the start.
			    */
			   private void play() {
					switch (currState) {
					case IDLE:
						start(0);
						break;

					case PAUSE:
						mp.pause();
						currState = START;
						break;
					case START:
						mp.start();
						currState = PAUSE;
						break;
					default:
						break;
					}
				}
			   
			   /**
			    * Needs a non-empty list with pos inside it. reset() returns the player to idle so
			    * a new source can be set even while a track plays. prepare() blocks this handler
			    * thread until the stream is ready. An IOException leaves currState unchanged and
			    * starts no progress loop.
			    */
			   private void start(int playPosition) {
					if(list.size()>0 && pos < list.size()){
						mp.reset();
						String url;
						try {
							// The title is the file name. It is URL-encoded with spaces as %20, and
							// any encoded NUL bytes are stripped.
							url = Tool.MP3_DOMAIN + "/story/" + category + "/" + URLEncoder.encode(list.get(pos).get("Url")).replace("+", "%20"); 
							url = url.replace("%00", "");
							  mp.setDataSource(url);
							  // Set before prepare(), so it fires for this load and seeks to the
							  // saved position.
							  mp.setOnPreparedListener(new MyPreparedListener(playPosition));//准备好了,指定OnPreparedListener接口
							  mp.prepare();
							  mp.start();
							  // Max and duration are read from the track just prepared.
							  initSeekBar();
							  es.execute(this);//调用子线程
							  currState = PAUSE;//播放
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(StoryMusicListActivity.this, "播放列表为空", Toast.LENGTH_SHORT).show();
					}
				}
			   
				/**
				 * The seek bar max is the track length in ms, the same unit as getCurrentPosition
				 * in the progress loop.
				 */
				private void initSeekBar() {
					skbProgress.setMax(mp.getDuration());
					duration = mp.getDuration();
					skbProgress.setProgress(0);
				}
				
			/**
			 * Every 500 ms sets the seek bar to the current position and posts the formatted time
			 * to hander; it ends once the position reaches the max or flag is cleared.
			 */
			@Override
			public void run() {
				flag = true;
				 while(flag){
					 try{
					 if(mp.getCurrentPosition() < skbProgress.getMax()){
							skbProgress.setProgress(mp.getCurrentPosition());
							Message msg = hander.obtainMessage(CURR_TIME_VALUE,Tool.toTime(mp.getCurrentPosition()));
							hander.sendMessage(msg);
						 try {
							 Thread.sleep(500);
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
					 }else{
						 flag = false;
					 }
					 }catch(Exception e){
						 // Any error ends the loop.
						 flag = false;
						 e.printStackTrace();
					 }
		   }
			}
			
			/**
			 * Holds the resume position from start(); 0 means play from the beginning without a
			 * seek.
			 */
			private final class MyPreparedListener implements MediaPlayer.OnPreparedListener {
				private int playPosition;

				public MyPreparedListener(int playPosition) {
					this.playPosition = playPosition;
				}
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();//播放音乐
					// Only the call-ended command passes a position above 0.
					if(playPosition > 0){
						mp.seekTo(playPosition);//播放的位置
					}
				}
			}
			
		}
		
		/**
		 * 电话监听类
		 * */
		private final class MyPhoneListener extends PhoneStateListener {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing maps to code 4 and idle to code 5; off-hook sends nothing, so answering
				// a call keeps the state set when it rang.
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					callIsComing();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					callIsDown();
					break;
				}
			}  
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {//监听播放是否完成
			// A finished track advances through code 3, so playback runs down the list until the
			// last loaded title.
			if(list.size()>0){
				next();//下一首
			}else{
				Toast.makeText(this, "播放列表为空", Toast.LENGTH_SHORT).show();;
			}
		}
		
		private void previous(){
			// Code 2; the public previous(View) button handler delegates here.
			playStatus = 2;
			sendHander();
		}

		private void next(){
			playStatus = 3;
			sendHander();
		}
		
		//播放暂停
		public void play(View v) {
			// Code 1 toggles through MpHandler.play().
			playStatus = 1;
			sendHander();
		}

		//上一首
		public void previous(View v) {
			previous();
		}

		//下一首
		public void next(View v) {
			next();
		}
		  //下载
		public void download_click(View v){
			// Looks for the trimmed title as a file in Tool.MUSIC_PATH. If it is absent and a
			// network is present, DownloadService gets the title URL-encoded with spaces as %20,
			// the folder "story" and the category.
			String mp3Name = list.get(pos).get("Url");
			FileUtils fileUtils = new FileUtils();
			if(fileUtils.isFileExist(mp3Name.trim(), Tool.MUSIC_PATH)){
				Toast.makeText(this, "亲,该音乐已经下载了哦.", Toast.LENGTH_SHORT).show();
			}else{
				 if(Tool.hasInternet(this)){
						Intent intent = new Intent();
						intent.putExtra("mp3Name", URLEncoder.encode(mp3Name).replace("+", "%20"));
						intent.putExtra("filePath", "story");
						intent.putExtra("c", category);
						intent.setClass(this, DownloadService.class);
						startService(intent);
				 }else{
					 Toast.makeText(StoryMusicListActivity.this, "亲,没有检测到网络连接.", Toast.LENGTH_SHORT).show();
				 }
			}
		}
		
		@Override
		protected void onDestroy(){
			  ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			  playStatus = 6;
			  sendHander();
			  es.shutdown();
			  //销毁插屏
			  SpotManager.getInstance(this).unregisterSceenReceiver();
			super.onDestroy();
		}
		 //百度统计,结束计时过程
	    @Override
	    protected void onPause() {
	        super.onPause();
	        StatService.onPause(this);
	    }
	    //开始新的计时
	    @Override
	    protected void onResume() {
	        super.onResume();
	        StatService.onResume(this);
	    }
	    
	    private void onLoad() {
			// Hides the XListView refresh and load-more indicators after a page is added.
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {

			// After 2000 ms on the main handler, loads the next page while PageID is below
			// pageNum; with 6 pages it loads PageID 1 to 5, then shows the no-more footer. The
			// adapter is notified because findAllData appended to the list it already holds.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pageNum > PageID) {
						list = findAllData();
						simpleAdapter.notifyDataSetChanged();
						onLoad();
					} else {
						mListView.setFooterViewNoMore();
					}
				}
			}, 2000);
		}
}
