/*
 * Runs the "more" screen: the bottom menu, a notification on/off switch kept in shared preferences
 * under "notic", cache clearing, version checking, logout, and click handlers that open other
 * screens. The stored "notic" value is the source of truth: onCreate and onclick_notic both read
 * it before choosing the icon, and the field only caches the last read. The logout button is
 * hidden when Dal reports member id -1. startProgressDialog and stopProgressDialog share the
 * progressDialog field and are used as a pair around the cache deletion.
 */
package yun.bao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import model.Dal;

import net.norneria.android.ecom.EcManager;

import utils.FileUtils;

import yun.bao.baike.BaikeMainActivity;
import yun.bao.check.CheckActivity;
import yun.bao.check_item.CheckItemActivity;
import yun.bao.community.CommunityMainActivity;
import yun.bao.member.MemberInfoActivity;
import yun.bao.news.NewsListActivity;
import yun.bao.toolkit.BabyHeightActivity;
import yun.bao.toolkit.KnowActivity;
import yun.bao.toolkit.VaccineActivity;
import yun.bao.view.CustomProgressDialog;

public class MoreActivity extends Activity{
	private TextView notic_reply;
	private TextView setting_open;
	/**
	 * Mirrors the "notic" preference: 1 means on and any other value means off.
	 */
	private int isNotic;
	private int isPush;
	private Button more_tab_logout;
	/**
	 * Null whenever no dialog exists: created lazily by startProgressDialog and set back to null
	 * by stopProgressDialog.
	 */
	private CustomProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.more);
        EcManager.stopFloatWindowService(this);
        more_tab_logout = (Button) findViewById(R.id.more_tab_logout);
        notic_reply = (TextView) findViewById(R.id.notic_reply);

        SharedPreferences settings = getSharedPreferences(Config.SETTING_INFO,Context.MODE_PRIVATE);
        // A missing key defaults to 1, so on first run notifications show as on with the
        // setting_open icon.
        isNotic = settings.getInt("notic", 1);

        if(isNotic == 1){
        	notic_reply.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.setting_open),null);
        }else{
        	notic_reply.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.setting_close),null);
        }

        Dal d = new Dal(MoreActivity.this);
        // An id of -1 is treated as logged out, so there is nothing to log out of and the button
        // is removed from the layout with GONE.
        if(d.getMemberId() == -1){
        	more_tab_logout.setVisibility(android.view.View.GONE);
        }
        
        Tool.BottomMenuBind(this,5);
    }
	
    /**
     * The tool_Click_N handlers take a View so the layout's onClick attributes can bind them, and
     * each opens one tool screen through Tool.forwardTargetNoFinish.
     */
    public void tool_Click_1(View v)
    {
        Tool.forwardTargetNoFinish(MoreActivity.this,FenMianActivity.class);
    }
    public void tool_Click_2(View v)
    {
        Tool.forwardTargetNoFinish(MoreActivity.this,BaoActivity.class);
    }
    public void tool_Click_3(View v)
    {
        Tool.forwardTargetNoFinish(MoreActivity.this,BloodtypeActivity.class);
    }
    public void tool_Click_4(View v)
    {
        Tool.forwardTargetNoFinish(MoreActivity.this,CheckActivity.class);
    }
    public void tool_Click_5(View v)
    {
        Tool.forwardTargetNoFinish(MoreActivity.this,CheckItemActivity.class);
    }
    public void tool_Click_6(View v)
    {
        Tool.forwardTargetNoFinish(MoreActivity.this,BabyHeightActivity.class);
    }
    public void tool_Click_7(View v)
    {
        Tool.forwardTargetNoFinish(MoreActivity.this,KnowActivity.class);
    }
    public void tool_Click_8(View v)
    {
        Tool.forwardTargetNoFinish(MoreActivity.this,VaccineActivity.class);
    }


	public void checkVersion(View v)
	{
		// The version check runs only with a connection; offline it shows a toast and does nothing
		// else.
		if(Tool.hasInternet(this))
	    {
	    	Tool.checkVersion(MoreActivity.this);
	    }else
	    {
	    	Tool.makeText(this,"亲,你的网络不给力，请检查是否已连接网络");
	    }
	}
	
	/**
	 * Clears the stored login through Dal, then leaves with Tool.forwardTarget rather than the
	 * forwardTargetNoFinish the other handlers use.
	 */
	public void loginOut(View v)
    {
    	Dal d = new Dal(this.getBaseContext());
    	d.loginOut();
    	Tool.makeText(this,"退出成功.");
    	Tool.forwardTarget(this, CommunityMainActivity.class);
    }
	
	public void home(View v)
	{
		Tool.forwardTargetNoFinish(this, MemberInfoActivity.class);
	}
	public void baike(View v)
	{
		Tool.forwardTargetNoFinish(this, BaikeMainActivity.class);
	}
	public void news(View v){
		Tool.forwardTargetNoFinish(this, NewsListActivity.class);
	}
	public void setting(View v)
	{
		Tool.forwardTargetNoFinish(this, SettingActivity.class);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		// Back and home both open the exit dialog and stop there, so the screen stays under it.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
	  {  
		  Tool.exitDialog(this);
		  return true;
	  }  
	      
	  return super.onKeyDown(keyCode, event);  
	}
	
	/**
	 * Re-reads the stored value instead of trusting the field, writes the opposite and swaps the
	 * icon: stored 1 becomes 0 with setting_close, and anything else becomes 1 with setting_open.
	 */
	public void onclick_notic(View v){
		SharedPreferences settings = getSharedPreferences(Config.SETTING_INFO,Context.MODE_PRIVATE);
		isNotic = settings.getInt("notic", 1);
		SharedPreferences.Editor editor = settings.edit();
        if(isNotic==1){
        	notic_reply.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.setting_close),null);
        	editor.putInt("notic", 0);
        }else{
        	editor.putInt("notic", 1);
        	notic_reply.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.setting_open),null);
        }
        // commit writes synchronously, so onCreate sees the new value the next time the screen
        // opens.
        editor.commit();
	}
	
	/**
	 * The deletion runs on the calling thread between showing and dismissing the dialog, so the
	 * "done" toast appears only after deleteFilesByDirectory returns.
	 */
	public void clean(View v){
		startProgressDialog("正在清理");
		FileUtils fileUtils = new FileUtils();
 	   fileUtils.deleteFilesByDirectory("yunbao_cache");
 	   stopProgressDialog();
 	  Tool.makeText(MoreActivity.this,"清理完成");
	}
	
	public void feedback(View v){
		Tool.forwardTargetNoFinish(MoreActivity.this,FeedbackActivity.class);
	}
	/**
	 * 打开进度条
	 */
	private void startProgressDialog(String msg) {
		
		// The message is set only when the dialog is built; since stopProgressDialog resets the
		// field, each start after a stop builds a fresh dialog with the new text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	/**
	 * 停止进度条
	 */
	private void stopProgressDialog() {
		
		// Does nothing when no dialog exists, so calling it twice is harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
