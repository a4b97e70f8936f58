/*
 * Provides the Bundle keys that screens pass to one another, plus helpers that put either a
 * colored title bar or a centered logo into the support ActionBar. The Bundle overload of
 * updateActionBar reduces to the String overload. That overload installs the text layout for a
 * non-empty title and the logo layout otherwise. getActionBarTitle reads the text back from the
 * installed custom view, and createFragmentArguments builds the Bundle that carries a title under
 * ARGS_TITLE.
 */
package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.R;

public class NH_FragmentUtil {
	/**
	 * Keys under which values are stored in fragment argument Bundles and read back by the
	 * receiving screen.
	 */
	public static final String ARGS_ID = "com.nebelhorn.daltevel.args.id";
	public static final String ARGS_ENTITY_ID = "com.nebelhorn.daltevel.args.extra_id";
	public static final String ARGS_TITLE = "com.nebelhorn.daltevel.args.title";
	public static final String ARGS_REQUEST_TYPE = "com.nebelhorn.daltevel.args.requesttype";
	public static final String ARGS_URL = "com.nebelhorn.daltevel.args.url";
	public static final String ARGS_IMAGE_URL = "com.nebelhorn.daltevel.args.imageurl";
	public static final String ARGS_DETAILVIEW_TITLE = "com.nebelhorn.daltevel.args.posttitle";
	public static final String ARGS_DETAILVIEW_DATE = "com.nebelhorn.daltevel.args.postdate";
	public static final String ARGS_MAIL_SUBJECT = "com.nebelhorn.daltevel.args.mail_subject";
	public static final String ARGS_MAIL_RECEIVER = "com.nebelhorn.daltevel.args.mail_receiver";
	public static final String ARGS_FACEBOOK_CONTENT = "com.nebelhorn.daltevel.args.facebook_content";
	public static final String ARGS_FACEBOOK_POS = "com.nebelhorn.daltevel.args.facebook_pos";
	public static final String ARGS_COMMENTS_ID = "com.nebelhorn.daltevel.args.comments_id";
	public static final String ARGS_COMMENTS_ARTICLE_ID = "com.nebelhorn.daltevel.args.comments_article_id";	
	public static final String ARGS_COMMENTS_REQUEST_TOKEN = "com.nebelhorn.daltevel.args.comments_request_token";

	/**
	 * With args present, the title comes from ARGS_TITLE and the logo is dropped; without args,
	 * the title is empty, so the logo is shown. A Bundle lacking ARGS_TITLE gives a null title,
	 * which also ends in the logo branch but with a null bitmap, so the layout's own image stays.
	 */
	public static void updateActionBar(final MainActivity mainAct, Context context, final ActionBar actionBar, Bundle args, Bitmap logo) {
		if (args != null) {
			updateActionBar(mainAct, context, actionBar, args.getString(NH_FragmentUtil.ARGS_TITLE), null);
		} else {
			updateActionBar(mainAct, context, actionBar, "", logo);
		}
	}

	public static void updateActionBar(final MainActivity mainAct, Context context, final ActionBar actionBar, String title, Bitmap logo) {

		// Null and empty titles both take the logo branch.
		if (title != null && !title.isEmpty()) {

			// switch to text bar (title, menu button,...)
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.ab_custom_home_text);

			// Children are looked up in the custom view installed just above, so this must follow
			// setCustomView. The menu color string is parsed twice below, and Color.parseColor
			// throws IllegalArgumentException on a string it does not recognise.
			TextView mTitleTextView = (TextView)actionBar.getCustomView().findViewById(R.id.title);
			// set title
			mTitleTextView.setText(title);

			// set color
			mTitleTextView.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));

			//  set home button icon and color
			ImageView imageButton = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView);

			// get drawable
			Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.icon_menu_oeffnen);
			// apply filter
			mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColorMenu()), PorterDuff.Mode.MULTIPLY));

			// set icon
			imageButton.setImageDrawable(mDrawable);

		} else {

			// Inflated with no parent, so the layout params passed to setCustomView below decide
			// its size and centering.
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout mLinLayoutLogo = (LinearLayout)mInflater.inflate(R.layout.ab_custom_home_logo, null);
			mLinLayoutLogo.setGravity(Gravity.CENTER);

			ImageView mLogo = (ImageView)mLinLayoutLogo.findViewById(R.id.logo);

			// A null logo leaves whatever image the inflated layout already shows.
			if (logo != null) mLogo.setImageBitmap(logo);

			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mLinLayoutLogo, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
			actionBar.setTitle("");
		}
	}

	/**
	 * Looks up the title child of the current custom view and returns "" when there is none;
	 * getCustomView must not return null here.
	 */
	public static String getActionBarTitle(ActionBar actionBar) {
		TextView titleTextView = (TextView)actionBar.getCustomView().findViewById(R.id.title);

		if( titleTextView != null) {
			return titleTextView.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * Builds a fresh Bundle, leaving the caller's args untouched: createFragmentArguments("News",
	 * null) yields only ARGS_TITLE="News".
	 */
	public static Bundle createFragmentArguments(String title, Bundle args) {
		Bundle argsToAdd = new Bundle();
		argsToAdd.putString(ARGS_TITLE, title);
		if(args != null) {
			// The first argument is the screen's title (a URL travels in args under ARGS_URL).
			// Copied after it, so an ARGS_TITLE inside args overwrites it.
			argsToAdd.putAll(args);
		}
		return argsToAdd;
	}
	
}
