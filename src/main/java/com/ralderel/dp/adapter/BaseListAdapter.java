package com.ralderel.dp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderel.doctorpatient.ResourceIds;

import java.util.List;
import java.util.Map;

/**
 * List adapter over maps: each row inflates the layout, keeps the views named in "to" as a View[]
 * under the dp__app_key1 tag, and shows the text of the matching "from" keys in them.
 */
public class BaseListAdapter extends BaseAdapter {
	protected List<? extends Map<String, ?>> data;
	protected int layout;
	protected String[] from;
	protected int[] to;
	protected LayoutInflater inflater;

	public BaseListAdapter(Context context, List<? extends Map<String, ?>> data, int layout,
			String[] from, int[] to) {
		this.data = data;
		this.layout = layout;
		this.from = from;
		this.to = to;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView == null ? newView(position, layout, data.get(position), parent) : convertView;
		bindView(position, view);
		return view;
	}

	/**
	 * Inflates a row; holder[i] is the view of to[i], null when the layout lacks it.
	 */
	public View newView(int position, int layout, Map<String, ?> item, ViewGroup parent) {
		View view = inflater.inflate(layout, parent, false);
		View[] holder = new View[to.length];
		for (int i = 0; i < to.length; i++) {
			holder[i] = view.findViewById(to[i]);
		}
		view.setTag(ResourceIds.StringIds.dp__app_key1, holder);
		return view;
	}

	/**
	 * A missing or null value shows as "".
	 */
	protected void bindView(int position, View view) {
		Map<String, ?> item = data.get(position);
		View[] holder = (View[]) view.getTag(ResourceIds.StringIds.dp__app_key1);
		for (int i = 0; i < holder.length; i++) {
			if (holder[i] instanceof TextView) {
				Object value = item == null ? null : item.get(from[i]);
				((TextView) holder[i]).setText(value == null ? "" : value.toString());
			}
		}
	}
}
