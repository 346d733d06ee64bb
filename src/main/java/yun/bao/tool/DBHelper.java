package yun.bao.tool;

import android.content.Context;

/** Pregnancy recipes (FoodActivity, FoodDetailActivity): table Food. */
public class DBHelper extends AssetDBHelper {

	public DBHelper(Context context) {
		super(context, "food.db");
	}
}
