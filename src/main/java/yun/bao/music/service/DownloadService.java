/*
 * Downloads one MP3 into a folder on external storage and shows its progress in a status-bar
 * notification. onStartCommand reads the intent extras and builds the remote URL. It then calls
 * createFile to resolve and create the target file, createNotification to post a 0% progress
 * notification, and createThread to run downloadUpdateFile on a worker thread. The worker redraws
 * the shared notification's progress as bytes arrive, then reports the outcome to a Handler
 * created on the calling thread. That Handler posts a finished or failed notification, and on
 * success the service stops itself.
 */
package yun.bao.music.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import yun.bao.R;
import yun.bao.Tool;

public class DownloadService extends Service
{
	
	// 下载状态 
    private final static int DOWN_ERROR = 0;  
    private final static int DOWN_OK = 1;  
    /**
     * Used in milliseconds for both the connect and the read timeout, so each stage may wait up to
     * 10 seconds.
     */
    private final static int TIMEOUT = 10000;
          
    /**
     * Static, so it outlives a single start. createFile sets it to null when the name resolves
     * outside mp3Dir, and leaves it unchanged when storage is not mounted.
     */
    private static File mp3File = null;  
    private String app_name;  
    private NotificationManager notificationManager;// 状态栏通知的管理类  
    private Notification notification;// 状态栏通知  
    private Intent updateIntent;// 点击状态栏后的服务Intent  
    private PendingIntent pendingIntent;// 接受Intent的描述类  
    
    private String mp3Name = null;  
    private String filePath = null;
    private static File mp3Dir = null;
    String mp3Url = null;
    private int category = 0;
    /**
     * Every notify call uses this id, so each post replaces the previous notification.
     */
    private int notification_id = 0;
	@Override
	public IBinder onBind(Intent intent) 
	{
		
		return null;
		
	}
	
	@Override  
    public int onStartCommand(Intent intent, int flags, int startId)  
    {  
        // Both string extras must be present, since trim is called on them directly.
        mp3Name = intent.getStringExtra("mp3Name").trim();
        filePath = intent.getStringExtra("filePath").trim();
        category = intent.getIntExtra("c",0);
        // The name stays URL-encoded here, with every "%00" removed. For example, filePath "a", c
        // 3 and mp3Name "x%20y.mp3" give MP3_DOMAIN + "/a/3/x%20y.mp3".
        mp3Url = Tool.MP3_DOMAIN+"/"+filePath+"/"+category+"/"+mp3Name.replace("%00", "");
        
        app_name = getString(R.string.app_name);
        // The local file uses the decoded name, so "x%20y.mp3" is saved as "x y.mp3".
        createFile(URLDecoder.decode(mp3Name).trim());
        createNotification();  
        // This runs last because the thread copies mp3File when it is created and writes into the
        // notification built just above.
        createThread();
        // Not restarted after the system kills it: a restart would bring no intent to read.
        return START_NOT_STICKY;  
    } 
	// 通知栏消息 
    // 创建通知  
    public void createNotification()
    {  
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);  
        // 定义Notification的各种属性  
        notification = new Notification(R.drawable.ic_launcher,"音乐下载",System.currentTimeMillis());  
             
        // The custom layout holds the title, the percent text and a progress bar with a maximum of
        // 100, which downloadUpdateFile later updates.
        notification.contentView=new RemoteViews(getApplication().getPackageName(),R.layout.update_item);  
        notification.contentView.setTextViewText(R.id.notificationTitle, "正在下载:"+ URLDecoder.decode(mp3Name).trim() );  
        notification.contentView.setTextViewText(R.id.notificationPercent, "0%" );  
        notification.contentView.setProgressBar(R.id.notificationProgress, 100, 0, false); 
        
