/*
 * Shows the logged-in member's records as a paged pull-to-refresh list, loaded from and deleted
 * through a remote record service. onCreate reads the member id and either sends the user to login
 * or calls listData, which starts a PageTask for the current page. The task's onPostExecute parses
 * the JSON, appends entries to the shared list and advances pageIndex. ListAdapter renders each
 * entry through getCommunityCon, and its delete button goes through delConfirm to a second
 * PageTask that removes the row at delPosition. onRefresh and onLoadMore both act after a 2-second
 * delay posted on mHandler.
 */
package yun.bao.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Dal;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;
import yun.bao.community.CommunityPictureActivity;
import yun.bao.member.LoginActivity;
import yun.bao.tool.ImageLoader;
import yun.bao.view.CustomProgressDialog;
import yun.bao.view.PullToRefreshCommunityListView;

/**
 * The list view calls onRefresh and onLoadMore on this activity through the listener interface it
 * implements.
 */
public class MyRecordListActivity extends Activity implements
PullToRefreshCommunityListView.IXListViewListener{ 
	/**
	 * dialogbody and error are switched as a pair: a successful list load hides both, while a
	 * failure or a missing connection hides dialogbody and shows error.
	 */
	LinearLayout dialogbody,error;
    TextView error_title,tv_deal;
    /**
     * pageIndex is 1-based and names the next page to request. It is reset to 1 only by onRefresh
     * and is raised by one after each parsed list page. memberId is -1 when no member is stored,
     * and then onCreate makes no request.
     */
    int pageSize=10, pageIndex=1,memberId;
	String recordTime;
    Handler mHandler;
    /**
     * Time in milliseconds of the last refresh that was let through; onRefresh ignores pulls
     * within 6000 ms of it. It starts at 0, so the first refresh passes.
     */
    long refresTime;
	PullToRefreshCommunityListView mListView;
	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat recordsdf=new SimpleDateFormat("yyyy-MM-dd");
	ListAdapter simpleAdapter;
    ArrayList<ItemEntity> list = new ArrayList<ItemEntity>();
    /**
     * Used by getCommunityCon to resolve img sources inside text parts that it renders as HTML.
     */
    public static Html.ImageGetter imageGetter = new Html.ImageGetter() {
    	@Override
    	public Drawable getDrawable(String source) {
    		Drawable d = null;
    		// Only sources with "assets" after the first character are loaded from the classpath;
    		// any other source, or one missing there, returns null.
    		if (source.indexOf("assets") > 0){
    			//资源文件图片的加载方式
    			d= Drawable.createFromStream(getClass().getResourceAsStream(source), null);
                // A Drawable without bounds has zero size and would not show inline; the intrinsic
                // size keeps the picture's own dimensions.
                if (d != null) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    		}
    		
    		return d;
    	}
    };
	
	/**
	 * Operation codes given to PageTask so that onPostExecute knows which result key to read and
	 * how to update the list.
	 */
	int OPT_LIST=102;
    int OPT_DELETE=103;
    /**
     * Adapter position of the row whose delete button was last tapped; a successful delete removes
     * this index from list.
     */
    int delPosition=0;
    CustomProgressDialog progressDialog = null;
    /**
     * Latest list request, kept so that onRefresh can cancel it and onLoadMore can wait for it to
     * finish. Delete tasks are not stored here.
     */
    PageTask listTask;
    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.my_record);
		initViews();
		Tool.setHeaderTitle(this, "我的记录");
		
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		
		Dal d = new Dal(MyRecordListActivity.this);
		memberId = d.getMemberId();
		// -1 means no member is stored, so the user is sent to login and tv_deal stays unwired.
		if(memberId == -1){
			Tool.forwardTarget(MyRecordListActivity.this, LoginActivity.class);
			Tool.makeText(MyRecordListActivity.this, "亲，需要登录才可以查看记录哦。");
		}else{
			// Lets the user retry listData with the current pageIndex, for example after a
			// connection error.
			tv_deal.setClickable(true);
			tv_deal.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	listData();
			    }
			});
			
			listData();
		}
	}
	
	public void back_click(View v) {
        MyRecordListActivity.this.finish();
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
	
	private void initViews() {
        mListView = (PullToRefreshCommunityListView) findViewById(R.id.my_record_list);
        
        dialogbody = (LinearLayout) findViewById(R.id.dialogbody);
        error = (LinearLayout) findViewById(R.id.error);
        error_title = (TextView) findViewById(R.id.error_title);
        tv_deal = (TextView)findViewById(R.id.tv_deal);
    }
	
	protected void listData(){
		// With the defaults, the first request URL ends in /10/1/memberId/0, which is pageSize,
		// pageIndex, memberId and a fixed 0. Without a connection no task starts and the error
		// view replaces the loading body.
		if(Tool.hasInternet(MyRecordListActivity.this)){
			listTask = new PageTask(OPT_LIST);
			listTask.execute(Tool.API_DOMAIN
                    + "/Record.svc/RecordListByMemberId/" + pageSize + "/" + pageIndex + "/" + memberId + "/0");
		}else{
			error_title.setText("连接出错");
            error.setVisibility(View.VISIBLE);
            dialogbody.setVisibility(View.GONE);
		}
	}
	
	private void startProgressDialog(String msg) {
    	// The message is set only when the dialog is built. Because stopProgressDialog nulls the
    	// field, the next start after a stop builds a new dialog with the new message.
    	if (progressDialog == null)
    	{
    		progressDialog = CustomProgressDialog.createDialog(this);
    		progressDialog.setMessage(msg);
    	}
 
    	progressDialog.show();//显示出来
    }
 
    /**
     * 停止人旋转式进度条
     */
    private void stopProgressDialog() {
    	if (progressDialog != null)
    	{
			progressDialog.dismiss();
			progressDialog = null;
    	}
    }
    
    
    /**
     * Clears conLL and then refills it, because ListAdapter hands it recycled rows that still hold
     * the views of the entry shown before. A new ImageLoader is made on each call.
     */
    public void getCommunityCon(String con,LinearLayout conLL){
		//显示图文
		ImageLoader imageConLoader=new ImageLoader(getApplicationContext());
		conLL.removeAllViews();
		// Splits on the "[img" and "img]" markers, so text parts and image parts alternate. For
		// "a[img x.jpg size=480x300 img]b" the parts are "a", " x.jpg size=480x300 ", "b"; only
		// parts holding "size=480x300" become images.
		String[] conArray = con.split("\\[img|img\\]");
		TextView tv;
		for(int i=0;i<conArray.length;i++){
			// Blank parts are skipped, so adjacent markers or surrounding whitespace add no empty
			// views.
			if(!conArray[i].trim().equals("")){
				if(conArray[i].contains("size=480x300")){
					// For the part " x.jpg size=480x300 " this gives "x.jpg".
					String picPath = conArray[i].replace("size=480x300", "").trim();
					ImageView img=new ImageView(MyRecordListActivity.this);
					imageConLoader.DisplayImage(picPath, img, R.drawable.default_img, false);
					img.setPadding(8, 8, 8, 8);
					// The click listener reads the path back from the tag. The "thumbnail_"
					// removal below turns "a/thumbnail_b.jpg" into "a/b.jpg" for the full-size
					// viewer.
					img.setTag(picPath);
					//设置图片点击事件
					img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
				            Intent i = new Intent(); 
				            i.putExtra("url", v.getTag().toString().replace("thumbnail_", "")); 
				            i.setClass(MyRecordListActivity.this, CommunityPictureActivity.class); 
				            MyRecordListActivity.this.startActivity(i);
				        }
				  	});
					
					conLL.addView(img);
				}else{
					tv=new TextView(MyRecordListActivity.this);
					// Text parts are parsed as HTML, and their img tags are resolved through
					// imageGetter.
					tv.setText(Html.fromHtml(conArray[i], imageGetter, null));
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextColor(Color.rgb(0,0,0));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);                                                      
					conLL.addView(tv);
				}
			}
		}
	}
	/**
	 * Holds one record: its server id, its recordTime string as received, and its URL-decoded
	 * content.
	 */
	class ItemEntity {
        private int mId;
        private String mDate;
        private String mContent;
        public ItemEntity(int pId, String pDate, String pContent){
            mId = pId;
            mDate = pDate;
            mContent = pContent;
        }
        public int getId() {
        	return mId;
        }
        public String getDate() {
        	return mDate;
        }
        public String getContent() {
        	return mContent;
        }
    }

    /**
     * mData is the activity's own list object, so appending to list or removing from it and then
     * calling notifyDataSetChanged is enough to update the rows.
     */
    class ListAdapter extends BaseAdapter {
        
        private class ViewHolder {
			LinearLayout lay_date;
			TextView date;
			LinearLayout content;
			TextView delete;
        }
        
        private Context mContext;
        private List<ItemEntity> mData;
        private LayoutInflater mLayoutInflater;        
        public ListAdapter(Context pContext, List<ItemEntity> pData){
        	super();
        	mContext = pContext;
        	mData = pData;
        	mLayoutInflater = LayoutInflater.from(mContext);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final ItemEntity itemEntity = (ItemEntity)getItem(position);
        	ViewHolder viewHolder;
        	// Child views are looked up only when a row is first inflated; recycled rows reuse the
        	// ViewHolder stored in their tag.
        	if(convertView == null){
        		convertView = mLayoutInflater.inflate(R.layout.my_record_list_item, null);
        		viewHolder = new ViewHolder();
        		viewHolder.lay_date = (LinearLayout)convertView.findViewById(R.id.topic_list_header_title_true);
	        	viewHolder.date = (TextView)convertView.findViewById(R.id.tv_date);
	        	viewHolder.content = (LinearLayout)convertView.findViewById(R.id.body);
	        	viewHolder.delete = (TextView)convertView.findViewById(R.id.tv_delete);
	        	
        		convertView.setTag(viewHolder);
        	} else {
        		viewHolder = (ViewHolder) convertView.getTag();
        	}
        	
        	getCommunityCon(itemEntity.getContent(), viewHolder.content);
        	
        	// Set again on every bind, so that a recycled delete button refers to this row's
        	// position and record id rather than to the row it showed before.
        	viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	delPosition = position;
					delConfirm(itemEntity.getId());
			    }
			});
    		
            //item在显示的时候根据情况隐藏或显示时间头
        	if(needDate(position)){
        		viewHolder.date.setText(itemEntity.getDate());
        		viewHolder.lay_date.setVisibility(View.VISIBLE);
        	}else{
        		viewHolder.lay_date.setVisibility(View.GONE);
        	}
        	
        	
            return convertView;
        }

        @Override
        public int getCount() {
        	// A null list counts as empty.
        	return (mData != null ? mData.size() : 0);
        }

        @Override
        public Object getItem(int position) {
        	return ((mData != null) && (position < getCount()) ? mData.get(position) : null);
        }
        
        @Override
        public long getItemId(int position) {
        	return position;
        }
        
        /**
    	 * 
    	 * @param position
    	 * @return boolean
    	 * false不需要显示
    	 * true需要显示
    	 */
        private boolean needDate(int position){
        	// Rows 0 and 1 with equal recordTime strings show one header, on row 0; a row whose
        	// string differs from the one above starts a new header. The strings are compared
        	// whole, and a null entry or a null date hides the header.
        	boolean needDate = false;
        	if(position == 0){
        		needDate = true;
        	}else if(position < 0){
        		needDate = false;
        	}else{
        		ItemEntity currentEntity = (ItemEntity) getItem(position);
    			ItemEntity previousEntity = (ItemEntity) getItem(position - 1);
    			
    			if(currentEntity != null && previousEntity != null){
    				String currentDate = currentEntity.getDate();
        			String previousDate = previousEntity.getDate();
        			
        			if(previousDate != null && currentDate != null){
        				needDate = currentDate.equals(previousDate) == true ? false : true;
        			}
    			}
        		
        	}
        	
        	return needDate;
        }
    }
    
    
    
    /**
     * Confirming shows a progress dialog and starts an OPT_DELETE task; cancelling only closes the
     * dialog.
     */
    private void delConfirm(final int recordId){
    	AlertDialog.Builder builder = new AlertDialog.Builder(MyRecordListActivity.this);
    	builder.setMessage("确定要删除该记录吗?");
    	builder.setTitle("提示");
    	builder.setPositiveButton("确定",
    			new android.content.DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int which) {
    			startProgressDialog("正在删除");
    			PageTask task = new PageTask(OPT_DELETE);
                task.execute(Tool.API_DOMAIN
                            + "/Record.svc/DelRecord/" + memberId + "/" + recordId);
    		}
    	});
    	builder.setNegativeButton("取消",
    			new android.content.DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int which) {
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
    }
    

    /**
     * A one-shot request: doInBackground makes a GET on the UI-independent thread and returns null
     * if it throws, and onPostExecute then applies the reply on the UI thread according to
     * OPT_FLAG.
     */
    class PageTask extends AsyncTask<String, Integer, String> {
        int OPT_FLAG;

        public PageTask(int flag){
        	OPT_FLAG = flag;
        }
        
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
            	s = ApiAndroidClient.communityGetRequest(params[0]);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            try{
            	if(OPT_FLAG == OPT_LIST){
            		JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("RecordListByMemberIdResult");
                    // Page 1 clears the list, so a refresh replaces the old rows instead of
                    // appending to them.
                    if (pageIndex == 1) list.clear();
    				// A page shorter than pageSize is taken as the last one and disables
    				// pull-to-load; a refresh offers it again, as onCreate does.
    				if(jsonArray.length()<pageSize) mListView.setPullLoadEnable(false);
    				for (int i = 0; i < jsonArray.length(); i++){
    					JSONObject jObject = (JSONObject) jsonArray.opt(i);
    					ItemEntity itemEntity = new ItemEntity(jObject.getInt("recordId"),
                    			jObject.getString("recordTime"),
                    			java.net.URLDecoder.decode(jObject.getString("con")));
                        
                        list.add(itemEntity);
                    }
    				
    				// A new adapter is set only for page 1; later pages rely on the adapter built
    				// then and only notify it.
    				if(pageIndex == 1){
    					simpleAdapter = new ListAdapter(MyRecordListActivity.this, list);
    					mListView.setAdapter(simpleAdapter);
    				}else{
    					simpleAdapter.notifyDataSetChanged();
    				}
    				
    				dialogbody.setVisibility(View.GONE);
                    error.setVisibility(View.GONE);
                    // The index rises only after a page has been parsed, so a failed page is
                    // requested again by the next load.
                    pageIndex++;
            	}else if(OPT_FLAG == OPT_DELETE){
            		JSONObject jsonObject = new JSONObject(result);
                    String delrst = jsonObject.getString("DelRecordResult");
                    // A reply of "1" is success, and only then is the row removed locally.
                    if (delrst.equals("1")) {
                    	Tool.makeText(MyRecordListActivity.this, "删除成功.");
                    	stopProgressDialog();
                        list.remove(delPosition);
                        simpleAdapter.notifyDataSetChanged();
                    }else{
                    	Tool.makeText(MyRecordListActivity.this, "删除失败.");
                    	stopProgressDialog();
                    }
            	}
            }catch (Exception ex){
                ex.printStackTrace();
                stopProgressDialog();
                //连接服务器失败 显示错误画面
                dialogbody.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            }
        }
    }
    
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try{
					// Pulls within 6 seconds of the last accepted refresh only stop the
					// indicators.
					if((new Date()).getTime()>refresTime + 6000){
						mListView.setPullLoadEnable(true);
	    				if(Tool.hasInternet(MyRecordListActivity.this)){
	    					// A running load is dropped, so its page cannot land after the reset.
	    					if (listTask != null) listTask.cancel(true);
	    					pageIndex = 1;
	    					listData();
	    				}
	    				// Stamped even without a connection, so a failed attempt also starts the
	    				// 6-second wait.
	    				refresTime = (new Date()).getTime();
	    			}
					// Always called, so the pull header stops even when the refresh was throttled
					// or failed.
					onLoad();
				}catch(Exception ex){}
			}
		}, 2000);
	}

	/**
	 * Stops both indicators, since either a refresh or a load-more can be showing one.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Uses the same 2-second delay as onRefresh before acting.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Loading more uses the current pageIndex, which already points at the next page
				// after the last success; it does nothing while a list request is still running.
				if(Tool.hasInternet(MyRecordListActivity.this) && (listTask == null || listTask.getStatus() == AsyncTask.Status.FINISHED)){ listData(); }
				onLoad();
			}
		}, 2000);
	}
}
