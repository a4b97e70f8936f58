/*
 * Builds the tiles of a rearrangeable home grid from NH_GridData_Item entries, on top of a dynamic
 * grid base adapter that holds the item list. getView inflates grid_view_item only when no view is
 * recycled, tints its fixed parts from MainActivity's colour strings and theme, and caches the
 * child views in a ViewHolder. Each bind then picks the tile image, the dog-ear overlay and the
 * title for the item at that position. Taps on the delete and dog-ear buttons are passed to the
 * parent fragment, which must be an NH_Fragment_GridView or the cast in the listener throws. The
 * scroll callbacks do nothing.
 */
package com.daltevel.cutout.adapters;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_Fragment_GridView;
import com.daltevel.cutout.NH_GridData_Item;
import com.daltevel.cutout.NH_SubFragments;
import com.daltevel.cutout.R;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.daltevel.cutout.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class NH_GridData_HomePresets_Adapter extends BaseDynamicGridAdapter implements
		AbsListView.OnScrollListener {

	private LayoutInflater inflater;
	private MainActivity mainAct;
	NH_GridData_HomePresets_Adapter adapter = this;
	private ImageLoader imageLoader;
	private Fragment parentFragment;
	/**
	 * When true, every tile is drawn without the dog-ear, whatever its type; the constructor
	 * always overwrites this default with its argument.
	 */
	private boolean disableDogear = true;

	public NH_GridData_HomePresets_Adapter(GridView gridview, Context context,
			int resource,
			ArrayList<NH_GridData_Item> dataArray,
			MainActivity mainAct, Fragment parentFragment,
			boolean disableDogear, boolean isHomePresetsView) {
		// The base adapter keeps the data list; getItem and remove in this class work on that
		// list.
		super(context, dataArray, resource);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainAct = mainAct;
		this.parentFragment = parentFragment;
		this.disableDogear = disableDogear;
	}

	/**
	 * Stored as the row's tag so that findViewById runs only once per inflated view, not on every
	 * bind.
	 */
	static class ViewHolder {
		public TextView text;
		public ImageView image;
		public ImageButton imageButton;
		public ImageView imageButton1_Background;
		public View viewContainer;
		public ImageView image_dogear_background;
		public ImageView image_dogear;
		public ImageView image_dogear_overlay;
		public Button button_dogear;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {

			// attachToRoot is false so the grid's layout params apply while the grid itself adds
			// the view.
			rowView = inflater.inflate(R.layout.grid_view_item, parent, false);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.viewContainer = rowView;
			viewHolder.text = (TextView) rowView.findViewById(R.id.textView);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.image);
			viewHolder.imageButton = (ImageButton) rowView
					.findViewById(R.id.imageButton1);
			viewHolder.imageButton1_Background = (ImageView) rowView
					.findViewById(R.id.imageButton1_Background);
			viewHolder.image_dogear_background = (ImageView) rowView
					.findViewById(R.id.image_dogear_background);
			viewHolder.image_dogear = (ImageView) rowView
					.findViewById(R.id.image_dogear);
			viewHolder.image_dogear_overlay = (ImageView) rowView
					.findViewById(R.id.image_dogear_overlay);
			viewHolder.button_dogear = (Button) rowView
					.findViewById(R.id.button_dogear);

			// imageButton1_Background
			Drawable mDrawable = mainAct.getResources().getDrawable(
					R.drawable.rearrange_loeschen_bg);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(mainAct.getColors().getColor1()),
					PorterDuff.Mode.MULTIPLY));
			viewHolder.imageButton1_Background.setImageDrawable(mDrawable);

			// imageButton
			mDrawable = mainAct.getResources().getDrawable(
					R.drawable.rearrange_loeschen);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(mainAct.getColors().getColor2()),
					PorterDuff.Mode.MULTIPLY));
			viewHolder.imageButton.setImageDrawable(mDrawable);

			// image_dogear_background
			mDrawable = mainAct.getResources().getDrawable(
					R.drawable.daltevel_dogear_maske);
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(mainAct.getColors().getColor2()),
					PorterDuff.Mode.MULTIPLY));
			viewHolder.image_dogear_background.setImageDrawable(mDrawable);

			// set GUI dependent on theme
			if ((mainAct.getSettings().settings.theme)
					.equals(NH_ThemeEnum.NEW_TILE_LAYOUT)) {
				viewHolder.text.setBackgroundColor(Color.parseColor(mainAct
						.getColors().getColor1()));
				// Alpha 127 of 255 makes the title background about half opaque, so the tile image
				// shows through it.
				viewHolder.text.getBackground().setAlpha(127);
				viewHolder.text.setTextColor(Color.parseColor(mainAct
						.getColors().getColor2()));
				ImageView gradientView = (ImageView) rowView
						.findViewById(R.id.image_gradient);
				gradientView.setVisibility(View.INVISIBLE);
			} else {
				// Outside the tile theme the text is white on a transparent background and the
				// gradient keeps the visibility the layout gives it.
				viewHolder.text.setTextColor(Color.WHITE);
				viewHolder.text.setBackgroundColor(Color.TRANSPARENT);
			}

			rowView.setTag(viewHolder);
		}

		final NH_GridData_Item item = (NH_GridData_Item) getItem(position);
		ViewHolder holder = (ViewHolder) rowView.getTag();

		if (holder != null) {
			// Empty cells keep their slot in the grid but are hidden; nothing else on the view is
			// updated for them.
			if (item.getType() == NH_InternalLinkEnum.EMPTYCELL) {
				holder.viewContainer.setVisibility(View.INVISIBLE);
			} else {
				holder.viewContainer.setVisibility(View.VISIBLE);
				holder.text.setText(item.getTitle());
				holder.text.setVisibility(View.VISIBLE);

				Drawable mDrawable;
				// Tiles get the plain placeholder and no dog-ear when dog-ears are disabled,
				// inside an NH_SubFragments parent, or for ARTICLE, MORE, MAP and WEBVIEW items;
				// all others get the masked placeholder plus the dog-ear. For example an ARTICLE
				// item with disableDogear false still shows no dog-ear.
				if (disableDogear
						|| parentFragment instanceof NH_SubFragments
						|| item.getType() == NH_InternalLinkEnum.ARTICLE
						|| item.getType() == NH_InternalLinkEnum.MORE
						|| item.getType() == NH_InternalLinkEnum.MAP
						|| item.getType() == NH_InternalLinkEnum.WEBVIEW) {
					mDrawable = mainAct.getResources().getDrawable(
							R.drawable.beitrag);
					mDrawable.setColorFilter(new PorterDuffColorFilter(Color
							.parseColor(mainAct.getColors().getColor1()),
							PorterDuff.Mode.MULTIPLY));
					holder.image.setImageDrawable(mDrawable);

					holder.image_dogear_background.setVisibility(View.INVISIBLE);
					holder.image_dogear.setVisibility(View.INVISIBLE);
					holder.image_dogear_overlay.setVisibility(View.INVISIBLE);
					holder.button_dogear.setVisibility(View.INVISIBLE);
				} else {
					mDrawable = mainAct.getResources().getDrawable(
							R.drawable.beitrag_maske);
					mDrawable.setColorFilter(new PorterDuffColorFilter(Color
							.parseColor(mainAct.getColors().getColor1()),
							PorterDuff.Mode.MULTIPLY));
					holder.image.setImageDrawable(mDrawable);

					// The dog-ear is tinted with colour 1, over its background that was tinted
					// with colour 2 at inflation.
					Drawable dogEarDrawable = mainAct.getResources().getDrawable(
							R.drawable.daltevel_dog_ear);
					dogEarDrawable.setColorFilter(new PorterDuffColorFilter(Color
							.parseColor(mainAct.getColors().getColor1()),
							PorterDuff.Mode.MULTIPLY));
					holder.image_dogear.setImageDrawable(dogEarDrawable);

					holder.image_dogear_background.setVisibility(View.VISIBLE);
					holder.image_dogear.setVisibility(View.VISIBLE);
					holder.image_dogear_overlay.setVisibility(View.VISIBLE);
					holder.button_dogear.setVisibility(View.VISIBLE);
				}

				// Fetched once on first bind and reused for every later tile.
				if (imageLoader == null) {
					imageLoader = ImageLoader.getInstance();
				}
				// Cancels any load still pending for this recycled ImageView so it cannot
				// replace the plus tile or the placeholder afterwards.
				imageLoader.cancelDisplayTask(holder.image);
				// MORE tiles show the plus graphic instead of a loaded image and hide their title.
				if (item.getType() == NH_InternalLinkEnum.MORE) {
					holder.text.setVisibility(View.INVISIBLE);

					mDrawable = mainAct.getResources().getDrawable(
							R.drawable.pluskachel);
					mDrawable.setColorFilter(new PorterDuffColorFilter(Color
							.parseColor(mainAct.getColors().getColor1()),
							PorterDuff.Mode.MULTIPLY));
					holder.image.setImageDrawable(mDrawable);
				} else {
					String photoUrl = item.getImageUrl();
					// A null URL leaves the placeholder chosen above in place, while an empty one
					// resets it to the plain placeholder. For example a dog-ear item with an empty
					// URL ends up with the plain image but its dog-ear still visible.
					if (photoUrl != null) {
						if (!photoUrl.equals("")) {
							imageLoader.displayImage(photoUrl, holder.image);

						} else {
							mDrawable = mainAct.getResources().getDrawable(
									R.drawable.beitrag);
							mDrawable.setColorFilter(new PorterDuffColorFilter(
									Color.parseColor(mainAct.getColors()
											.getColor1()),
									PorterDuff.Mode.MULTIPLY));
							holder.image.setImageDrawable(mDrawable);
						}
					}
				}

				// hide the delete button
				holder.imageButton1_Background.setVisibility(View.INVISIBLE);
				holder.imageButton.setVisibility(View.INVISIBLE);

				// Non-focusable child buttons keep the grid item itself able to receive item
				// clicks.
				holder.imageButton.setFocusable(false);
				holder.button_dogear.setFocusable(false);

				// A new listener is set on each bind, replacing the one from the view's previous
				// item and capturing this position and item. The entry is removed from the
				// adapter's list first, then the fragment is told with the same position and the
				// item's id.
				holder.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						removeItemOnPosition(position);
						((NH_Fragment_GridView) parentFragment)
								.deleteHomePresetsEntry(position, item.getId());
					}
				});

				holder.button_dogear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((NH_Fragment_GridView) parentFragment)
								.dogearClicked(item);
					}
				});
			}
		}
		return rowView;
	}

	/**
	 * Looks up the object at the position and removes it through the base adapter.
	 */
	private void removeItemOnPosition(int pos) {
		Object item = super.getItem(pos);
		super.remove(item);
	}

	/**
	 * Scroll events are received but ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
