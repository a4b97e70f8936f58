/*
 * Shows one pager page: a teaser image with a title over it. init creates the fragment and stores
 * the position and the chosen data item in its arguments. onCreate reads them back and gets the
 * main activity from the application object, and onCreateView inflates the layout and keeps its
 * three views. onViewCreated then styles the title for the tile theme and fills in the text and
 * image. Without arguments mainAct stays null, and the page keeps the inflated layout as it is.
 */
package com.daltevel.cutout;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NH_PageFragment extends Fragment {

	private int pos;
	private NH_TeaserData_Item data;
	private TextView textView;
	private ImageView imageView;
	private ImageView gradientView;
	
	private MainActivity mainAct;
	
	/**
	 * pos must be a valid index into dataArray. Only that one item is stored, serialized into the
	 * arguments Bundle, which the framework keeps when it recreates the fragment.
	 */
	public static NH_PageFragment init(int pos, ArrayList<NH_TeaserData_Item> dataArray, MainActivity mainAct) {
		NH_PageFragment frag = new NH_PageFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putSerializable("data", dataArray.get(pos));
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pos = getArguments().getInt("pos");     
			Log.e(getClass().getName(),  "NH_PageFragment pos: " + pos);
			data = (NH_TeaserData_Item) getArguments().getSerializable("data");
            // The activity instance comes from NH_Application, not from casting getActivity.
            mainAct  = ((NH_Application)getActivity().getApplication()).getMainActInstance();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.teaser_pic, container, false);
		textView = ((TextView) view.findViewById(R.id.textView));
		imageView = ((ImageView) view.findViewById(R.id.imageView1));
		gradientView = ((ImageView) view.findViewById(R.id.image_gradient));

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.e(getClass().getName(), "Fragment ---------------------- NH_PageFragment onViewCreated ----------------------");

		if (mainAct != null) {
			// In the tile theme the title gets a color1 background with alpha 127 out of 255,
			// about half transparent, and color2 text, and the gradient overlay is hidden.
			if (mainAct.getSettings().settings.theme.equals(NH_ThemeEnum.NEW_TILE_LAYOUT) ) {
				textView.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
				// This changes the ColorDrawable that setBackgroundColor just installed.
				textView.getBackground().setAlpha(127);
				textView.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));

				gradientView.setVisibility(View.INVISIBLE);				
			}
			
			if(data != null){
				// A null title leaves the text from the layout.
				if(data.getTitle() != null){
					textView.setText(data.getTitle());
				}
				// A null URL leaves the image view as inflated. A non-empty URL is loaded through
				// the Universal Image Loader singleton, and an empty string shows the placeholder.
				if(data.getImageUrl() != null){
					if (!data.getImageUrl().equals("")) {
						ImageLoader.getInstance().displayImage(data.getImageUrl(), imageView);
					} else {
						Drawable placeholder = mainAct.getResources().getDrawable(R.drawable.beitrag);						
						// MULTIPLY scales each color channel of the placeholder by color1, so its
						// white areas take on color1 and its black areas stay black.
						placeholder.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
						imageView.setImageDrawable(placeholder);
					} 
				}	
			}
		}
	 }
}
