package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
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
import yun.bao.music.DownLoadService2;
import yun.bao.music.LocalMusicListActivity;
import yun.bao.music.MusicListActivity;
import yun.bao.music.StoryLocalMusicListActivity;
import yun.bao.music.StoryMusicListActivity;
import yun.bao.music.StoryTrainingActivity;
import yun.bao.music.service.DownloadService;
import yun.bao.tool.DBHelper2;

/** Music, stories, recipes and prenatal checks, from the start with the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MusicFoodCheckTest {
	private AppServer server;
	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences(Config.SETTING_INFO, 0);

	@Before
	public void setUp() {
		server = AppServer.start(0);
		Tool.API_DOMAIN = Tool.IMG_DOMAIN = Tool.MP3_DOMAIN = server.url();
		// Every data source reports 2000 ms and no preparation delay, which the local player shows
		// as "00:02".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Lets the external music folder be counted and written.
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
		// Returns the controller so a test can destroy the screen and release its player.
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

	/**
	 * Text in these tables is stored as GBK blobs. The query must return a row, or getBlob fails
	 * on the empty cursor.
	 */
	private static String gbk(SQLiteDatabase db, String sql) throws Exception {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = new String(c.getBlob(0), "GBK");
		c.close();
		return s;
	}

	/**
	 * Polls for up to 400 × 25 ms, about 10 s, idling the main looper each round so results from
	 * background threads are delivered. The test fails if the condition is still false.
	 */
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
		// Status "1" makes tab 2 open recipes, and status "2" makes it open stories.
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
		// 20 songs on the first page. Loading more adds 5, making 25.
		assertEquals(20, music.list.size());
		music.onLoadMore();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(25, music.list.size());

		// Row 21 comes from the second page.
		tapRow((ListView) music.findViewById(R.id.xMusicListView), 21);
		String name = music.list.get(21).get("Url");
		// The source is set off the main thread, so it has to be polled for.
		waitFor(() -> shadowOf(music.mp).getDataSource() != null);
		// Category 1 streams from /music/1/ with the name URL-encoded.
		assertEquals(DataSource.toDataSource(server.url() + "/music/1/" + URLEncoder.encode(name)),
				shadowOf(music.mp).getDataSource());
		c.destroy();
	}

	@Test
	public void storyCategoryStreamsFromTheStoryFolder() throws Exception {
		settings.edit().putString("status", "2").commit();
		MainActivity main = start();
		main.findViewById(R.id.bottom_menu_2).performClick();
		StoryTrainingActivity stories = next(main, StoryTrainingActivity.class).get();
		stories.findViewById(R.id.btnMusic2).performClick();
		ActivityController<StoryMusicListActivity> c = next(stories, StoryMusicListActivity.class);
		StoryMusicListActivity story = c.get();
		tapRow((ListView) story.findViewById(R.id.xMusicListView), 1);
		waitFor(() -> shadowOf(story.mp).getDataSource() != null);
		// Category 2 of the stories streams from /story/2/.
		assertEquals(DataSource.toDataSource(server.url() + "/story/2/" + URLEncoder.encode(story.list.get(1).get("Url"))),
				shadowOf(story.mp).getDataSource());
		c.destroy();
	}

	/** Live command threads of the streaming players. */
	private static long commandThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("mpHandlerThread")).count();
	}

	@Test
	public void musicCommandsKeepOrderOnOneThreadThatEndsWithTheScreen() throws Exception {
		SQLiteDatabase db = new DBHelper2(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Song 1 gets a name with a space, stored as GBK bytes like the other rows.
		db.execSQL("update Music set Url=? where MusicID=1", new Object[] { "a b".getBytes("GBK") });
		db.close();
		// Counted first, so threads left behind by other tests do not count.
		long threads = commandThreads();
		ActivityController<MusicListActivity> c = Robolectric.buildActivity(MusicListActivity.class, new Intent().putExtra("t", 1)).setup();
		MusicListActivity music = c.get();
		tapRow((ListView) music.findViewById(R.id.xMusicListView), 2);
		// Row 2 and then two steps back end on song 1 only if the commands run in order.
		music.previous(null);
		music.previous(null);
		// the first song, its space sent as %20
		waitFor(() -> DataSource.toDataSource(server.url() + "/music/1/a%20b").equals(shadowOf(music.mp).getDataSource()));
		// Any number of commands share at most one new command thread.
		assertTrue(commandThreads() <= threads + 1);

		// closed without a network: the player is still released and the thread ends
		shadowOf((ConnectivityManager) music.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		c.destroy();
		// END means the player was released.
		waitFor(() -> shadowOf(music.mp).getState() == ShadowMediaPlayer.State.END && commandThreads() <= threads);
	}

	@Test
	public void closedPlayersNoLongerHearCalls() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), Tool.MUSIC_PATH);
		dir.mkdirs();
		// A one-byte file, so each local list has a row to play.
		Files.write(new File(dir, "0.mp3").toPath(), new byte[1]);
		// a released player throws, as on a device
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		for (Class<? extends Activity> type : Arrays.asList(MusicListActivity.class, StoryMusicListActivity.class,
				LocalMusicListActivity.class, StoryLocalMusicListActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, new Intent().putExtra("t", 1)).setup();
			TelephonyManager tm = (TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE);
			c.destroy();
			// A call after destroy must reach no listener, which LISTEN_NONE shows.
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
			assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
		}
	}

	@Test
	public void downloadLandsInMusicFolderAndLocalPlayerListsIt() throws Exception {
		MainActivity main = start();
		main.training_Click(null);
		TrainingActivity training = next(main, TrainingActivity.class).get();
		assertEquals("本地音乐0首", text(training, R.id.btnMusic0));
		training.findViewById(R.id.btnMusic2).performClick();
		ActivityController<MusicListActivity> c = next(training, MusicListActivity.class);
		MusicListActivity music = c.get();
		tapRow((ListView) music.findViewById(R.id.xMusicListView), 1);
		String name = music.list.get(1).get("Url");
		File file = new File(Environment.getExternalStorageDirectory(), Tool.MUSIC_PATH + "/" + name);

		// a failed download leaves no file that would pass for a downloaded one
		AppServer down = AppServer.start(0);
		down.stop();
		Tool.MP3_DOMAIN = down.url();
		shadowOf(music).clearStartedServices(); // the floating shop icon's
		music.findViewById(R.id.btnMusicDown).performClick();
		// Started services are only recorded, so the service is built and run by hand, here with
		// startId 1.
		Robolectric.buildService(DownloadService.class, shadowOf(music).getNextStartedService()).create().startCommand(0, 1);
		// Whatever was written before the failure is removed.
		waitFor(() -> !file.exists());

		Tool.MP3_DOMAIN = server.url();
		music.findViewById(R.id.btnMusicDown).performClick();
		ServiceController<DownloadService> s = Robolectric
				.buildService(DownloadService.class, shadowOf(music).getNextStartedService()).create().startCommand(0, 2);
		waitFor(() -> shadowOf(s.get()).isStoppedBySelf());
		// The stub serves 2 × 39 × 104 = 8112 bytes.
		assertEquals(2 * 39 * 104, file.length());
		NotificationManager nm = (NotificationManager) s.get().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("孕宝", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
		music.findViewById(R.id.btnMusicDown).performClick();
		// A song already on disk is not downloaded again.
		assertEquals("亲,该音乐已经下载了哦.", ShadowToast.getTextOfLatestToast());
		c.destroy();

		// the local player lists it next to another file, and a tap plays that row
		Files.copy(file.toPath(), new File(file.getParentFile(), "0.mp3").toPath());
		training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
		assertEquals("本地音乐2首", text(training, R.id.btnMusic0));
		training.music_Click_0(null);
		LocalMusicListActivity local = next(training, LocalMusicListActivity.class).get();
		ListView list = (ListView) local.findViewById(R.id.xMusicListView);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Row 1 is the downloaded song, listed after "0.mp3".
		tapRow(list, 1);
		assertEquals(name, text(local, R.id.tvLocalMusicTitle));
		assertEquals("00:02", text(local, R.id.tvMusicTotalTime));
	}

	@Test
	public void aKilledSongDownloadIsNotRestartedWithoutItsIntent() throws Exception {
		Intent intent = new Intent().putExtra("mp3Name", "a.mp3").putExtra("c", 1).putExtra("filePath", "music");
		DownloadService s = Robolectric.buildService(DownloadService.class, intent).create().get();
		// START_NOT_STICKY means a killed service is not restarted with a null intent.
		assertEquals(Service.START_NOT_STICKY, s.onStartCommand(intent, 0, 1));
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void aSongDownloadThatCannotWriteItsFileSaysSo() throws Exception {
		// the service's file goes under /sdcard, which cannot be written here
		ServiceController<DownLoadService2> s = Robolectric.buildService(DownLoadService2.class).create();
		waitFor(() -> shadowOf(s.get()).isStoppedBySelf());
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) s.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// Inflating the RemoteViews exposes the text the notification shows.
		View shown = shadowOf(nm).getNotification(1111).contentView.apply(s.get(), null);
		assertEquals("下载失败", ((TextView) shown.findViewById(R.id.TextView01)).getText().toString());
	}

	@Test
	public void recipeRowsOpenTheirRecords() throws Exception {
		settings.edit().putString("status", "1").commit();
		MainActivity main = start();
		main.findViewById(R.id.bottom_menu_2).performClick();
		FoodMainActivity foods = next(main, FoodMainActivity.class).get();
		foods.food_Click_1(null);
		FoodActivity food = next(foods, FoodActivity.class).get();
		ListView list = (ListView) food.findViewById(R.id.xListView);
		food.onLoadMore();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The first page has 10 recipes and loading more adds 2, making 12. Row 11 is the last
		// one.
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		tapRow(list, 11);
		FoodDetailActivity detail = next(food, FoodDetailActivity.class).get();
		assertEquals(rowName(list, 11), text(detail, R.id.txt_food_detail_food_name));

		StoryTrainingActivity stories = Robolectric.buildActivity(StoryTrainingActivity.class).setup().get();
		stories.food_Click_2(null);
		BabyFoodActivity baby = next(stories, BabyFoodActivity.class).get();
		list = (ListView) baby.findViewById(R.id.xListView);
		tapRow(list, 2);
		BabyFoodDetailActivity babyDetail = next(baby, BabyFoodDetailActivity.class).get();
		assertEquals(rowName(list, 2), text(babyDetail, R.id.txt_food_detail_food_name));
	}

	private static String rowName(ListView list, int k) {
		return ((Map<?, ?>) list.getItemAtPosition(list.getHeaderViewsCount() + k)).get("food_name").toString();
	}

	@Test
	public void checkRowsOpenTheirText() throws Exception {
		CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
		// Row k shows the record with id k + 1, so row 2 is CheckID 3 and row 4 is ItemID 5.
		tapRow(check.getListView(), 2);
		CheckDetailActivity detail = next(check, CheckDetailActivity.class).get();
		SQLiteDatabase db = new DBHelper2(check).getReadableDatabase();
		assertEquals(gbk(db, "select Con from [Check] where CheckID=3"), text(detail, R.id.txt_check_con));

		CheckItemActivity items = Robolectric.buildActivity(CheckItemActivity.class).setup().get();
		tapRow(items.getListView(), 4);
		CheckItemDetailActivity item = next(items, CheckItemDetailActivity.class).get();
		db = new DBHelper2(check).getReadableDatabase();
		assertEquals(gbk(db, "select Con from CheckItem where ItemID=5"), text(item, R.id.txt_check_item_con));
	}
}
