/*
 * Shows one recipe's full details, looked up by the "fid" string extra that FoodActivity passes.
 * onCreate runs a single parameterized query on the Food table, decodes each text column from GBK
 * bytes and fills the text views, four of them as HTML. It then asks ImageLoader to fetch the
 * picture from the image domain. The cursor and database are closed only after every column has
 * been read, before the image request starts.
 */
package yun.bao.food;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;

import net.norneria.android.ecom.EcManager;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.DBHelper;
import yun.bao.tool.ImageLoader;

public class FoodDetailActivity extends Activity {

	public ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.food_detail);
		String fid = getIntent().getExtras().getString("fid");
		Tool.setHeaderTitle(this, "食谱详细内容");

		DBHelper helper = new DBHelper(this);

		String sql = "select * from  Food  where FoodID=?";

		SQLiteDatabase sqlDB = helper.getReadableDatabase();
		// The id is bound as a parameter rather than joined into the SQL text.
		Cursor cursor = sqlDB.rawQuery(sql, new String[] { fid });
		// Assumes the id matches a row; with no match, the column reads below throw.
		cursor.moveToFirst();

		// Every text column is stored as GBK bytes and read raw as a blob, to be decoded below.
		byte[] b = cursor.getBlob(cursor.getColumnIndex("FoodName"));
		byte[] b_method = cursor.getBlob(cursor.getColumnIndex("Method"));
		byte[] b_taste = cursor.getBlob(cursor.getColumnIndex("Taste"));
		byte[] b_con = cursor.getBlob(cursor.getColumnIndex("Con"));
		byte[] b_degree = cursor.getBlob(cursor.getColumnIndex("Degree"));
		byte[] b_plantime = cursor.getBlob(cursor.getColumnIndex("PlanTime"));
		byte[] b_quantity = cursor.getBlob(cursor.getColumnIndex("Quantity"));
		byte[] b_cooktime = cursor.getBlob(cursor.getColumnIndex("CookTime"));
		byte[] b_main_stuff = cursor.getBlob(cursor
				.getColumnIndex("MainStuff"));
		byte[] b_spices = cursor.getBlob(cursor.getColumnIndex("Spices"));
		byte[] b_other = cursor.getBlob(cursor.getColumnIndex("Other"));

		String name = null;
		String method = null;
		String taste = null;
		String con = null;
		String degree = null;
		String plantime = null;
		String quantity = null;
		String cooktime = null;
		String main_stuff = null;
		String spices = null;
		String other = null;
		// One try covers all eleven decodings, so an unsupported charset leaves every string null.
		try {
			name = new String(b, "GBK");
			method = new String(b_method, "GBK");
			taste = new String(b_taste, "GBK");
			con = new String(b_con, "GBK");
			degree = new String(b_degree, "GBK");
			plantime = new String(b_plantime, "GBK");
			quantity = new String(b_quantity, "GBK");
			cooktime = new String(b_cooktime, "GBK");
			main_stuff = new String(b_main_stuff, "GBK");
			spices = new String(b_spices, "GBK");
			other = new String(b_other, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Plain text holding the picture's file name, joined into the image URL below.
		String pic = cursor.getString(cursor.getColumnIndex("Picture"));

		TextView food_name = (TextView) findViewById(R.id.txt_food_detail_food_name);
		food_name.setText(name);

		TextView txt_method = (TextView) findViewById(R.id.txt_method);
		txt_method.setText(method);

		TextView txt_taste = (TextView) findViewById(R.id.txt_taste);
		txt_taste.setText(taste);

		TextView tv_food_detail_title_how = (TextView) findViewById(R.id.tv_food_detail_title_how);
		// Trimmed so spaces stored around the name don't appear before the suffix; a null name
		// makes this line throw.
		tv_food_detail_title_how.setText(name.trim() + "的做法：");

		TextView txt_degree = (TextView) findViewById(R.id.txt_degree);
		txt_degree.setText(degree);

		TextView txt_plantime = (TextView) findViewById(R.id.txt_plantime);
		txt_plantime.setText(plantime);

		TextView txt_quantity = (TextView) findViewById(R.id.txt_quantity);
		txt_quantity.setText(quantity);

		TextView txt_cooktime = (TextView) findViewById(R.id.txt_cooktime);
		txt_cooktime.setText(cooktime);

		TextView txt_main_stuff = (TextView) findViewById(R.id.txt_main_stuff);
		// These four columns hold HTML markup, so they go through Html.fromHtml while the other
		// fields are shown as plain text.
		txt_main_stuff.setText(Html.fromHtml(main_stuff));

		TextView txt_spices = (TextView) findViewById(R.id.txt_spices);
		txt_spices.setText(Html.fromHtml(spices));

		TextView txt_other = (TextView) findViewById(R.id.txt_other);
		txt_other.setText(Html.fromHtml(other));

		TextView tv_food_detail_con_how = (TextView) findViewById(R.id.tv_food_detail_con_how);
		tv_food_detail_con_how.setText(Html.fromHtml(con));

		cursor.close();
		// Every value needed later, pic included, was copied out above, so the cursor and database
		// can be closed before the image loads.
		sqlDB.close();

		imageLoader = new ImageLoader(this);

		ImageView food_image = (ImageView) findViewById(R.id.ivFoodDetail);

		// The full URL is the image domain, then "/food/", then the stored file name.
		imageLoader.DisplayImage(Tool.IMG_DOMAIN + "/food/" + pic, food_image);

		// Counts views per recipe by putting the id in the event label.
		StatService.onEvent(this, "food-detail", "food-detail" + fid, 1);// 统计 食谱详细页面浏览量

		// 开启小窗口
		EcManager.startFloatWindowService(this);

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

	public void back_click(View v) {
		// Unlike FoodActivity's back_click, leaves the floating window service running.
		finish();
	}
}
