/*
 * Shows the story menu: a local-stories button labelled with the count of MP3 files in
 * Tool.MUSIC_PATH, category buttons that open StoryMusicListActivity, and four food buttons that
 * open BabyFoodActivity. Each target gets its number in the "t" bundle extra. Back and Home open
 * the exit dialog instead of leaving at once.
 */
package yun.bao.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.norneria.android.ecom.EcManager;

import utils.FileUtils;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.babyfood.BabyFoodActivity;

public class StoryTrainingActivity extends Activity{
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.story_training);
		
		initViews();
		//停止悬浮广告
		EcManager.stopFloatWindowService(this);
		//底部菜单样式
		Tool.BottomMenuBind(this,2);
	}
	
	private void initViews() {
		//通过ID找到控件
		Button btn1 = (Button)findViewById(R.id.btnMusic0);
		FileUtils fileUtils = new FileUtils();
		// Without the folder the label shows a count of 0 instead of counting files.
		if(fileUtils.isExist(Tool.MUSIC_PATH)){
			btn1.setText("本地故事" + fileUtils.getMp3FilesCount(Tool.MUSIC_PATH) + "集");
		}else{
			btn1.setText("本地故事0集");
		}
		
		//为线性布局中的按钮设置序号和点击事件
		LinearLayout sLinerLayout = (LinearLayout)this.findViewById(R.id.layoutMusicButton);
		// Starts at child 1 and tags each Button with its child index, which becomes the category
		// "t"; the list screen reads its header at t - 1, so child 1 opens the first category.
		// Non-Button children still use up an index.
		for (int i = 1; i < sLinerLayout.getChildCount(); i++) {
			View v = sLinerLayout.getChildAt(i);
			if (v instanceof Button) {
				Button mButton = (Button) sLinerLayout.getChildAt(i);
				findViewById(mButton.getId()).setTag(i);
				findViewById(mButton.getId()).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						int i = (Integer)v.getTag();//获得每个button所携带的值
						getMusicList(i,0);//跳转到播放list
					}
				});
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The exit dialog is shown, and it decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Tool.exitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
 	public void food_Click_1(View v) {
		getFoodList(1);
	}

	public void food_Click_2(View v) {
		getFoodList(2);
	}

	public void food_Click_3(View v) {
		getFoodList(3);
	}

	public void food_Click_4(View v) {
		getFoodList(4);
	}

	private void getFoodList(int c) {
		// Passes c, 1 to 4 from the handlers above, as "t" to BabyFoodActivity.
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("t", c);
		i.putExtras(bundle);
		i.setClass(this, BabyFoodActivity.class);
		startActivity(i);
	}
	
	
	//本地故事
	public void music_Click_0(View v) {
		 Tool.forwardTargetNoFinish(StoryTrainingActivity.this, StoryLocalMusicListActivity.class);//跳转到播放list
	}
	
	private void getMusicList(int c,int score) {
			forwordMusicList(c);//跳转到播放list
	}
	
	private void forwordMusicList(int c){
		// This screen is not finished, so Back from the list returns here.
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("t", c);
		i.putExtras(bundle);
		i.setClass(StoryTrainingActivity.this, StoryMusicListActivity.class);
		startActivity(i);
	}
}
