package yun.bao.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt SQLite database that ships in the assets under the same file name. The
 * constructor only keeps the Context, so screens can create their helper in a field initialiser.
 */
public class AssetDBHelper extends SQLiteOpenHelper {

	private final Context context;
	private final String name;

	public AssetDBHelper(Context context, String name) {
		super(context, name, null, 1);
		this.context = context;
		this.name = name;
	}

	/** Copies the database from the assets into the databases folder when it is not there yet. */
	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(name);
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		// Copied under a temporary name first, so a broken copy never counts as present.
		File tmp = new File(file.getPath() + ".tmp");
		InputStream in = context.getAssets().open(name);
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot create " + file);
		}
	}

	/**
	 * Some screens read without calling createDataBase first; copying here keeps them from
	 * opening an empty database in its place. Reopens after a caller closed the database.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		try {
			createDataBase();
		} catch (IOException e) {
			throw new SQLiteException("cannot copy " + name + ": " + e);
		}
		return super.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
