package yun.bao.check_item;

import yun.bao.R;
import yun.bao.check.CheckActivity;

/** Lists the CheckItem rows; a row opens CheckItemDetailActivity with its "ItemID". */
public class CheckItemActivity extends CheckActivity {
	public CheckItemActivity() {
		// The same screen as CheckActivity, over CheckItem with ItemID as the extra key.
		super(R.layout.check_item, "产检项目", "select ItemID,Title from  CheckItem  order by ItemID", CheckItemDetailActivity.class, "ItemID");
	}
}
