/*
 * Supplies the tiles of a GridView from a list of NH_GridData_Item, building each cell's child
 * views once and reusing them through a ViewHolder stored in the view's tag. getView tints bundled
 * drawables with the two colours from MainActivity, hides EMPTYCELL items, shows a dog-ear overlay
 * for some item types, and loads remote images through the Universal Image Loader singleton. As
 * the grid's scroll listener it asks the parent fragment for more content once the last item is on
 * screen. Both that path and the dog-ear button cast the parent fragment to NH_Fragment_GridView,
 * so it must be one whenever they run.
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
import android.widget.BaseAdapter;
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

import java.math.BigInteger;
import java.util.ArrayList;

public class NH_GridData_Adapter extends BaseAdapter
		implements AbsListView.OnScrollListener
{
	NH_GridData_Adapter	adapter	= this;
	private LayoutInflater			inflater;

	private MainActivity				mainAct;

	private Fragment					parentFragment;
	private ArrayList<NH_GridData_Item>	dataArray;
	private GridView					gridview;

	/**
	 * When true, no cell shows the dog-ear overlay; the constructor always overwrites this
	 * default.
	 */
	private boolean					disableDogear	= true;

	/**
	 * The list is stored by reference, not copied, so later changes to it are what getCount and
	 * getItem see.
	 */
	public NH_GridData_Adapter(GridView gridview, Context c, int textViewResourceId,
			ArrayList<NH_GridData_Item> dataArray, MainActivity mainAct, Fragment parentFragment,
			boolean disableDogear, boolean isHomePresetsView)
	{
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainAct = mainAct;
		this.parentFragment = parentFragment;
		this.disableDogear = disableDogear;
		this.dataArray = dataArray;
		this.gridview = gridview;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		// Only a freshly inflated cell runs this setup, because everything here depends on the
		// theme and colours rather than on the item; a recycled cell keeps it.
		if (v == null)
		{
			v = inflater.inflate(R.layout.grid_view_item, parent, false);

			final ViewHolder holder = new ViewHolder();
			holder.viewContainer = v;
			holder.text = (TextView)v.findViewById(R.id.textView);
			holder.image = (ImageView)v.findViewById(R.id.image);
			holder.imageButton = (ImageButton)v.findViewById(R.id.imageButton1);
			holder.imageButton1_Background = (ImageView)v.findViewById(R.id.imageButton1_Background);

			holder.image_dogear_background = (ImageView)v.findViewById(R.id.image_dogear_background);
			holder.image_dogear = (ImageView)v.findViewById(R.id.image_dogear);
			holder.image_dogear_overlay = (ImageView)v.findViewById(R.id.image_dogear_overlay);
			holder.button_dogear = (Button)v.findViewById(R.id.button_dogear);

			// MULTIPLY scales each pixel by the colour, so white areas of the drawable take the
			// theme colour and black areas stay black.
			Drawable myIcon = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen_bg);
			myIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()),
					PorterDuff.Mode.MULTIPLY));
			holder.imageButton1_Background.setImageDrawable(myIcon);

			myIcon = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen);
			myIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()),
					PorterDuff.Mode.MULTIPLY));
			holder.imageButton.setImageDrawable(myIcon);

			myIcon = mainAct.getResources().getDrawable(R.drawable.daltevel_dogear_maske);
			myIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()),
					PorterDuff.Mode.MULTIPLY));
			holder.image_dogear_background.setImageDrawable(myIcon);

			// In NEW_TILE_LAYOUT the title strip gets colour1 at alpha 127 of 255, about half
			// opaque, with the gradient hidden; other themes use white text with no strip.
			if (mainAct.getSettings().settings.theme.equals(NH_ThemeEnum.NEW_TILE_LAYOUT))
			{
				holder.text.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
				holder.text.getBackground().setAlpha(127);
				holder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
				ImageView gradientView = (ImageView)v.findViewById(R.id.image_gradient);
				gradientView.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.text.setTextColor(Color.WHITE);
				holder.text.setBackgroundColor(Color.TRANSPARENT);
			}

			v.setTag(holder);
		}

		final NH_GridData_Item item = (NH_GridData_Item)getItem(position);
		final ViewHolder holder = (ViewHolder)v.getTag();

		// INVISIBLE rather than GONE keeps the empty slot's space in the grid; the else branch
		// must set VISIBLE again because a recycled cell may have been hidden.
		if (item.getType() == NH_InternalLinkEnum.EMPTYCELL)
		{
			holder.viewContainer.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.viewContainer.setVisibility(View.VISIBLE);

			holder.text.setText(item.getTitle());
			// The dog-ear appears only when enabled, outside NH_SubFragments, and for types other
			// than ARTICLE, MORE, MAP and WEBVIEW. Both branches set all four overlay views, since
			// a recycled cell may still carry the other state.
			if (!disableDogear && !(parentFragment instanceof NH_SubFragments) && item.getType() != NH_InternalLinkEnum.ARTICLE
					&& item.getType() != NH_InternalLinkEnum.MORE && item.getType() != NH_InternalLinkEnum.MAP
					&& item.getType() != NH_InternalLinkEnum.WEBVIEW)
			{
				Drawable myIcon = mainAct.getResources().getDrawable(R.drawable.beitrag_maske);
				myIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(myIcon);

				myIcon = mainAct.getResources().getDrawable(R.drawable.daltevel_dog_ear);
				myIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				holder.image_dogear.setImageDrawable(myIcon);

				holder.image_dogear_background.setVisibility(View.VISIBLE);
				holder.image_dogear.setVisibility(View.VISIBLE);
				holder.image_dogear_overlay.setVisibility(View.VISIBLE);
				holder.button_dogear.setVisibility(View.VISIBLE);
			}
			else
			{
				Drawable myIcon = mainAct.getResources().getDrawable(R.drawable.beitrag);
				myIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(myIcon);
				holder.image_dogear_background.setVisibility(View.INVISIBLE);
				holder.image_dogear.setVisibility(View.INVISIBLE);
				holder.image_dogear_overlay.setVisibility(View.INVISIBLE);
				holder.button_dogear.setVisibility(View.INVISIBLE);
			}

			// a load still pending for the recycled cell must not replace the tile set here later
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			// The drawable set above stays as a placeholder. MORE replaces it with the plus tile,
			// an empty URL resets it to the plain tile, and a null URL leaves it unchanged.
			if (item.getType() == NH_InternalLinkEnum.MORE)
			{
				Drawable myIcon = mainAct.getResources().getDrawable(R.drawable.pluskachel);
				myIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(myIcon);
			}
			else
			{
				ImageLoader imageLoader = ImageLoader.getInstance();
				String photoUrl = item.getImageUrl();
				if (photoUrl != null)
				{
					if (!photoUrl.equals(""))
					{
						imageLoader.displayImage(photoUrl, holder.image);
					}
					else
					{
						Drawable myIcon = mainAct.getResources().getDrawable(R.drawable.beitrag);
						myIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
						holder.image.setImageDrawable(myIcon);
					}
				}
			}

			// The delete button is hidden on every bind. Keeping these buttons non-focusable lets
			// the grid still receive item clicks on the cell.
			holder.imageButton1_Background.setVisibility(View.INVISIBLE);
			holder.imageButton.setVisibility(View.INVISIBLE);
			holder.imageButton.setFocusable(false);
			holder.button_dogear.setFocusable(false);

			// A new listener is set on each bind so the button reports the item at the current
			// position, not the one the recycled cell showed before.
			holder.button_dogear.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					((NH_Fragment_GridView)parentFragment).dogearClicked(item);
				}
			});

		}

		return v;
	}

	/**
	 * Caches findViewById results so a recycled cell needs no lookups.
	 */
	static class ViewHolder
	{
		public TextView text;
		public ImageView image;
		public ImageView image_dogear_background;
		public ImageView image_dogear;
		public ImageView image_dogear_overlay;
		public ImageButton imageButton;
		public ImageView imageButton1_Background;
		public Button button_dogear;
		public View viewContainer;
	}

	@Override
	public int getCount()
	{
		// A null list is treated as empty.
		return dataArray != null ? dataArray.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return dataArray != null ? dataArray.get(position) : null;
	}

	// Derives a numeric id from the digits contained in the item's id.
	@Override
	public long getItemId(int position)
	{
		long id = 0;
		if (dataArray != null)
		{
			if (dataArray.get(position).getId() != null)
			{
				// For example, an id "ab12-3" keeps "123" and yields 123. A null id or an id with
				// no digits yields 0, so such items share id 0.
				String onlyNumbers = dataArray.get(position).getId().replaceAll("[^0-9]", "");
				if (!onlyNumbers.equals(""))
				{
					BigInteger bigInt = new BigInteger(onlyNumbers);
					// longValue keeps only the low 64 bits, so digit strings above Long.MAX_VALUE
					// wrap: "9223372036854775808" becomes Long.MIN_VALUE.
					id = bigInt.longValue();
				}
			}
		}
		return id;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// True once the last item is visible. For example, first 8 plus 4 visible is 12, which is
		// at least a total of 12. Because it is checked on every scroll callback, it fires
		// repeatedly while the end stays visible, and also for an empty grid, where 0 + 0 >= 0.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount)
		{
			((NH_Fragment_GridView)parentFragment).loadMoreContent();
		}
	}

}
