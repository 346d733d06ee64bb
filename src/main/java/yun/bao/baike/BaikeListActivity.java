package yun.bao.baike;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import yun.bao.R;
import yun.bao.Tool;
import yun.bao.community.ApiAndroidClient;

/** The entries of one encyclopedia category ("sortId", titled "sortName"), grouped; an entry opens its article. */
public class BaikeListActivity extends Activity {
	ExpandableListView expandableListView;
	List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
	List<List<Map<String, Object>>> entries = new ArrayList<List<Map<String, Object>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baike_list);
		Tool.setHeaderTitle(this, getIntent().getStringExtra("sortName"));
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				Intent intent = new Intent(BaikeListActivity.this, BaikeDetailActivity.class);
				// Entry ids are stored as Integer, which this cast relies on.
				intent.putExtra("id", (Integer) entries.get(group).get(child).get("id"));
				startActivity(intent);
				return true;
			}
		});
		if (Tool.hasInternet(this)) {
			// sortId is 1 when the caller gives none.
			new PageTask().execute(Tool.API_DOMAIN + "/Baike.svc/GetBaiKeList/" + getIntent().getIntExtra("sortId", 1));
		} else {
			Tool.makeText(this, "连接出错");
		}
	}

	public void back_click(View v) {
		finish();
	}

	class PageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return ApiAndroidClient.communityGetRequest(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray array = new JSONObject(result).getJSONArray("GetBaiKeListResult");
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					// Names arrive URL-encoded and are decoded before grouping, so equal names
					// join one group.
					String name = URLDecoder.decode(o.getString("_group"));
					// Groups appear in the order their first entry arrives, so entries need not
					// come sorted by group.
					if (!names.contains(name)) {
						names.add(name);
						Map<String, Object> group = new HashMap<String, Object>();
						group.put("group", name);
						groups.add(group);
						// groups and entries grow together, so a name's index in names is also its
						// index in both lists.
						entries.add(new ArrayList<Map<String, Object>>());
					}
					Map<String, Object> entry = new HashMap<String, Object>();
					entry.put("id", o.getInt("_id"));
					entry.put("title", URLDecoder.decode(o.getString("_title")));
					// Each entry joins its group's list in the order it arrives.
					entries.get(names.indexOf(name)).add(entry);
				}
				expandableListView.setAdapter(new SimpleExpandableListAdapter(BaikeListActivity.this, groups,
						R.layout.baike_group, new String[] { "group" }, new int[] { R.id.group }, entries,
						R.layout.baike_list_item, new String[] { "title" }, new int[] { R.id.item }));
			} catch (Exception e) {
				e.printStackTrace();
				Tool.makeText(BaikeListActivity.this, "连接出错");
			}
		}
	}
}
