package yun.bao.tool;

import android.content.Context;

/**
 * Prenatal music (MusicListActivity) and the prenatal checks (CheckDetailActivity,
 * CheckItemDetailActivity): tables Music, [Check], CheckItem.
 */
public class DBHelper2 extends AssetDBHelper {

	public DBHelper2(Context context) {
		super(context, "music.db");
	}
}
