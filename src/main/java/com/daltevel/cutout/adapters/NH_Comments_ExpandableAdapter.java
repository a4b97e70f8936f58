/*
 * Feeds an ExpandableListView with comments. Each group row is a top-level comment, and each child
 * row is an entry from that comment's getChildren() list, which is also cast to
 * NH_Comments_ExpandableGroup. Rows are inflated once and colored from MainActivity's color set at
 * that time. After that they are rebound from a view holder kept in the row's tag whenever the
 * list recycles them. Group rows carry a reply button that passes the comment id to the owning
 * NH_SubFragment_Detail through answerCommentIsClicked, and both row kinds load the author image
 * through the shared ImageLoader.
 */
package com.daltevel.cutout.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_Comments_ExpandableGroup;
import com.daltevel.cutout.NH_SubFragment_Detail;
import com.daltevel.cutout.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.request.CachedSpiceRequest;

public class NH_Comments_ExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Read with get(position), which in a SparseArray is a lookup by key, not by index, so keys
	 * must run from 0 to size()-1. A missing key makes get return null, and the later
	 * getChildren() call or the field reads on the group then throw NullPointerException.
	 */
	private final SparseArray<NH_Comments_ExpandableGroup> groups;
	public LayoutInflater inflater;
	public Activity activity;
	/**
	 * Supplies the color strings and language strings for every row; each color goes through
	 * Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
	 */
	private MainActivity mainAct;
	/**
	 * Receives the reply clicks from group rows.
	 */
	private NH_SubFragment_Detail parentFrag;
	
	public NH_Comments_ExpandableAdapter(Activity act, SparseArray<NH_Comments_ExpandableGroup> groups, MainActivity mainAct,NH_SubFragment_Detail parentFrag) {
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
		this.mainAct = mainAct;
		this.parentFrag = parentFrag;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	/**
	 * Every child reports id 0, and hasStableIds returns false, so these ids are declared not
	 * stable.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	private enum ImageState {
		EMPTY, LOADING_WITH_NETWORK, LOADING_CACHE_ONLY, LOADING_COMPLETE
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,  boolean isLastChild, View convertView, ViewGroup parent) {
		final View itemView;
		// Views are looked up and colored only on a fresh inflation. A recycled convertView keeps
		// the colors set when it was created, so a later color change in mainAct reaches only
		// newly inflated rows.
		if (convertView == null) {
			
			itemView = inflater.inflate( R.layout.expandablelistview_listrow_details_comments, parent, false);
			final ChildViewHolder viewHolder = new ChildViewHolder(itemView);
			viewHolder.backgroundHeaderView = (RelativeLayout) itemView.findViewById(R.id.rl);
			viewHolder.text = (TextView) itemView.findViewById(R.id.textView1);
			viewHolder.text2 = (TextView) itemView.findViewById(R.id.textView2);
			
			// Replaces whatever the ChildViewHolder constructor found under R.id.image with the
			// view under R.id.imageView.
			viewHolder.image = (ImageView) itemView.findViewById(R.id.imageView);

			viewHolder.text3 = (TextView) itemView.findViewById(R.id.textView3);
			
			// Child rows use color2 as the row background, while group rows use color1.
			itemView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor2())));
			
			viewHolder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
			viewHolder.text2.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
			
			viewHolder.text3.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
			viewHolder.text3.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));
			
			viewHolder.image.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			viewHolder.backgroundHeaderView.setBackgroundColor(Color.parseColor(mainAct
					.getColors().getColor1()));
			
			// The holder stored here is read back below on every call, for both new and recycled
			// rows.
			itemView.setTag(viewHolder);
			
		} else {
			itemView = convertView;
		}
		
		
		// Replies are read as the same type as top-level comments, so they expose the same author,
		// date and text getters.
		final NH_Comments_ExpandableGroup child = (NH_Comments_ExpandableGroup) getChild(groupPosition, childPosition);
		ChildViewHolder holder = (ChildViewHolder) itemView.getTag();
		holder.text.setText(child.getAuthorName());
		// The date is followed by a space and the language's clock suffix.
		holder.text2.setText(child.getDatum() + " " + mainAct.getLang().clock); 
		holder.text3.setText(child.getText());
		// Loads the author image asynchronously into the view
		ImageLoader.getInstance().displayImage(child.getAuthorImg(), holder.image);
		
		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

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
	
		final View itemView;
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.expandablelistview_listrow_group_comments, parent, false);
			final GroupViewHolder viewHolder = new GroupViewHolder(itemView);
			viewHolder.backgroundHeaderView = (RelativeLayout) itemView.findViewById(R.id.rl);
			viewHolder.text = (TextView) itemView.findViewById(R.id.textView1);
			viewHolder.text2 = (TextView) itemView.findViewById(R.id.textView2);
			viewHolder.image = (ImageView) itemView.findViewById(R.id.imageView);
			viewHolder.imageButton = (ImageButton) itemView.findViewById(R.id.button);
			viewHolder.text3 = (TextView) itemView.findViewById(R.id.textView3);
			// Group rows use color1 as the row background, where child rows use color2; the text
			// colors match the child scheme.
			itemView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1())));
			viewHolder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
			viewHolder.text2.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
			viewHolder.text3.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
			viewHolder.text3.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));
			viewHolder.image.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			viewHolder.backgroundHeaderView.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			viewHolder.imageButton.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			Drawable replyIcon = mainAct.getResources().getDrawable(R.drawable.kommentar_beantworten);
			// MULTIPLY tints the reply icon with color2, the same color as the author and date
			// texts.
			replyIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
			viewHolder.imageButton.setImageDrawable(replyIcon);
			itemView.setTag(viewHolder);
		} else {
			itemView = convertView;
		}
		final NH_Comments_ExpandableGroup group = (NH_Comments_ExpandableGroup) getGroup(groupPosition);
		
		GroupViewHolder holder = (GroupViewHolder) itemView.getTag();
		
		// Numbers groups in reverse of their position. With 5 groups, position 0 shows "5. " and
		// position 4 shows "1. ".
		holder.text.setText((this.getGroupCount()-groupPosition)+". "+group.getAuthorName());
		holder.text2.setText(group.getDatum() + " " + mainAct.getLang().clock);
		holder.text3.setText(group.getText());
	
		
		// A new listener is set on each bind, so a recycled row's button reports the id of the
		// group it now shows, not the one it was created for.
		holder.imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parentFrag.answerCommentIsClicked(group.getId());
			}
		});
		
		ImageLoader.getInstance().displayImage(group.getAuthorImg(), holder.image);
		
		return itemView;
	}

	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Views of a group row, cached in the row's tag so rebinding skips the lookups.
	 */
	static class GroupViewHolder {
		public ImageState imageState;
		public CachedSpiceRequest<Bitmap> pendingRequest;
		public TextView text, text3;
		public TextView text2;
		public RelativeLayout backgroundHeaderView;
		public ImageView image;
		public ImageButton imageButton;
		

		/**
		 * Sets image from R.id.image; getGroupView then reassigns it from R.id.imageView.
		 */
		public GroupViewHolder(View itemView) {
			image = (ImageView) itemView.findViewById(R.id.image);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	static class ChildViewHolder {
		public ImageState imageState;
		public CachedSpiceRequest<Bitmap> pendingRequest;
		public TextView text, text3;
		public TextView text2;
		public RelativeLayout backgroundHeaderView;
		public ImageView image;

		public ChildViewHolder(View itemView) {
			image = (ImageView) itemView.findViewById(R.id.image);
			
		}
	}
}
