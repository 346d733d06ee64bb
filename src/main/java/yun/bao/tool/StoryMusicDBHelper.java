package yun.bao.tool;

import android.content.Context;

/** Stories (StoryMusicListActivity): table Music. */
public class StoryMusicDBHelper extends AssetDBHelper {

	public StoryMusicDBHelper(Context context) {
		super(context, "story.db");
	}
}