        notificationManager.notify(notification_id,notification);  
  
    }
    
     // 创建文件  
    public void createFile(String fileName)
    {  
        // 判断SD卡是否存在  
        if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))  
        {  
        	mp3Dir = new File(Environment.getExternalStorageDirectory() +File.separator +  
                    Tool.MUSIC_PATH);
            // The caller's file name is joined under the music folder, so a name containing ".."
            // can point elsewhere until the check below.
            mp3File = new File(mp3Dir +File.separator +  
                    fileName);  
              
            if(!mp3Dir.exists())  
            { 
            	mp3Dir.mkdirs();  
            }  
            
            // A name such as "../x.mp3" canonicalizes outside the music folder, so mp3File is
            // cleared and nothing is created.
            if (!isInsideDir(mp3Dir, mp3File))
            {
            	mp3File = null;
            	return;
            }
            
            // An existing file is left in place here, because the download later opens it with
            // append set to false and overwrites it.
            if (!mp3File.exists()) 
            {  
                try
                {  
                	mp3File.createNewFile();  
                }
                catch (IOException e)
                {  
                    e.printStackTrace();  
                }  
            }
        }  
    }  
    
    private static boolean isInsideDir(File dir, File file)
    {
        try
        {
            // The trailing separator stops a sibling such as "/a/music2/x" from matching the
            // prefix "/a/music".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            // If the path cannot be canonicalized, the file is treated as outside the folder.
            return false;
        }
    }
    
	// 启动下载线程，并在Handler中处理下载结果
	public void createThread()
	{
		
		// Built on the thread that calls createThread (onStartCommand's), so handleMessage runs
		// there and can post notifications.
		final Handler handler = new Handler()
		{  
		    @Override  
		    public void handleMessage(Message msg) 
		    {  
		    	switch (msg.what)
		    	{
					case DOWN_OK:  
		                
		                // Success replaces the progress notification with a fresh plain one under
		                // the same id, then stops the service.
		                notification = new Notification(R.drawable.ic_launcher,"音乐下载完成",System.currentTimeMillis());  
		                notification.setLatestEventInfo(DownloadService.this, app_name, "音乐下载成功", pendingIntent); 
		                notificationManager.notify(notification_id, notification);
		                stopSelf();
		                    
		                break;  
		            case DOWN_ERROR:  
		                // Failure reuses the progress notification object and posts the failure
		                // text under the same id.
		                notification.setLatestEventInfo(DownloadService.this, app_name,  
		                        "音乐下载失败", pendingIntent);  
		                notificationManager.notify(notification_id, notification);
		                break;  
		  
		            default:  
		                stopService(updateIntent);  
		     
		        }
		       
		    }

		};
		// Each download thread gets its own Message. A download that returns 0 bytes sends none.
		final Message message =new Message();
		// The thread keeps this start's address and file, which a later start replaces.
		final String url = mp3Url;
		final File file = mp3File;
		new Thread(new Runnable()
	    { 
			   
	        public void run()
	        {  
	        	try 
	        	{  
	        		// Success means at least one byte was written.
	        		if (downloadUpdateFile(url,file.toString())> 0) // 下载成功 
	        		{
	        			message.what = DOWN_OK;
	        			handler.sendMessage(message);
	                }
	        	} catch (Exception e) 
	        	{  
	        		e.printStackTrace();  
	        		// A broken file would count as downloaded and block a new try.
	        		if (file != null) file.delete();
	        		// Any exception lands here, including the 404 thrown by downloadUpdateFile.
	        		message.what = DOWN_ERROR;
	        		//下载失败
	        		
	        		handler.sendMessage(message);
	        	}
	        }

	    }).start();//这个start()方法不要忘了
		
	}
	
	 // 下载文件  
    public long downloadUpdateFile(String down_url,  String file) throws Exception
    { 
    	//下载函数
    	int down_step = 5;//提示step
    	// Taken from the Content-Length header and used as the denominator for the percentage.
    	int totalSize;//文件总大小
    	int downloadCount = 0;//已经下载好的大小
    	// The percentage shown so far. It rises by down_step (5) at a time.
    	int updateCount = 0;//已经通知的进度百分比
       
    	InputStream inputStream;
        OutputStream outputStream;
       
        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        totalSize = httpURLConnection.getContentLength();
       
        // Only 404 is rejected here. Any other status goes on to getInputStream.
        if (httpURLConnection.getResponseCode() == 404)
        {
            throw new Exception("fail!");
        }
       
        inputStream = httpURLConnection.getInputStream();
        outputStream = new FileOutputStream(file, false);//文件存在则覆盖掉  
       
        byte buffer[] = new byte[1024];
        int readsize =0;
        while ((readsize = inputStream.read(buffer)) != -1)
        {
            outputStream.write(buffer, 0, readsize);
            downloadCount+=readsize;//时时获得下载到的大小  
            // The first chunk always shows 5%. After that, each read raises the display by at most
            // one step. For example, with totalSize 10000 and 1024-byte reads, the second read
            // reaches 20%, and 20 - 5 >= 5, so the display moves only to 10%.
            if (updateCount == 0 || (downloadCount * 100 / totalSize - down_step) >= updateCount)
            {
            	updateCount += down_step;
                // 改变通知栏  
                notification.contentView.setTextViewText(R.id.notificationPercent,updateCount + "%" );  
                notification.contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);  
                notificationManager.notify(notification_id, notification); 
            }
        }
        // Runs after the copy loop ends at end of stream; both streams are then closed.
        if (httpURLConnection != null)
        {
            httpURLConnection.disconnect();
        }
        inputStream.close();
        outputStream.close();
       
        // Returns the number of bytes written, which the worker compares against 0.
        return downloadCount;
    }
}
