/*
 * Shows push subscriptions as an expandable list of groups with child entries, each row with a
 * title and a check or no-check icon tinted with the activity's menu colour. Rows are styled from
 * the activity's navbar and menu colours only when first inflated. Tapping a child row or a
 * group's button flips the item's subscribed flag, swaps the icon at once and reports the change
 * with its positions to NH_Fragment_PushCenterList. Ids are all zero and not stable, and children
 * are not selectable.
 */
package com.daltevel.cutout.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_Fragment_PushCenterList;
import com.daltevel.cutout.NH_Subscription_ExpandableGroup;
import com.daltevel.cutout.R;

public class NH_PushCenter_ExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Looked up by key with the group position, while getGroupCount uses size(), so keys must run
	 * from 0 to size minus 1; a missing key gives null and the callers then throw
	 * NullPointerException.
	 */
	private final SparseArray<NH_Subscription_ExpandableGroup> groups;
	public LayoutInflater inflater;
	public Activity activity;
	private MainActivity mainAct;
	private NH_Fragment_PushCenterList fragment;

	public NH_PushCenter_ExpandableAdapter(
			Activity act,
			SparseArray<NH_Subscription_ExpandableGroup> groups, MainActivity mainAct,
			NH_Fragment_PushCenterList fragment) {
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
		this.mainAct = mainAct;
		this.fragment = fragment;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are stored as NH_Subscription_ExpandableGroup objects, which getChildView casts
		// them back to.
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group id is 0; hasStableIds returns false to match.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		final NH_Subscription_ExpandableGroup child = (NH_Subscription_ExpandableGroup) getChild(groupPosition, childPosition);
		TextView text;
		ImageView image;

		
		// Theme colours are applied only when a row is inflated, so recycled rows keep them and
		// only the title and icon change per bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelistview_listrow_details_subscription, 
					parent, false);
			text = (TextView) convertView.findViewById(R.id.textView1);
			image = (ImageView) convertView.findViewById(R.id.imageView1);
			
			// set GUI dependent on theme
			text.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor(mainAct.getColors().getColorNavbar())));
			text.setTextColor(Color.parseColor(mainAct.getColors()
					.getColorMenu()));
			
			View bottom_line = convertView.findViewById(R.id.bottom_line);
			bottom_line.setBackgroundColor(Color.parseColor(mainAct
					.getColors().getColorMenu()));
			
		}else{
			text = (TextView) convertView.findViewById(R.id.textView1);
			image = (ImageView) convertView.findViewById(R.id.imageView1);
		}
		
		// Final copy so the click listener can swap the icon of this row.
		final ImageView view = image;
		text.setText(child.getTitle());
		
		// The icon shows the model's current flag on every bind.
		if (child.getSubscripted()) {
			Drawable mDrawable = mainAct.getResources().getDrawable(
					R.drawable.check);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(mainAct.getColors().getColorMenu()),
					PorterDuff.Mode.MULTIPLY));
			image.setImageDrawable(mDrawable);
		} else {
			Drawable mDrawable = mainAct.getResources().getDrawable(
					R.drawable.no_check);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(mainAct.getColors().getColorMenu()),
					PorterDuff.Mode.MULTIPLY));
			image.setImageDrawable(mDrawable);
		}
		
		// Listener is replaced on each bind, so a recycled row always toggles the child it now
		// shows. The model flag changes first, then the icon, then the fragment is told with the
		// group and child positions and the new state.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (child.getSubscripted()) {
					child.setSubscripted(false);
					Drawable mDrawable = mainAct.getResources().getDrawable(
							R.drawable.no_check);
					mDrawable.setColorFilter(new PorterDuffColorFilter(Color
							.parseColor(mainAct.getColors().getColorMenu()),
							PorterDuff.Mode.MULTIPLY));
					view.setImageDrawable(mDrawable);
					fragment.subandUnsubscribe(groupPosition, childPosition,
							false);
				} else {
					child.setSubscripted(true);
					Drawable mDrawable = mainAct.getResources().getDrawable(
							R.drawable.check);
					mDrawable.setColorFilter(new PorterDuffColorFilter(Color
							.parseColor(mainAct.getColors().getColorMenu()),
							PorterDuff.Mode.MULTIPLY));
					view.setImageDrawable(mDrawable);
					fragment.subandUnsubscribe(groupPosition, childPosition, true);
				}
			}
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same key lookup as getChild, so a missing group key throws here too.
		return groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Expand and collapse only forward to the base class.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		final NH_Subscription_ExpandableGroup group = (NH_Subscription_ExpandableGroup) getGroup(groupPosition);
		TextView text;
		final ImageView image;
		
		// As for children, theme styling runs only at inflation; a group row's whole background
		// takes the navbar colour.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelistview_listrow_group_subscription, parent, false);
			text = (TextView) convertView.findViewById(R.id.textView1);
			image = (ImageView) convertView.findViewById(R.id.imageView1);
			
			// set GUI dependent on theme
			convertView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColorNavbar())));
			text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
			
			View bottom_line = convertView.findViewById(R.id.bottom_line);
			bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
			
		}else{
			text = (TextView) convertView.findViewById(R.id.textView1);
			image = (ImageView) convertView.findViewById(R.id.imageView1);
		}
		
		text.setText(group.getTitle());
		
		if (group.getSubscripted()) {
			Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColorMenu()), PorterDuff.Mode.MULTIPLY));
			image.setImageDrawable(mDrawable);
		} else {
			Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColorMenu()), PorterDuff.Mode.MULTIPLY));
			image.setImageDrawable(mDrawable);
		}
		
		// A group is toggled only through button1; the listener is set on each bind and captures
		// this group and its position.
		final Button btn = (Button) convertView.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (group.getSubscripted()) {
					group.setSubscripted(false);
					Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
					mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColorMenu()),
							PorterDuff.Mode.MULTIPLY));
					image.setImageDrawable(mDrawable);
					// The two-argument call reports a whole group, unlike the three-argument call
					// used for children.
					fragment.subandUnsubscribe(groupPosition, false);
				} else {
					group.setSubscripted(true);
					Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
					mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColorMenu()), 
							PorterDuff.Mode.MULTIPLY));
					image.setImageDrawable(mDrawable);
					fragment.subandUnsubscribe(groupPosition, true);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so their toggle runs only through the row listener set in
		// getChildView.
		return false;
	}
}
