package utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import yun.bao.Tool;

/**
 * Files under external storage; every path given is relative to it.
 */
public class FileUtils {

	private File file(String path) {
		// Every path resolves under the external storage root. A leading separator still resolves
		// there.
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Deletes the files in the folder; the folder itself stays. */
	public void deleteFilesByDirectory(String dir) {
		File[] files = file(dir).listFiles();
		// listFiles gives null for a missing folder or a file, and then nothing is deleted.
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					// Subfolders are skipped, and a failed delete is ignored.
					f.delete();
				}
			}
		}
	}

	public boolean isFileExist(String fileName, String dir) {
		return file(dir + File.separator + fileName).exists();
	}

	public boolean isExist(String dir) {
		return file(dir).exists();
	}

	public int getMp3FilesCount(String dir) {
		return mp3Names(dir).length;
	}

	/** One row per .mp3 file, by name, under the key "Url". */
	public ArrayList<HashMap<String, String>> getMp3Files(String dir) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String name : mp3Names(dir)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Url", name);
			list.add(map);
		}
		return list;
	}

	/** Full path of a file in the music folder. */
	public String getMp3Path(String fileName) {
		// Tool.MUSIC_PATH is also taken relative to external storage.
		return file(Tool.MUSIC_PATH + File.separator + fileName).getPath();
	}

	private String[] mp3Names(String dir) {
		// A missing folder gives null here, which becomes an empty array.
		String[] names = file(dir).list();
		if (names == null) {
			return new String[0];
		}
		ArrayList<String> mp3 = new ArrayList<String>();
		for (String name : names) {
			// Matches the extension in any case, e.g. SONG.MP3.
			if (name.toLowerCase().endsWith(".mp3")) {
				mp3.add(name);
			}
		}
		String[] sorted = mp3.toArray(new String[0]);
		// Sorted by String order, so uppercase names come before lowercase ones.
		Arrays.sort(sorted);
		return sorted;
	}
}
