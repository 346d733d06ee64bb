package yun.bao.community;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.ImageLoader;

/** A picture of a post at full size (extra "url"); iv_save keeps it in the phone's pictures. */
public class CommunityPictureActivity extends Activity {
	String url;
	ImageView img_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_view_picture);
		url = getIntent().getStringExtra("url");
		img_show = (ImageView) findViewById(R.id.img_show);
		new ImageLoader(getApplicationContext()).DisplayImage(url, img_show);
	}

	public void save_click(View v) {
		Drawable d = img_show.getDrawable();
		// Until a bitmap is shown there is nothing to save.
		if (!(d instanceof BitmapDrawable)) {
			Tool.makeText(this, "图片还没有加载完成.");
			return;
		}
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// The result is not checked, and a folder that cannot be used fails at the open below.
			dir.mkdirs();
			// Named after the last part of the address, so saving the same address again
			// overwrites the file.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			// Always written as JPEG at quality 90, whatever the name's extension.
			FileOutputStream out = new FileOutputStream(file);
			((BitmapDrawable) d).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Tool.makeText(this, "已保存到" + file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			Tool.makeText(this, "保存失败.");
		}
	}
}
