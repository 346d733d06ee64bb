package yun.bao.tool;

import android.content.Context;

/** Baby recipes (BabyFoodActivity, BabyFoodDetailActivity): table Food. */
public class BabyDBHelper extends AssetDBHelper {

	public BabyDBHelper(Context context) {
		super(context, "babyfood.db");
	}
}
