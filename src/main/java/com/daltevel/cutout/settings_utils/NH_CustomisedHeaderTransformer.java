/*
 * Pull-to-refresh header transformer that keeps references to the header's text view and content
 * layout when the header is created, so that callers can later recolor it.
 */
package com.daltevel.cutout.settings_utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltevel.cutout.R;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;

/**
 * Pull-to-refresh header transformer with customisable background and text color.
 */
public class NH_CustomisedHeaderTransformer extends DefaultHeaderTransformer {

    private TextView mHeaderTextView;
    private ViewGroup mContentLayout;

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        // Both views are looked up before the superclass runs; setHeaderBackground and
        // setTextColor use them and throw a NullPointerException if called before onViewCreated.
        mHeaderTextView = (TextView) headerView.findViewById(R.id.ptr_text);
        mContentLayout = (ViewGroup) headerView.findViewById(R.id.ptr_content);
        super.onViewCreated(activity, headerView);
    }

    public void setHeaderBackground(int color) {
        mContentLayout.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setTextColor(int color) {
        mHeaderTextView.setTextColor(color);
    }

}
