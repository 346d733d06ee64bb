/*
 * Shows one music category as a paged list read from a local SQLite table and streams the chosen
 * track from a remote URL through a single MediaPlayer. Clicks, call-state changes and track
 * completion each store a command code in playStatus, and sendHander passes it to MpHandler, which
 * runs the commands in order on a background HandlerThread. A single-thread executor runs
 * MpHandler.run to poll the playback position, and MpHandler's inner handler puts the times and
 * title on screen. The list, pos, currState and mp are shared by all of these paths, and pulling
 * to load more appends further pages to the same list.
 */
package yun.bao.music;

import android.app.Activity;
import android.app.Service;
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
import yun.bao.tool.DBHelper2;
import yun.bao.tool.XListView;

public class MusicListActivity extends Activity implements XListView.IXListViewListener,MediaPlayer.OnCompletionListener {
	
	/**
	 * Command codes in msg.arg1: 0 plays the row at pos, 1 toggles play and pause, 2 goes to the
	 * previous row, 3 to the next, 4 stops for a call, 5 resumes after it, and 6 releases the
	 * player.
	 */
	public class MpHandler extends Handler implements Runnable{

		public MpHandler(Looper l) {
			super(l);
		}

		/**
		 * Bound to the looper of the thread that constructs MpHandler, which is the thread making
		 * the first sendHander call; each tick it rewrites the title, total time, button icon and
		 * current time.
		 */
		private Handler hander = new Handler(){
			public void handleMessage(android.os.Message msg) {
				
	            tvMusicTitle.setText(list.get(pos).get("Url"));
	            playTime.setText(Tool.toTime(duration));
	            if(currState==PAUSE){
	            	btnMusicPlay.setImageResource(R.drawable.play_btn_press);
	            }
	            if(currState==START){
	            	btnMusicPlay.setImageResource(R.drawable.stop_btn_press);
	            }
	            switch (msg.what) {
	            case CURR_TIME_VALUE:
	                currTime.setText(msg.obj.toString());
	                break;
	            }
			};
		};
		@Override
		public void handleMessage(Message msg) {
			try {
				int status = msg.arg1;
				switch (status) {
				case IDLE:
						//根据当前列表选中播放
						start(IDLE);
					break;
				case PAUSE:
						//暂停或开始
					play();
					break;
				// start(IDLE) passes IDLE, which is 0, as the seek position, so the track plays
				// from its beginning.
				case START:
					if(pos-1>=0){
		                pos--;
		                start(IDLE);
		            }else{
		            	Toast.makeText(MusicListActivity.this, "当前已经是第一首歌曲了",Toast.LENGTH_SHORT).show();
		            }
					break;
				case 3:
					if(pos+1<list.size()){
		                pos++;
		                start(IDLE);
		            }else{
		            	Toast.makeText(MusicListActivity.this, "当前已经是最后一首歌曲了",Toast.LENGTH_SHORT).show();
		            }
					break;
				// Saves the position before stopping, so case 5 can seek back to it; nothing is
				// saved if the player was already paused.
				case 4:
					if (mp.isPlaying()) {
						 playPosition = mp.getCurrentPosition();
			             mp.stop();
			             currState = IDLE;
		            }
					break;
				// Does nothing unless case 4 saved a position, so an idle call state with no
				// earlier call leaves playback alone.
				case 5:
					if (playPosition > 0) {
						start(playPosition);
						playPosition = 0;
		            }
					break;
				// Clearing flag ends the polling loop, and quitting the looper ends this
				// HandlerThread, so later messages to mpHandler are not handled.
				case 6:
		            if (mp != null) {
		            	mp.stop();
		            	flag=false;
		            	mp.release();
		            }	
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
		 * currState PAUSE means a track is playing and the next toggle pauses it; START means it
		 * is paused and the next toggle resumes it; IDLE starts the row at pos from 0.
		 */
		private void play() {
			switch (currState) {
			case IDLE:
				start(0);
				break;
			case PAUSE:
				mp.pause();
				currState=START;
				break;
			case START:
				mp.start();
				currState=PAUSE;
				break;
			default:
				break;
			}
		}

		/**
		 * Resets the shared player before each new track, then prepares synchronously on this
		 * thread, so a slow stream blocks only the command thread; on IOException currState keeps
		 * its old value.
		 */
		private void start(int playPosition) {
			if(list.size()>0&&pos < list.size()){
				mp.reset();
		        try {		        	
		            // URLEncoder turns spaces into "+", so they are swapped for "%20": a name "a
		            // b.mp3" becomes "a%20b.mp3" in the path after the category number.
		            String url = Tool.MP3_DOMAIN+"/music/"+category+"/"+URLEncoder.encode(list.get(pos).get("Url")).replace("+", "%20");
		            // Drops encoded NUL characters that the GBK-decoded name may carry.
		            url = url.replace("%00", "");
		            mp.setDataSource(url);
					mp.setOnPreparedListener(new MyPreparedListener(playPosition));
		            mp.prepare();
					mp.start();
					initSeekBar();
					// The executor has one thread, so a progress loop queued while an earlier one
					// still runs waits until that loop ends.
					es.execute(this);
					currState = PAUSE;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
			   Toast.makeText(MusicListActivity.this, "播放列表为空",Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Starts the player once it reports it is prepared and, for a nonzero saved position,
		 * seeks there; this is how case 5 resumes mid-track.
		 */
		private final class MyPreparedListener implements MediaPlayer.OnPreparedListener {
			private int playPosition;

			public MyPreparedListener(int playPosition) {
				this.playPosition = playPosition;
			}

			@Override
			public void onPrepared(MediaPlayer mp) {
				 mp.start();
	             if (playPosition > 0) {
	                 	mp.seekTo(playPosition);
	             }
			}
		}

		/**
		 * The total duration becomes the seek bar maximum, which is the end condition for the
		 * polling loop in run.
		 */
		private void initSeekBar() {
			skbProgress.setMax(mp.getDuration());
			duration = mp.getDuration();
			skbProgress.setProgress(0);
		}

		/**
		 *   	线程方法，播放时更新进度显示
		 */
		@Override
		public void run() {
			flag=true;
			// Polls every 500 ms until the position reaches the duration set in initSeekBar or
			// flag is cleared; any player exception ends the loop.
			while (flag) {
				try {					
					if (mp.getCurrentPosition() < skbProgress.getMax()) {
						skbProgress.setProgress(mp.getCurrentPosition());
						// Sends the position formatted by Tool.toTime to the UI handler as
						// CURR_TIME_VALUE.
						Message msg = hander.obtainMessage(CURR_TIME_VALUE,Tool.toTime(mp.getCurrentPosition()));
						hander.sendMessage(msg);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						flag = false;
					}
				} catch (Exception e) {
					flag=false;
					e.printStackTrace();
				}
			}
		}
    }
	
    public static MusicListActivity MusicListInstance = null;
	private TextView tvMusicTitle,playTime,currTime;
	private SeekBar skbProgress;
	private ImageButton btnMusicNext, btnMusicPre, btnMusicPlay;
	private int playPosition;
	private XListView mListView;
	/**
	 * The adapter holds this exact object; findByCursor appends to it and returns it, so
	 * reassigning list from findAllData keeps the adapter and list in step.
	 */
	public ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	SimpleAdapter simpleAdapter;
	private Handler mHandler;
	private MpHandler mpHandler;
	private PhoneStateListener phoneListener;
	public int pos = 0;
	/**
	 * PageID is the index of the next page to query and is incremented after each query; category
	 * is the 1-based value of the "t" extra.
	 */
	int PageID=0,pageNum=0,category=0;
	public MediaPlayer mp;
	protected static final String TAG = "MusicListActivity";
	static final int PageSize =20;
	DBHelper2 helper=new DBHelper2(this);
	public Player player;
	/**
	 * The command code that sendHander sends next, from 0 to 6.
	 */
	int playStatus=0;
    ExecutorService es=Executors.newSingleThreadExecutor();
    private boolean flag = true;
    private int duration;
	private int currState = 0;
	private static final int IDLE = 0;
	private static final int PAUSE = 1;
	private static final int START = 2;
    private static final int CURR_TIME_VALUE = 100;
    
    /**
     * Indexed by category minus one, so "t" 1 selects the first title.
     */
    String[] categoryArray={"爱的进行曲30首","爱和乐教育50首","巴赫胎教音乐21首","爸爸和宝宝10首","宝宝的圣诞节10首",
   		 "贝多芬音乐27首","创意狂想曲9首","大自然合奏曲10首","古典胎教音乐97首","交响乐欣赏3首",
		 "可爱宝宝和妈妈10首","快乐大自然10首","快乐嬉游曲10首","莫扎特音乐36首","亲子歌谣10首",
		 "胎教儿歌16首","胎教故事22首","胎教摇篮曲12首","听出来的奇迹98首","童话古典曲9首",
		 "妈妈与宝贝17首","小小美丽世界10首","小小艺术家9首","小小作曲家11首","肖邦夜曲全集29首"};
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music_list);
        
        MusicListInstance = this;
        
        mListView = (XListView) findViewById(R.id.xMusicListView);
        mListView.setPullLoadEnable(true);
        
        Bundle extras = getIntent().getExtras();
		category = extras.getInt("t");
		
		Tool.setHeaderTitle(this,categoryArray[category-1]);
		//拷贝数据库 
        try {
			helper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
        //所有页数
		pageNum = getPageNum();
		
		// Loads page 0 (offset 0) and leaves PageID at 1.
		list = findAllData();
		
		simpleAdapter = new SimpleAdapter(this, list, R.layout.music_list_item, new String[]{ "Url" }, new int[]{ R.id.music_title });
		
		mListView.setAdapter(simpleAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tvMusicTitle.setText("正在缓冲...");
				// SimpleAdapter reports each row's position as its id, so pos indexes into list.
				pos = (int) id;
				playStatus=0;
				sendHander();
			}
		});
		mListView.setXListViewListener(MusicListActivity.this);
		mHandler = new Handler();
        //统计日志
        StatService.onEvent(this,"music-list-"+category,"music-list",1);
		tvMusicTitle=(TextView) findViewById(R.id.tvMusicTitle);
		skbProgress=(SeekBar) findViewById(R.id.skbProgress);
		btnMusicPlay=(ImageButton) findViewById(R.id.btnMusicPlay);
		btnMusicPre=(ImageButton) findViewById(R.id.btnMusicPre);
		btnMusicNext=(ImageButton) findViewById(R.id.btnMusicNext);
		
		playTime=(TextView) findViewById(R.id.tvNetMusicTotalTime);
		currTime=(TextView) findViewById(R.id.tvNetCurrTime);
        //开启监听器，判断是否有电话打进来
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneListener();
		telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
		mp = new MediaPlayer();
        // 设置媒体流类型
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(this);
        
        // Shows the first title before anything plays.
        if(list.size()>0){
        	tvMusicTitle.setText(list.get(0).get("Url"));
        }
        SpotManager.getInstance(this).showSpotAds(this);
        EcManager.startFloatWindowService(this);
    }
    
    private final class MyPhoneListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			    callIsComing();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				callIsDown();
				break;
			}
		}
    }
	
