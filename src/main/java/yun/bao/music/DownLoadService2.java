/*
 * Downloads one fixed HTTP resource to a file under /sdcard on a background thread and shows its
 * progress in a status-bar notification. onCreate posts the notification with an empty progress
 * bar and starts HttpThread. The thread reads the stream in 32-byte chunks and sends the running
 * byte count as a Message to _handler, which was created on the main thread and rewrites the
 * notification's RemoteViews. The thread writes fileSize and the handler reads it. The special
 * progress values -1 and -2 mark a non-HTTP source and a failed download. The thread calls
 * stopSelf in its finally block whatever the outcome.
 */
package yun.bao.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Date;

import yun.bao.R;

public class DownLoadService2 extends Service {
        private NotificationManager mNM;
        private final IBinder mBinder = new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply,
                                int flags) throws RemoteException {
                        return super.onTransact(code, data, reply, flags);
                }
        };
        /**
         * Last progress value the handler received.
         */
        private int _progress = 0;
        private String install_apk_name = "http://music.example:8098/music/%E8%90%A7%E9%82%A6%EF%BC%9A%E6%91%87%E7%AF%AE%E6%9B%B2_%E9%92%A2%E7%90%B4%E7%89%88.mp3";
        /**
         * Set by the thread to the local path; the failure path also uses it to delete a partial
         * file.
         */
        String fileName = "";
        private NotificationManager nm;
        private Notification nf;
        /**
         * Every notify call uses this id, so each update replaces the same notification.
         */
        private final int NF_ID = 1111;  
        private File file;
        /**
         * Content-Length from the response, which is -1 when the server sends none. In that case
         * the thread sets it to the final byte count once the stream ends.
         */
        private int fileSize;

        @Override
    public void onCreate() {                
        nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
        nf = new Notification(R.drawable.ic_launcher,"", System.currentTimeMillis());
        // The notification is removed when the user taps it.
        nf.flags = Notification.FLAG_AUTO_CANCEL;
        nf.contentView = new RemoteViews(getPackageName(), R.layout.notification);                       
        // Max and progress are both 0 until the first chunk arrives.
        nf.contentView.setProgressBar(R.id.ProgressBar01, 0, 0, false);
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the progress notification opens the Wi-Fi settings screen.
        nf.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);                        
        nf.contentView.setTextViewText(R.id.TextView01, _progress + "%");                        
        nm.notify(NF_ID, nf);
        System.out.println("Service ------>onCreate");

        HttpThread th = new HttpThread(_handler);
        // Minimum priority keeps the copy loop from competing with the main thread.
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mNM != null) {
            mNM.cancel(NF_ID);
        }
    }

    private Handler _handler = new Handler() {
            
            public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bundle bundle = msg.getData();
                    // A progress of -1 means the source was not an http URL, -2 that the download
                    // failed. Any other value is the byte count downloaded so far.
                    _progress = bundle.getInt("progress");                                
                    System.out.println("Service ------>Handler"+_progress);                        
                    if(_progress == -1){
                    	// A non-HTTP source replaces the progress notification with a standard
                    	// completed-style one.
                    	nf = new Notification(android.R.drawable.stat_sys_download_done,"", System.currentTimeMillis());
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);               
                            PendingIntent pendingIntent = PendingIntent.getActivity(
                                            getApplicationContext(), 0, intent, 0);
                            nf.setLatestEventInfo(getApplicationContext(), "安装软件", "下载完毕,点击执行安装",
                                            pendingIntent);
                            nm.notify(NF_ID, nf);
                    }else if(_progress == -2){
                            // Failure keeps the progress layout but shows the failure text and an
                            // empty bar.
                            nf.contentView.setTextViewText(R.id.TextView01, "下载失败");
                            nf.contentView.setProgressBar(R.id.ProgressBar01, 0, 0, false);
                            nm.notify(NF_ID, nf);
                    }else{        
                            NumberFormat nFormat = NumberFormat.getInstance();
                            nFormat.setMaximumFractionDigits(0);
                            // Percentage is bytes read divided by Content-Length, with no
                            // decimals. For example, 512 of 2048 gives "25". If the length is
                            // unknown (-1), no percentage is shown and the bar runs indeterminate.
                            String numStr = fileSize > 0 ? nFormat.format((float) _progress / (float) fileSize * 100) + "%" : "";
                            nf.contentView.setTextViewText(R.id.TextView01, numStr);
                            // Equality with the content length (or, without one, with the count at
                            // the end of the stream) means the download has finished.
                            // The notification is then replaced by a completed one with no
                            // progress view.
                            if (_progress == fileSize) {
                                nf = new Notification(android.R.drawable.stat_sys_download_done,"", System.currentTimeMillis());
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);               
                                PendingIntent pendingIntent = PendingIntent.getActivity(
                                                getApplicationContext(), 0, intent, 0);
                                nf.setLatestEventInfo(getApplicationContext(), "安装软件", "下载完毕,点击执行安装",
                                                pendingIntent);
                                nm.notify(NF_ID, nf);
                            } else {
                                // The bar's max is the content length and its position is bytes
                                // read; it runs indeterminate while the length is unknown.
                                nf.contentView.setProgressBar(R.id.ProgressBar01, fileSize ,_progress, fileSize <= 0);
                                nm.notify(NF_ID, nf);
                            }
                    }

            }

    };

    class HttpThread extends Thread {
            private Handler mHandler;

            public HttpThread(Handler handler) {
                    this.mHandler = handler;
            }

            public void run() {
                    try {
                        Bundle b = new Bundle();
                        if(install_apk_name.contains("http://")){                          
                            int current = 0;  
                            URL url = null;  
                            HttpURLConnection conn = null;  
                            InputStream is = null;  
                            FileOutputStream fos = null;                                
                            try {  
                                    url = new URL(install_apk_name);  
                                    // The file name is the last path segment of the URL, still
                                    // percent-encoded. A millisecond timestamp goes in front of
                                    // it, e.g. "/music/a.mp3" read at time 1000 becomes
                                    // "/sdcard/1000a.mp3".
                                    fileName = url.getFile();  
                                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                                    fileName = "/sdcard/"+new Date().getTime()+fileName;         
                                    fos = new FileOutputStream(fileName);  
                                    // A 32-byte buffer means one handler message for every read of
                                    // up to 32 bytes.
                                    int data_count = 32;
                                    byte[] data = new byte[data_count];  
                                    conn = (HttpURLConnection) url.openConnection();  
                                    conn.setDoInput(true);  
                                    conn.connect();
                                    fileSize = conn.getContentLength();  
                                    is = conn.getInputStream();                                   
                                    while (true) {   
                                            System.out.println("fileSize---->"+fileSize);
                                            System.out.println("progress---->"+current);
                                            // read blocks until data arrives. It returns -1 at end
                                            // of stream, which ends the loop, and a 0-byte read
                                            // just loops again.
                                            int len = is.read(data);                   
                                            if (len > 0){  
                                                    fos.write(data, 0, len);                                       
                                                    current += len;
                                                    // Each message gets its own Bundle, as the handler reads
                                                    // it on the main thread.
                                                    b = new Bundle();
                                                    b.putInt("progress", current);
                                                    Message m = new Message();                                                
                                                    m.setData(b);  
                                                    mHandler.sendMessage(m);
                                            }
                                            if (len == -1) {                                   
                                                    break;  
                                            }                                        
                                    }                                   
                                    fos.close();  
                                    is.close();  
                                    conn.disconnect();  
                                    // Without a Content-Length the end of the stream gives the size.
                                    if (fileSize <= 0) {
                                            fileSize = current;
                                            b = new Bundle();
                                            b.putInt("progress", current);
                                            Message m = new Message();
                                            m.setData(b);
                                            mHandler.sendMessage(m);
                                    }
                            } catch (Exception ex) {  
                                    ex.printStackTrace();  
                                    // Closing is attempted on both streams, and errors while
                                    // closing are ignored so cleanup still continues.
                                    try {
                                            if (fos != null) fos.close();
                                            if (is != null) is.close();
                                    } catch (Exception e) {
                                    }
                                    if (conn != null) conn.disconnect();
                                    // A partial file is removed and the failure shown.
                                    new File(fileName).delete();
                                    b = new Bundle();
                                    // -2 tells the handler to show the failure state.
                                    b.putInt("progress", -2);
                                    Message m = new Message();
                                    m.setData(b);
                                    mHandler.sendMessage(m);
                                    return;
                            }
                        }else{
                            Message m = new Message(); 
                            // -1 tells the handler the source was not an http URL.
                            b.putInt("progress", -1);
                            m.setData(b);  
                            mHandler.sendMessage(m);                               
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();                                
                }finally{
                        // Runs on success, failure and the non-HTTP path alike. Messages already
                        // queued are still handled on the main thread.
                        stopSelf();
                }
            }
    }
}
