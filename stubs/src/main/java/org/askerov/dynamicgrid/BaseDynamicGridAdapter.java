// Stand-in for DynamicGrid (org.askerov.dynamicgrid.BaseDynamicGridAdapter): a BaseAdapter over its own copy of the given items that can remove one.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	private final List<Object> mItems = new ArrayList<Object>();

	/**
	 * The items are copied; columnCount is the grid's column count, which this adapter does not need.
	 */
	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mItems.addAll(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(Object item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}
}
