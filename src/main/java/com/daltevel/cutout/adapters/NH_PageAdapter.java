/*
 * Supplies ViewPager pages for a list of teaser items, each page a teaser_pic layout showing the
 * item's title over its image. The image is loaded by the shared ImageLoader, or replaced by a
 * placeholder tinted with the activity's colour when the URL is empty. instantiateItem inflates a
 * page, adds it to the pager and returns the view itself as the page key, which is what
 * isViewFromObject and destroyItem rely on; both cast that key to RelativeLayout.
 */
package com.daltevel.cutout.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_TeaserData_Item;
import com.daltevel.cutout.R;
import com.daltevel.cutout.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NH_PageAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * The caller's list is kept by reference and getCount reads its size on every call.
	 */
	private ArrayList<NH_TeaserData_Item> dataArray;

	public NH_PageAdapter(Context context,
			ArrayList<NH_TeaserData_Item> dataArrays) {
		mContext = context;
		dataArray = dataArrays;
	}

	@Override
	public int getCount() {

		return dataArray.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the inflated view itself, so identity comparison is enough; the cast
		// requires teaser_pic's root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// inflate the corresponding view for the teaser_pic

		View rowView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.teaser_pic, container, false);
		TextView title = (TextView) rowView.findViewById(R.id.textView);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
		ImageView gradientView = (ImageView) rowView
				.findViewById(R.id.image_gradient);

		// The context must be a MainActivity or the casts below throw.
		if (mContext != null) {

			// set GUI dependent on theme
			if ((((MainActivity) mContext).getSettings().settings.theme)
					.equals(NH_ThemeEnum.NEW_TILE_LAYOUT)) {
				// Tile theme: half-transparent colour 1 behind the title, colour 2 text and no
				// gradient; other themes keep the layout's styling.
				title.setBackgroundColor(Color
						.parseColor(((MainActivity) mContext).getColors()
								.getColor1()));
				title.getBackground().setAlpha(127);
				title.setTextColor(Color.parseColor(((MainActivity) mContext)
						.getColors().getColor2()));
				gradientView.setVisibility(View.INVISIBLE);
			}
			// A null item still gets a page, added with the layout's defaults, and a null title
			// leaves the layout's text.
			if (dataArray.get(position) != null) {
				// add title to the view
				if (dataArray.get(position).getTitle() != null) {
					title.setText(dataArray.get(position).getTitle());
				}
				// display image
				if (dataArray.get(position).getImageUrl() != null) {
					// A null URL leaves the ImageView as the layout defines it; only an empty
					// string gets the tinted placeholder.
					if (!dataArray.get(position).getImageUrl().equals("")) {
						ImageLoader.getInstance().displayImage(dataArray.get(position)
								.getImageUrl(), imageView);

					} else {
						Drawable placeholder = ((MainActivity) mContext)
								.getResources().getDrawable(R.drawable.beitrag);
						placeholder.setColorFilter(new PorterDuffColorFilter(
								Color.parseColor(((MainActivity) mContext)
										.getColors().getColor1()),
								PorterDuff.Mode.MULTIPLY));
						imageView.setImageDrawable(placeholder);
					}
				}
			}
		}
		((ViewPager) container).addView(rowView);
		// Returning the same view that was added makes it both the page and its key.
		return rowView;
	}

	/**
	 * Removes the page view that instantiateItem added, using the key as the view.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

}
