/*
 * Shows one Check record in full. onCreate reads the CheckID extra and fetches the matching row
 * through DBHelper2. It decodes the row's Title and Con bytes as GBK text and places them in two
 * TextViews and the header. back_click closes the screen, and the pause and resume hooks report to
 * StatService.
 */
package yun.bao.check;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.tool.DBHelper2;

public class CheckDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_detail);
		Bundle bundle = this.getIntent().getExtras();

		// The launching intent must carry a CheckID extra; it is bound to the query's placeholder
		// below.
		String cid = bundle.getString("CheckID");

		DBHelper2 dbHelper = new DBHelper2(this);

		// The table name is bracketed because CHECK is an SQL keyword.
		String sql = "select * from  [Check]  where CheckID=?";
		SQLiteDatabase sqlDB = dbHelper.getReadableDatabase();
		Cursor cursor = sqlDB.rawQuery(sql, new String[] { cid });
		// Only the first matching row is read.
		cursor.moveToFirst();

		// Title and content are stored as GBK-encoded blobs
		byte[] b_title = cursor.getBlob(cursor.getColumnIndex("Title"));
		byte[] b_con = cursor.getBlob(cursor.getColumnIndex("Con"));

		String title = null;
		String con = null;
		try {
			title = new String(b_title, "GBK");
			con = new String(b_con, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The cursor and database are closed before the views are filled, because the decoded
		// strings no longer depend on them.
		cursor.close();
		sqlDB.close();

		TextView txt_title = (TextView) findViewById(R.id.txt_txt_check_title);
		txt_title.setText(title);
		TextView txt_con = (TextView) findViewById(R.id.txt_check_con);
		txt_con.setText(con);
		
		// The same decoded title also goes to the screen header through Tool.
		Tool.setHeaderTitle(this, title);
	}

	/**
	 * Click handler that takes the clicked View; finishing returns to the previous screen.
	 */
	public void back_click(View v) {
		this.finish();
	}

	/**
	 * The pause and resume hooks pass this activity to StatService right after the framework
	 * calls.
	 */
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
}
