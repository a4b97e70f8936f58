/*
 * Feeds a grid with sticky section headers: items sit in one flat list, and each header says how
 * many of the following items it covers. getView inflates a cell only when no recycled one is
 * given, tints its fixed drawables with colours from mainAct and keeps its subviews in a
 * ViewHolder on the cell's tag, so later binds only set the title, the main image and the dogear
 * views. The adapter is also the grid's scroll listener and asks the parent fragment for more
 * content once the end is in view. Both lists are held by reference, so a caller that changes them
 * must notify the adapter before the grid shows the change.
 */
package com.daltevel.cutout.adapters;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_GridData_HeaderItem;
import com.daltevel.cutout.NH_GridData_Item;
import com.daltevel.cutout.NH_SubFragment_Grid;
import com.daltevel.cutout.NH_SubFragments;
import com.daltevel.cutout.R;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.daltevel.cutout.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;

public class NH_SubGridData_Adapter extends BaseAdapter implements AbsListView.OnScrollListener, StickyGridHeadersBaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<NH_GridData_Item> dataArray;
	private ArrayList<NH_GridData_HeaderItem> headerArray;
	private MainActivity mainAct;
	/**
	 * While true, getView shows every item as a plain colour tile with the dogear views hidden,
	 * whatever the item's type or parent fragment.
	 */
	private boolean disableDogear = true;
	/**
	 * onScroll casts this to NH_SubFragment_Grid, so when the adapter is the scroll listener the
	 * parent must be of that type or reaching the end throws ClassCastException.
	 */
	private Fragment parentFragment;
	
	public NH_SubGridData_Adapter(Context context, int layoutItem,ArrayList<NH_GridData_HeaderItem>  headerArray, ArrayList<NH_GridData_Item> rows, MainActivity mainAct, Fragment parentFragment) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainAct = mainAct;
		this.parentFragment = parentFragment;
		dataArray = rows;
		this.headerArray = headerArray;
	}
	
	@Override
	public int getCount() {
		return dataArray.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dataArray.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Parses the item's string id as a decimal long, e.g. "42" gives 42; a null or non-numeric
		// id throws NumberFormatException.
		return Long.parseLong(dataArray.get(position).getId());
	}
	
	/**
	 * Kept on each cell's tag so findViewById and the drawable tinting run once per inflated cell;
	 * dogearMask_visible records which branch of getView last bound the cell.
	 */
	static class ViewHolder {
		public ImageView image, image_dogear_background, imageButton1_Background, image_dogear_overlay, image_dogear;
		public TextView text;
		public ImageButton imageButton;
		public boolean dogearMask_visible;
		public Button button_dogear;
	}
	
	static class HeaderViewHolder {
		public TextView text;
		public View leftLine;
		public View rightLine;
	}
	
	/**
	 * Items go to headers in order by these counts: with counts 3 and 2, items 0 to 2 sit under
	 * header 0 and items 3 and 4 under header 1, so the counts are expected to add up to getCount.
	 */
	@Override
	public int getCountForHeader(int header) {
		return headerArray.get(header).getItemCount();
	}
	
	@Override
	public View getHeaderView(int headerNum, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subgrid_list_header, parent, false);
			holder = new HeaderViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.textView);
			holder.leftLine = convertView.findViewById(R.id.leftLine);
			holder.rightLine = convertView.findViewById(R.id.rightLine);
			
			// Colours are set only when a header is first inflated, so a recycled header keeps
			// them; Color.parseColor throws IllegalArgumentException on a string that is not a
			// valid colour.
			holder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
			holder.leftLine.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			holder.rightLine.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		// header text is the section title
		holder.text.setText(headerArray.get(headerNum).getTitle());
		
		return convertView;
	}
	
	@Override
	public int getNumHeaders() {
		return headerArray.size();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last item is visible: the category grid loads its next page.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			((NH_SubFragment_Grid) parentFragment).loadMoreContent();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_view_item, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.textView);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton1);
			holder.imageButton1_Background = (ImageView) convertView.findViewById(R.id.imageButton1_Background);
			holder.image_dogear_background = (ImageView) convertView.findViewById(R.id.image_dogear_background);
			holder.image_dogear = (ImageView) convertView.findViewById(R.id.image_dogear);
			holder.image_dogear_overlay = (ImageView) convertView.findViewById(R.id.image_dogear_overlay);
			holder.button_dogear = (Button) convertView.findViewById(R.id.button_dogear);
			
			// MULTIPLY tints with the theme colour while keeping shading: white areas take on the
			// colour and black areas stay black.
			Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen_bg);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
			holder.imageButton1_Background.setImageDrawable(mDrawable);
			
			mDrawable = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
			holder.imageButton.setImageDrawable(mDrawable);
			
			mDrawable = mainAct.getResources().getDrawable(R.drawable.daltevel_dogear_maske);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
			holder.image_dogear_background.setImageDrawable(mDrawable);
			
			// The theme is read only at inflation, so existing cells keep their text styling;
			// alpha 127 of 255 makes the title background about half transparent.
			if (mainAct.getSettings().settings.theme.equals(NH_ThemeEnum.NEW_TILE_LAYOUT)) {
				holder.text.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
				holder.text.getBackground().setAlpha(127);
				holder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
				
				ImageView imageView_gradient = (ImageView) convertView.findViewById(R.id.image_gradient);
				imageView_gradient.setVisibility(View.INVISIBLE);
			} else {
				holder.text.setTextColor(Color.WHITE);
				holder.text.setBackgroundColor(Color.TRANSPARENT);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final NH_GridData_Item item = (NH_GridData_Item) getItem(position);
		
		holder.text.setText(item.getTitle());
		
		// A plain colour tile for ARTICLE, MORE, MAP and WEBVIEW items or any item under an
		// NH_SubFragments parent; other types get the tinted mask with the dogear views shown.
		// Both branches set all four views and the flag because a recycled cell may still show the
		// other state.
		if (disableDogear || parentFragment instanceof NH_SubFragments || item.getType() == NH_InternalLinkEnum.ARTICLE || item.getType() == NH_InternalLinkEnum.MORE || item.getType() == NH_InternalLinkEnum.MAP || item.getType() == NH_InternalLinkEnum.WEBVIEW) {
			holder.image.setImageDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1())));
			holder.image_dogear_background.setVisibility(View.INVISIBLE);
			holder.image_dogear.setVisibility(View.INVISIBLE);
			holder.image_dogear_overlay.setVisibility(View.INVISIBLE);
			holder.button_dogear.setVisibility(View.INVISIBLE);
			holder.dogearMask_visible = false;
		} else {
			Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.beitrag_maske);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
			holder.image.setImageDrawable(mDrawable);
			
			Drawable dogEarDrawable = mainAct.getResources().getDrawable(R.drawable.daltevel_dog_ear);
			dogEarDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
			holder.image_dogear.setImageDrawable(dogEarDrawable);
			
			holder.image_dogear_background.setVisibility(View.VISIBLE);
			holder.image_dogear.setVisibility(View.VISIBLE);
			holder.image_dogear_overlay.setVisibility(View.VISIBLE);
			holder.button_dogear.setVisibility(View.VISIBLE);
			holder.dogearMask_visible = true;
		}
		
		// For MORE the tinted plus tile replaces the image set above. For other types, a null or
		// empty URL leaves that colour or mask image in place; a load still pending for the
		// recycled cell is cancelled so that it cannot replace either later.
		ImageLoader.getInstance().cancelDisplayTask(holder.image);
		if (item.getType() != NH_InternalLinkEnum.MORE) {
			
			ImageLoader loader = ImageLoader.getInstance();
			String photoUrl = item.getImageUrl();
			if (photoUrl != null && !photoUrl.equals("")) {
				loader.displayImage(photoUrl, holder.image);
			}
			
		} else {
			Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.pluskachel);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
			holder.image.setImageDrawable(mDrawable);
		}
		
		// A focusable child inside a grid cell keeps the cell from receiving item clicks, so both
		// buttons are made non-focusable.
		holder.imageButton.setFocusable(false);
		holder.button_dogear.setFocusable(false);
		
		// Setting a listener makes the button clickable, so taps on it stop there instead of
		// reaching the grid's item click; each bind replaces the previous listener.
		holder.imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.button_dogear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		return convertView;
	}
}
