/*
 * Lists the apps that can take a share intent, each row showing the app label and icon from the
 * package manager. Items are typed Object but cast to ResolveInfo in getView, so any other element
 * throws ClassCastException, and the layout must hold views with ids txtTitle and imgEvent.
 */
package com.daltevel.cutout.adapters;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.R;

public class ShareIntentListAdapter extends ArrayAdapter<Object> {
	private static class ViewHolder {
		public ImageView img;
		public TextView txtTitle;
	}
	
	private Activity context;
	private Object[] items;
	private int layoutId;
	
	public ShareIntentListAdapter(Activity context, int layoutResourceId, Object[] items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		layoutId = layoutResourceId;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		LayoutInflater inflater = context.getLayoutInflater();
		
		if (view == null) {
			view = inflater.inflate(layoutId, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			holder.img = (ImageView) view.findViewById(R.id.imgEvent);
			view.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// Label and icon come from the target's application, not its activity, so two share
		// targets in one app show the same text and image.
		holder.txtTitle.setText(((ResolveInfo) items[pos]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
		holder.img.setImageDrawable(((ResolveInfo) items[pos]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
		return view;
	}
}
