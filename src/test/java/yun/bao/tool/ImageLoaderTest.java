package yun.bao.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.FileUtils;
import utils.HttpDownloader;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	/**
	 * Polls up to 250 times at 20 ms, about 5 s, and runs pending main-looper tasks each time so a
	 * posted drawable can land. A timeout just returns, and the next assertion fails.
	 */
	private static void waitForDrawable(ImageView view) throws InterruptedException {
		for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void picturesLoadIntoViewsAndFileCacheWhichCleanEmpties() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The 8 by 6 size lets the width check below tell this picture apart from a placeholder.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] pngBytes = png.toByteArray();
		// Counts every request, so a cache hit shows up as no change in the count.
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 takes a free port, and a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/p.png") ? pngBytes : path.equals("/t") ? "{\"a\":\"孕宝\"}".getBytes("UTF-8") : null;
			// A length of -1 sends no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Application app = RuntimeEnvironment.getApplication();
			ImageView view = new ImageView(app);
			new ImageLoader(app).DisplayImage(base + "/p.png", view);
			waitForDrawable(view);
			assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
			File cache = new File(Environment.getExternalStorageDirectory(), "yunbao_cache");
			assertEquals(1, cache.list().length);

			// a missing picture leaves the stub in place
			ImageView missing = new ImageView(app);
			new ImageLoader(app).DisplayImage(base + "/none.png", missing, android.R.drawable.ic_delete, false);
			// When the stub stays there is nothing to poll for, so this waits a fixed time
			// instead.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(android.R.drawable.ic_delete, shadowOf(missing.getDrawable()).getCreatedFromResId());

			// a second view of the same picture needs no new request
			int before = hits.get();
			ImageView again = new ImageView(app);
			new ImageLoader(app).DisplayImage(base + "/p.png", again, android.R.drawable.ic_delete, false);
			// Checked without waiting, so the bitmap has to be set during DisplayImage itself and
			// not fetched again.
			assertTrue(again.getDrawable() instanceof BitmapDrawable);
			assertEquals(before, hits.get());

			new FileUtils().deleteFilesByDirectory("yunbao_cache");
			// list() gives null for a missing folder, so this also checks that the folder itself
			// is kept.
			assertEquals(0, cache.list().length);

			// Non-ASCII text sent as UTF-8 must come back unchanged, and a 404 gives null.
			assertEquals("{\"a\":\"孕宝\"}", new HttpDownloader().download(base + "/t"));
			assertNull(new HttpDownloader().download(base + "/gone"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void fileUtilsFindsTheDownloadedMp3s() throws Exception {
		FileUtils fileUtils = new FileUtils();
		assertFalse(fileUtils.isExist("yunbao_music"));
		// A missing folder counts as 0 rather than throwing.
		assertEquals(0, fileUtils.getMp3FilesCount("yunbao_music"));
		File dir = new File(Environment.getExternalStorageDirectory(), "yunbao_music");
		dir.mkdirs();
		for (String name : new String[] { "b.mp3", "a.MP3", "notes.txt" }) {
			new File(dir, name).createNewFile();
		}
		assertTrue(fileUtils.isExist("yunbao_music"));
		assertEquals(2, fileUtils.getMp3FilesCount("yunbao_music"));
		// The extension check ignores case and leaves out the text file. b.mp3 was made first, yet
		// a.MP3 is listed first.
		assertEquals("[{Url=a.MP3}, {Url=b.mp3}]", fileUtils.getMp3Files("yunbao_music/").toString());
		assertTrue(fileUtils.isFileExist("b.mp3", "yunbao_music"));
		assertFalse(fileUtils.isFileExist("c.mp3", "yunbao_music"));
		// The only b.mp3 made is in yunbao_music, so the path must point there.
		assertTrue(new File(fileUtils.getMp3Path("b.mp3")).isFile());
	}
}
