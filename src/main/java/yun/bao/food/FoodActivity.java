/*
 * Shows a paged list of recipes for one of three categories, chosen by the integer extra "t" (1 to
 * 3). onCreate counts the category's pages with getPageNum, then findAllData loads the first page.
 * Each pull-to-load-more in onLoadMore adds the next page to the same list the adapter holds,
 * until the page counter reaches the page count. Tapping a row opens FoodDetailActivity with that
 * row's food id. PageID is shared state: findAllData both reads it for the offset and advances it,
 * so it must run once per page, in order.
 */
package yun.bao.food;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.norneria.android.ecom.EcManager;
import net.youmi.android.spot.SpotManager;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.DBHelper;
import yun.bao.tool.LazyAdapter;
import yun.bao.tool.XListView;

public class FoodActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Rows per page, used both for each query's LIMIT/OFFSET and for the page count.
	 */
	static final int PageSize = 10;

	DBHelper helper = new DBHelper(this);
	/**
	 * Index of the next page to load; starts at 0 and each findAllData call advances it.
	 */
	int PageID = 0;
	int pageNum = 0;
	int category = 0;
	private XListView mListView;
	/**
	 * Indexed by category - 1, so "t" must be 1, 2 or 3 or onCreate throws.
	 */
	String[] categoryArray = { "孕妇早期食谱", "孕妇中期食谱", "孕妇晚期食谱" };

	/**
	 * The one list shared with the adapter; findByCursor appends every new page here, so the
	 * adapter sees all pages loaded so far.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	LazyAdapter simpleAdapter;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.food);

		Bundle bundle = this.getIntent().getExtras();
		category = bundle.getInt("t");

		Tool.setHeaderTitle(this, categoryArray[category - 1]);

		try {
			// Must run before any query, since getPageNum and findAllData read from the helper's
			// database.
			helper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pageNum = getPageNum();

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);

		// Loads page 0 and moves PageID to 1; the returned list is this same field, so the adapter
		// is given the shared list.
		list = findAllData();
		simpleAdapter = new LazyAdapter(this, list);
		mListView.setAdapter(simpleAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// The click id is used as the index into list, and the row's food id is passed on
				// as a string.
				i.putExtra("fid", list.get((int) id).get("food_id"));
				i.setClass(FoodActivity.this, FoodDetailActivity.class);
				startActivity(i);
			}
		});

		// 设置事件监听
		mListView.setXListViewListener(this);
		mHandler = new Handler();

		StatService.onEvent(this, "food-list-" + category, "food-list", 1);// 统计
																			// 食谱列表页面浏览量
		
		//开启小窗口
		EcManager.startFloatWindowService(this); 
		
		//有米广告
		SpotManager.getInstance( this ).showSpotAds( this );
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the stats library can time each visit.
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
		// Runs after a 2-second delay on the main thread. With 25 rows pageNum is 3: the first two
		// load-mores fetch pages 1 and 2 (PageID becomes 3), and the third finds 3 > 3 false and
		// shows the no-more footer.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pageNum > PageID) {
					list = findAllData();
					// The list object itself is unchanged, so notifying the adapter is enough to
					// show the appended rows; onLoad then ends the loading indicators.
					simpleAdapter.notifyDataSetChanged();
					onLoad();
				} else {
					mListView.setFooterViewNoMore();
				}
			}
		}, 2000);
	}

	public ArrayList<HashMap<String, String>> findAllData() {

		// Category is compared as a quoted text value; the offset is PageID * PageSize, so page 2
		// reads rows 20 to 29.
		String sql = "select FoodID,FoodName,Picture from  Food  where Category="
				+ "'" + category + "'" + " Limit " + String.valueOf(PageSize)
				+ " Offset " + String.valueOf(PageID * PageSize);

		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);

		ArrayList<HashMap<String, String>> list = findByCursor(cursor);

		cursor.close();
		// Advanced after the query so the next call reads the following page.
		PageID++;
		return list;
	}

	int getPageNum() {
		String sql = "select count(*) from Food where Category=" + "'"
				+ category + "'";
		SQLiteDatabase sqlDB = helper.getReadableDatabase();
		Cursor rec = sqlDB.rawQuery(sql, null);
		// count(*) returns exactly one row, so moving to the last row lands on it.
		rec.moveToLast();
		long recSize = rec.getLong(0);
		rec.close();
		sqlDB.close();
		// Integer division rounded up: 20 rows give 2 pages, and 0 rows give none.
		return (int) ((recSize + PageSize - 1) / PageSize);
	}

	/**
	 * Appends one map per row, keyed food_id, food_img and food_name, to the shared list field
	 * rather than a new list, and returns that field; an empty cursor adds nothing.
	 */
	public ArrayList<HashMap<String, String>> findByCursor(Cursor cursor) {
		if (cursor.moveToFirst()) {
			do {

				int id = cursor.getInt(cursor.getColumnIndex("FoodID"));
				byte[] b = cursor.getBlob(cursor.getColumnIndex("FoodName"));

				String name = null;
				try {
					// Names are stored as GBK-encoded bytes; if the charset is not supported, name
					// stays null in the map.
					name = new String(b, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String picture = cursor.getString(cursor
						.getColumnIndex("Picture"));

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("food_id", String.valueOf(id));
				map.put("food_img", picture);
				map.put("food_name", name);
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public void back_click(View v) {
		finish();
		// Stops the floating window service started in onCreate as this screen closes.
		EcManager.stopFloatWindowService(this);
	}

	/**
	 * Downloads imageUrl over a blocking HTTP connection and decodes it; a malformed URL or I/O
	 * error is printed and null returned, as it is for a stream the decoder cannot read.
	 */
	public Bitmap getBitmap(String imageUrl) {
		Bitmap mBitmap = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			mBitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}
}
