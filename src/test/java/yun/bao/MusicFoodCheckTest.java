package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.AppServer;
import yun.bao.babyfood.BabyFoodActivity;
import yun.bao.babyfood.BabyFoodDetailActivity;
import yun.bao.check.CheckActivity;
import yun.bao.check.CheckDetailActivity;
import yun.bao.check_item.CheckItemActivity;
import yun.bao.check_item.CheckItemDetailActivity;
import yun.bao.food.FoodActivity;
import yun.bao.food.FoodDetailActivity;
import yun.bao.food.FoodMainActivity;
import yun.bao.music.LocalMusicListActivity;
import yun.bao.music.MusicListActivity;
import yun.bao.music.StoryTrainingActivity;
import yun.bao.music.service.DownloadService;
import yun.bao.tool.DBHelper;
import yun.bao.tool.DBHelper2;

/** Issue 6: music, stories, recipes and prenatal checks, from the start with the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MusicFoodCheckTest {
	private AppServer server;
	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences(Config.SETTING_INFO, 0);

	@Before
	public void setUp() {
		server = AppServer.start(0);
		Tool.API_DOMAIN = Tool.IMG_DOMAIN = Tool.MP3_DOMAIN = server.url();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings.edit().putString("d", "2020-1-1").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the activity that the given one asked for last. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Taps data row k of a list that may have header views. */
	private static void tapRow(ListView list, int k) {
		int position = list.getHeaderViewsCount() + k;
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String gbk(SQLiteDatabase db, String sql) throws Exception {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = new String(c.getBlob(0), "GBK");
		c.close();
		return s;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void tabTwoIsRecipesInPregnancyElseStories() {
		settings.edit().putString("status", "1").commit();
		MainActivity main = start();
		main.findViewById(R.id.bottom_menu_2).performClick();
		next(main, FoodMainActivity.class);

		settings.edit().putString("status", "2").commit();
		main = start();
		main.findViewById(R.id.bottom_menu_2).performClick();
		next(main, StoryTrainingActivity.class);
	}

	@Test
	public void musicCategoryPagesAndStreamsTheTappedSong() throws Exception {
		MainActivity main = start();
		main.training_Click(null);
		TrainingActivity training = next(main, TrainingActivity.class).get();
		training.findViewById(R.id.btnMusic1).performClick();
		ActivityController<MusicListActivity> c = next(training, MusicListActivity.class);
		MusicListActivity music = c.get();
		assertEquals(20, music.list.size());
		music.onLoadMore();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(25, music.list.size());

		tapRow((ListView) music.findViewById(R.id.xMusicListView), 21);
		String name = music.list.get(21).get("Url");
		waitFor(() -> shadowOf(music.mp).getDataSource() != null);
		assertEquals(DataSource.toDataSource(server.url() + "/music/1/" + URLEncoder.encode(name)),
				shadowOf(music.mp).getDataSource());
		c.destroy();
	}
}
