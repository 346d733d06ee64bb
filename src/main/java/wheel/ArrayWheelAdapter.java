package wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/** Shows each element of an array as the text of one item layout (setItemResource). */
public class ArrayWheelAdapter<T> {

	private final Context context;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;
	/** In sp; 0 keeps the size the item layout gives. */
	private int textSize;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** The item view for index, reusing convertView (a view this adapter made earlier) when given. */
	public View getItem(int index, View convertView) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, null);
		TextView text = (TextView) view.findViewById(itemTextResource);
		text.setText(String.valueOf(items[index]));
		if (textSize > 0) {
			text.setTextSize(textSize);
		}
		return view;
	}
}
