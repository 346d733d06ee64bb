package yun.bao.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens' own SQL against the databases that ship in the assets. */
@RunWith(RobolectricTestRunner.class)
public class DBHelpersTest {

	/** Makes its helpers in field initialisers, before the base context is attached, as the screens do. */
	public static class Screen extends Activity {
		/**
		 * These initialisers run before the base context is attached, so a helper that used its
		 * context in its constructor would fail as soon as the screen is built.
		 */
		DBHelper food = new DBHelper(this);
		BabyDBHelper babyFood = new BabyDBHelper(this);
		DBHelper2 music = new DBHelper2(this);
		StoryMusicDBHelper story = new StoryMusicDBHelper(this);
	}

	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own screen and
	 * its own helpers.
	 */
	private final Screen screen = Robolectric.buildActivity(Screen.class).create().get();

	/**
	 * The text columns hold GBK bytes, so they are read as blobs and decoded. Reads from the
	 * cursor's current position to the end, then closes the cursor.
	 */
	private static List<String> gbk(Cursor cursor, String column) throws Exception {
		List<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(new String(cursor.getBlob(cursor.getColumnIndex(column)), "GBK"));
		}
		cursor.close();
		return list;
	}

	/**
	 * Closes the database as well as the cursor, so a caller must call getReadableDatabase again
	 * before its next query.
	 */
	private static long count(AssetDBHelper helper, String sql) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor rec = db.rawQuery(sql, null);
		rec.moveToLast();
		long n = rec.getLong(0);
		rec.close();
		db.close();
		return n;
	}

	@Test
	public void pregnancyRecipesPageAndOpen() throws Exception {
		screen.food.createDataBase();
		// FoodActivity: the count closes the database, the page query opens it again.
		assertEquals(12, count(screen.food, "select count(*) from Food where Category='1'"));
		// Offset 10 into 12 rows leaves 2, which is the size of the second page asserted below.
		Cursor page = screen.food.getReadableDatabase().rawQuery(
				"select FoodID,FoodName,Picture from  Food  where Category='1' Limit 10 Offset 10", null);
		page.moveToFirst();
		String fid = String.valueOf(page.getInt(page.getColumnIndex("FoodID")));
		// Back before the first row, since gbk begins with moveToNext.
		page.moveToPosition(-1);
		assertEquals(2, gbk(page, "FoodName").size());
		for (int t = 2; t <= 3; t++) {
			assertTrue(count(screen.food, "select count(*) from Food where Category='" + t + "'") > 0);
		}
		// FoodDetailActivity
		SQLiteDatabase db = screen.food.getReadableDatabase();
		Cursor detail = db.rawQuery("select * from  Food  where FoodID=?", new String[] { fid });
		assertTrue(detail.moveToFirst());
		assertEquals("f" + fid + ".jpg", detail.getString(detail.getColumnIndex("Picture")));
		assertEquals("胡萝卜炒鸡丁", new String(detail.getBlob(detail.getColumnIndex("FoodName")), "GBK"));
		assertTrue(Html.fromHtml(new String(detail.getBlob(detail.getColumnIndex("MainStuff")), "GBK")).toString().startsWith("鸡肉"));
		detail.close();
		db.close();
	}

	@Test
	public void babyRecipesOfEveryCategoryOpen() throws Exception {
		screen.babyFood.createDataBase();
		for (int t = 1; t <= 4; t++) {
			Cursor page = screen.babyFood.getReadableDatabase().rawQuery(
					"select FoodID,FoodName,Picture from  Food  where Category='" + t + "' Limit 10 Offset 0", null);
			// moveToLast fails on an empty page, so each of categories 1 to 4 needs at least one
			// row.
			assertTrue(page.moveToLast());
			String fid = String.valueOf(page.getInt(page.getColumnIndex("FoodID")));
			page.close();
			// BabyFoodDetailActivity puts the id into the SQL.
			SQLiteDatabase db = screen.babyFood.getReadableDatabase();
			Cursor detail = db.rawQuery("select * from  Food  where FoodID=" + fid, null);
			assertEquals(1, gbk(detail, "Con").size());
			db.close();
		}
	}

	@Test
	public void musicAndStoriesPageByTwenty() throws Exception {
		screen.music.createDataBase();
		screen.story.createDataBase();
		assertEquals(25, count(screen.music, "select count(*) from Music where Category='1'"));
		List<String> names = gbk(screen.music.getReadableDatabase().rawQuery(
				"select MusicID,Url,Category from  Music  where Category='1' Limit 20 Offset 20", null), "Url");
		assertEquals("[爱的进行曲21.mp3, 爱的进行曲22.mp3, 爱的进行曲23.mp3, 爱的进行曲24.mp3, 爱的进行曲25.mp3]", names.toString());
		for (int c = 1; c <= 25; c++) {
			assertTrue(count(screen.music, "select count(*) from Music where Category='" + c + "'") > 0);
		}
		assertEquals(25, count(screen.story, "select count(*) from Music where Category='1'"));
		for (int c = 1; c <= 6; c++) {
			assertTrue(gbk(screen.story.getReadableDatabase().rawQuery("select MusicID,Url,Category from  Music  where Category='" + c
					+ "' Limit 20 Offset 0", null), "Url").get(0).endsWith("01.mp3"));
		}
	}

	@Test
	public void checksReadWithoutCreateDataBase() throws Exception {
		// CheckDetailActivity and CheckItemDetailActivity never call createDataBase.
		SQLiteDatabase db = new DBHelper2(screen).getReadableDatabase();
		assertEquals("[第二次产检（孕16周）]", gbk(db.rawQuery("select * from  [Check]  where CheckID=?", new String[] { "2" }), "Title").toString());
		db.close();
		db = new DBHelper2(screen).getReadableDatabase();
		assertEquals("[B超]", gbk(db.rawQuery("select * from  CheckItem  where ItemID=?", new String[] { "1" }), "Title").toString());
		db.close();
	}
}
