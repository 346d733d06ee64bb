package yun.bao.check;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.DBHelper2;

/**
 * Lists the [Check] rows; a row opens CheckDetailActivity with its "CheckID" (a String, as that
 * screen reads it). CheckItemActivity does the same for CheckItem.
 */
public class CheckActivity extends ListActivity {
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private final int layout;
	private final String title, sql, key;
	private final Class<?> detail;

	public CheckActivity() {
		// Column 0 is the id and column 1 the title, and every query here must keep that shape.
		this(R.layout.check, "产检时间表", "select CheckID,Title from  [Check]  order by CheckID", CheckDetailActivity.class, "CheckID");
	}

	/**
	 * Lets a subclass list another table with its own layout, title, detail screen and extra key.
	 */
	protected CheckActivity(int layout, String title, String sql, Class<?> detail, String key) {
		this.layout = layout;
		this.title = title;
		this.sql = sql;
		this.detail = detail;
		this.key = key;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		Tool.setHeaderTitle(this, title);

		SQLiteDatabase sqlDB = new DBHelper2(this).getReadableDatabase();
		Cursor cursor = sqlDB.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The id is read as text, so the extra is always a String.
			map.put("id", cursor.getString(0));
			try {
				// Titles are stored as GBK bytes. If the decode fails, the row is kept without a
				// title.
				map.put("title", new String(cursor.getBlob(1), "GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			list.add(map);
		}
		cursor.close();
		sqlDB.close();
		setListAdapter(new SimpleAdapter(this, list, R.layout.check_list_item, new String[] { "title" },
				new int[] { R.id.check_title }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, detail);
		// Positions follow the query's order, which list keeps.
		i.putExtra(key, list.get(position).get("id"));
		startActivity(i);
	}

	public void back_click(View v) {
		finish();
	}
}
