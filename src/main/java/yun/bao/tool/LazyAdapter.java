package yun.bao.tool;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import yun.bao.R;
import yun.bao.Tool;

/**
 * Recipe rows: the picture Tool.IMG_DOMAIN + "/food/" + food_img, loaded by ImageLoader, and
 * the name food_name.
 */
public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	public ImageLoader imageLoader;

	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		imageLoader = new ImageLoader(a);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = LayoutInflater.from(activity).inflate(R.layout.list_item, parent, false);
		}
		HashMap<String, String> food = data.get(position);
		((TextView) vi.findViewById(R.id.food_name)).setText(food.get("food_name"));
		imageLoader.DisplayImage(Tool.IMG_DOMAIN + "/food/" + food.get("food_img"),
				(ImageView) vi.findViewById(R.id.food_img));
		return vi;
	}
}