    private void sendHander() {
    	// The release (code 6) needs no network.
    	if (playStatus == 6 || Tool.hasInternet(this)) {
            // All commands run in order on one HandlerThread and MpHandler, made for the first
            // one; the release command ends the thread.
            if (mpHandler == null) {
            	HandlerThread ht = new HandlerThread("mpHandlerThread");
            	ht.start();
            	mpHandler = new MpHandler(ht.getLooper());
            }
            Message msg = new Message();
            msg.arg1 = playStatus;
            mpHandler.sendMessage(msg);
            System.out.println("hasInternet()--->");
		}else{
			Toast.makeText(this,"亲,播放音乐需要连接网络.", Toast.LENGTH_SHORT).show();
		}
	}
    
	/*分页查找数据*/
	public ArrayList<HashMap<String,String>> findAllData(){
		// Page size 20 with offset PageID*20: PageID 2 reads rows 40 to 59 of the category.
		String sql = "select MusicID,Url,Category from "+" Music "+" where Category='"+category+"' Limit "+
				String.valueOf(PageSize)+" Offset "+String.valueOf(PageID*PageSize);
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
		ArrayList<HashMap<String,String>> data=findByCursor(cursor);
		cursor.close();
		//页索引自增
		PageID++;
		return data;
	}
	
