/*
 * Shows every field of one recipe, looked up by the fid extra that the list screen sends. It reads
 * the matching Food row, decodes its text columns from GBK bytes and fills the TextViews,
 * rendering four of them as HTML. It then closes the cursor and database and asks ImageLoader to
 * fetch the picture from the image server. StatService gets an event tagged with the recipe id.
 */
package yun.bao.babyfood;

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
import yun.bao.tool.BabyDBHelper;
import yun.bao.tool.ImageLoader;

/*
 * @desc
 * 宝宝食谱显示详细内容
 */

public class BabyFoodDetailActivity extends Activity {
	/**
	 * Created in onCreate and used once, to load the recipe photo.
	 */
	public ImageLoader imageLoader; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baby_food_detail);
		Tool.setHeaderTitle(this, "食谱详细内容");
		
		//列表页传来的参数
		Bundle extras = getIntent().getExtras();
		// Holds the FoodID as text and is pasted straight into the SQL below, so it must be a
		// number.
		String fid = extras.getString("fid");
		//取得宝宝食谱某一条食谱
		BabyDBHelper helper = new BabyDBHelper(this);
		String strSQL = "select * from  Food  where FoodID=" + fid; 
		SQLiteDatabase sqlDB = helper.getReadableDatabase(); 
		Cursor cursor = sqlDB.rawQuery(strSQL,  null);  
		// Assumes the row exists; every read below comes from this first row.
		cursor.moveToFirst();
		 //食物名字
        byte[] b_name = cursor.getBlob(cursor.getColumnIndex("FoodName"));
        //烹饪方法，煎蒸炸
         byte[] b_method = cursor.getBlob(cursor.getColumnIndex("Method"));
        //口味，清淡、浓烈、素食
         byte[] b_taste = cursor.getBlob(cursor.getColumnIndex("Taste"));
         // Con ends up as HTML in the how-to section, tv_food_detail_con_how.
         byte[] b_con = cursor.getBlob(cursor.getColumnIndex("Con"));
         byte[] b_degree = cursor.getBlob(cursor.getColumnIndex("Degree"));
         //烹制时间，15分钟、2小时
         byte[] b_plantime = cursor.getBlob(cursor.getColumnIndex("PlanTime"));
         //用量
         byte[] b_quantity = cursor.getBlob(cursor.getColumnIndex("Quantity"));
         //烹制时间
         byte[] b_cooktime = cursor.getBlob(cursor.getColumnIndex("CookTime"));
         //主要食材
         byte[] b_main_stuff = cursor.getBlob(cursor.getColumnIndex("MainStuff"));
         //香料
         byte[] b_spices = cursor.getBlob(cursor.getColumnIndex("Spices"));
         //有关此类宝宝食谱的其他建议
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
          

       //将bytes数组转换为以GBK编码的字符串
       try {
		// All eleven decodes share one try, so if GBK were unsupported every string from here on
		// would stay null.
		name = new String(b_name,"GBK");
		method = new String(b_method,"GBK");
		taste = new String(b_taste,"GBK");
		con = new String(b_con, "GBK"); //Con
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
		//照片名字
		String pic = cursor.getString(cursor.getColumnIndex("Picture"));
		
		      
		/*
		 * 赋值
		 */
		TextView food_name = (TextView) findViewById(R.id.txt_food_detail_food_name);
		food_name.setText(name);  
		
		TextView txt_method = (TextView) findViewById(R.id.txt_method);
		txt_method.setText(method);
		 
		
		TextView txt_taste = (TextView) findViewById(R.id.txt_taste);
		txt_taste.setText(taste);
		
		TextView tv_food_detail_title_how =(TextView)findViewById(R.id.tv_food_detail_title_how);
		// The name is trimmed before the suffix is added, so padding stored in the column does not
		// show inside the heading.
		tv_food_detail_title_how.setText( name.trim()+ "的做法：");		
		
		TextView txt_degree = (TextView) findViewById(R.id.txt_degree);
		txt_degree.setText(degree);
		
		TextView txt_plantime = (TextView) findViewById(R.id.txt_plantime);
		txt_plantime.setText(plantime);
		
		TextView txt_quantity = (TextView) findViewById(R.id.txt_quantity);
		txt_quantity.setText(quantity);
		
		TextView txt_cooktime = (TextView) findViewById(R.id.txt_cooktime);
		txt_cooktime.setText(cooktime);
		
		TextView txt_main_stuff = (TextView) findViewById(R.id.txt_main_stuff);
		// MainStuff, Spices, Other and Con go through Html.fromHtml, so their stored text is
		// treated as HTML markup; the remaining fields are shown as raw text.
		txt_main_stuff.setText(Html.fromHtml(main_stuff));
		
		TextView txt_spices = (TextView) findViewById(R.id.txt_spices);
		txt_spices.setText(Html.fromHtml(spices));
		
		TextView txt_other = (TextView) findViewById(R.id.txt_other);
		txt_other.setText(Html.fromHtml(other));
		 
		
		TextView tv_food_detail_con_how =(TextView)findViewById(R.id.tv_food_detail_con_how);
		tv_food_detail_con_how.setText(Html.fromHtml(con));
 
		//游标释放
		cursor.close();
		//数据库关闭
		sqlDB.close();
		
		imageLoader = new ImageLoader(this);
		//宝宝食谱显示照片
		ImageView food_image = (ImageView) findViewById(R.id.ivFoodDetail);
		// The URL is IMG_DOMAIN, then /food/, then the Picture value; a Picture of a.jpg gives
		// IMG_DOMAIN/food/a.jpg.
		imageLoader.DisplayImage(Tool.IMG_DOMAIN+"/food/"+pic, food_image);
		 
		//百度统计记录事件
		StatService.onEvent(this, "food-detail", "food-detail"+fid, 1);
		
		EcManager.startFloatWindowService(this); 
		
	}
	
	/**
	 * StatService.onPause and onResume are called from matching lifecycle hooks.
	 */
	protected void onPause(){
        super.onPause();
        StatService.onPause(this);  
    } 
     
    protected void onResume(){
    	super.onResume();
    	StatService.onResume(this); 
    } 
	
	public void back_click(View v){
		finish();
	}
	
	
}
