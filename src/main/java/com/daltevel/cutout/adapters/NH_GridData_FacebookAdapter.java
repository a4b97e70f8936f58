/*
 * Feeds a sticky-header grid with NH_GridData_FacebookItem tiles grouped under
 * NH_GridData_HeaderItem sections. getView and getHeaderView each inflate a layout only when no
 * recycled view is given, keeping child views in a holder in the view's tag. A tile shows its
 * title over a colour1 placeholder, which a loaded image replaces when the item has a URL.
 * Sections are described only by the header count and each header's item count, so items are
 * grouped in dataArray order. Scroll callbacks do nothing here.
 */
package com.daltevel.cutout.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_GridData_FacebookItem;
import com.daltevel.cutout.NH_GridData_HeaderItem;
import com.daltevel.cutout.R;
import com.daltevel.cutout.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.math.BigInteger;
import java.util.ArrayList;

public class NH_GridData_FacebookAdapter extends BaseAdapter
		implements AbsListView.OnScrollListener, StickyGridHeadersBaseAdapter
{
	private LayoutInflater				inflater;

	private MainActivity				mainAct;

	private ArrayList<NH_GridData_FacebookItem>	dataArray;
	private ArrayList<NH_GridData_HeaderItem>		headerArray;

	/**
	 * Both lists are kept by reference and must be non-null, because the count methods call size()
	 * and get() on them directly.
	 */
	public NH_GridData_FacebookAdapter(Context c, int textViewResourceId, ArrayList<NH_GridData_FacebookItem> dataArray,
			ArrayList<NH_GridData_HeaderItem> headerArray, MainActivity mainAct)
	{
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainAct = mainAct;
		this.dataArray = dataArray;
		this.headerArray = headerArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		// Theme styling depends only on settings and colours, so it is applied once per inflated
		// cell and survives recycling.
		if (v == null)
		{
			v = inflater.inflate(R.layout.grid_view_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.text = (TextView)v.findViewById(R.id.textView);
			holder.image = (ImageView)v.findViewById(R.id.image);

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

		NH_GridData_FacebookItem item = (NH_GridData_FacebookItem)getItem(position);
		ViewHolder holder = (ViewHolder)v.getTag();
		holder.text.setText(item.getTitle());
		// The placeholder is reset on every bind so a recycled cell never shows the previous
		// item's image; it remains visible when the URL is null or empty.
		holder.image.setImageDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1())));

		ImageLoader imageLoader = ImageLoader.getInstance();
		// a load still pending for the recycled cell must not replace the placeholder later
		imageLoader.cancelDisplayTask(holder.image);
		String photoUrl = item.getImageUrl();

		if (photoUrl != null)
		{
			if (!photoUrl.equals(""))
			{
				imageLoader.displayImage(photoUrl, holder.image);
			}
		}

		return v;
	}

	static class ViewHolder
	{
		public TextView text;
		public ImageView image;
	}

	@Override
	public int getCount()
	{
		// Unlike the item lookups in the grid adapter, this has no null check, so dataArray must
		// be set.
		return dataArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataArray.get(position);
	}

	// Derives a numeric id from the digits contained in the item's id.
	@Override
	public long getItemId(int position)
	{
		long id = 0;
		// Keeps only the digits: "p-4a5" yields 45. A null id or an id with no digits yields 0,
		// and longValue wraps digit strings above Long.MAX_VALUE.
		if (dataArray.get(position).getId() != null)
		{
			String onlyNumbers = dataArray.get(position).getId().replaceAll("[^0-9]", "");

			if (!onlyNumbers.equals(""))
			{
				BigInteger bigInt = new BigInteger(onlyNumbers);

				id = bigInt.longValue();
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

	}

	/**
	 * position indexes headerArray, one entry per section, separate from item positions.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			v = inflater.inflate(R.layout.subgrid_list_header, parent, false);

			HeaderViewHolder holder = new HeaderViewHolder();
			holder.text = (TextView)v.findViewById(R.id.textView);
			holder.leftLine = v.findViewById(R.id.leftLine);
			holder.rightLine = v.findViewById(R.id.rightLine);

			// Colour1 is applied to the text and both side lines only at inflation; a recycled
			// header keeps it.
			holder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
			holder.leftLine.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			holder.rightLine.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));

			v.setTag(holder);
		}

		HeaderViewHolder holder = (HeaderViewHolder)v.getTag();
		holder.text.setText(headerArray.get(position).getTitle());

		return v;
	}

	@Override
	public int getNumHeaders()
	{
		return headerArray.size();
	}

	@Override
	public int getCountForHeader(int headerPosition)
	{
		// The number of consecutive dataArray items shown under this header.
		return headerArray.get(headerPosition).getItemCount();
	}

	static class HeaderViewHolder
	{
		public TextView text;
		public View leftLine;
		public View rightLine;
	}
}