    /*获取所有页数*/
    int getPageNum(){
		 String sql="select count(*) from Music where Category='"+category+"'";
		 SQLiteDatabase sqlDB = helper.getReadableDatabase();
		 Cursor rec = sqlDB.rawQuery(sql,null);
		 rec.moveToLast();
		 long recSize = rec.getLong(0);
		 rec.close();
		 sqlDB.close();
		 // 45 rows give 45/20 = 2, plus 1, so 3 pages.
		 return (int)(recSize/(PageSize))+1;
	}
    
	/*将游标数据加入列表*/
	public ArrayList<HashMap<String,String>> findByCursor(Cursor cursor){
		if (cursor.moveToFirst()){   		   		
			do{
			  int id=cursor.getInt(cursor.getColumnIndex("MusicID"));
			  // The Url column holds GBK bytes; the decoded text is both the row title and the
			  // file name in the stream URL, and it stays null if the charset is unsupported.
			  byte[] b = cursor.getBlob(cursor.getColumnIndex("Url"));
			  String name = null;
			  try {
					name = new String(b,"GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			  HashMap<String,String> map = new HashMap<String,String>();
			  map.put("MusicID", id+"");
			  map.put("Url", name);
			  list.add(map);
			}while (cursor.moveToNext()); 
		}   		
		cursor.close();
		return list;
	}
	
	/**
	   	*   	来电打来时，停止播放
	   	*/
	 public void callIsComing() {
		 // Code 4 runs only if the network check in sendHander passes.
		 playStatus=4;
		 sendHander();
	 }
	  
	   /***
	    	*   	挂掉电话时，继续播放
	   	*/
	  public void callIsDown() {
		  playStatus=5;
		  sendHander();
	 }
	   
    public void back_click(View v) {
    	finish();
        EcManager.stopFloatWindowService(this);
    }
    
    
	/***
	   *   	当一首歌播放完成时，回调函数
	   */
	@Override
	public void onCompletion(MediaPlayer _mp) {
		// Code 3 moves to the next row, or shows a toast when the last row has finished.
		if(list.size()>0){
			next();
		}else{
		   Toast.makeText(this, "播放列表为空",Toast.LENGTH_SHORT).show();
		}
	}
	
	// 上一首
    private void previous() {
        playStatus=2;
        sendHander();
    }
	
	/**
	 * 播放下一首
	 */
    private void next() {
       playStatus=3;
       sendHander();
    }
    
    /**
     * 播放
     */
    public void play(View v) {
    	playStatus=1;
        sendHander();
    }
    
    /*上一首*/
    public void previous(View v) {
        previous();
    }

    /**
     * 下一首
     */
    public void next(View v) {
        next();
    }
    
    /**
     * 下载音乐
     * @param view
     */
	public void download_click(View view){		
		String mp3Name = list.get(pos).get("Url");
		FileUtils fileUtils = new FileUtils();
		// The trimmed name is checked against the local music folder, so an existing file is not
		// downloaded again.
		if (fileUtils.isFileExist(mp3Name.trim(),Tool.MUSIC_PATH)) {
			Toast.makeText(this,"亲,该音乐已经下载了哦.", Toast.LENGTH_SHORT).show();
	    }else{
	    	if (Tool.hasInternet(this)) {
				Intent intent = new Intent();
				// Same encoding as the stream URL, including "%20" for spaces, but "%00" is not
				// removed here.
				intent.putExtra("mp3Name", URLEncoder.encode(mp3Name).replace("+", "%20"));
				intent.putExtra("c", category);
				intent.putExtra("filePath","music");
				intent.setClass(this,DownloadService.class);
		        startService(intent);
	    	}else{
				Toast.makeText(this,"亲,没有检测到网络连接.", Toast.LENGTH_SHORT).show();
			}
	    }
	}

	@Override
	protected void onDestroy() {
		 ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		 // Code 6 stops and releases the player on the command thread after the commands before
		 // it, and ends that thread.
		 playStatus=6;
		 sendHander();
		 // shutdown does not interrupt a running progress loop; that loop stops when code 6 clears
		 // flag or when the released player throws.
		 es.shutdown();
		 SpotManager.getInstance(this).unregisterSceenReceiver();  //解除锁屏广播
		 super.onDestroy();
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
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Waits 2 seconds on the main thread, then loads one more page while pages remain: with
		// pageNum 3, later calls read pages 1 and 2, and once PageID reaches 3 the footer shows no
		// more.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pageNum>PageID){
					list = findAllData();
					simpleAdapter.notifyDataSetChanged();
					onLoad();
				}else{
					mListView.setFooterViewNoMore();
				}
			}
		}, 2000);
	}	
}
