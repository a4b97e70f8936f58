/*
 * Forces the pager's height to a fixed fraction of its measured width before ViewPager lays out
 * its pages.
 */
package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose height follows its width: height = width * NH_StyleSettings.TEASER_RATIO.
 */
public class NH_ResizablePagerView extends ViewPager {

	public NH_ResizablePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The product is truncated toward zero; if the ratio were 0.5, a width of 1080 would give
		// 540.
		int height = (int) (width * NH_StyleSettings.TEASER_RATIO);
		// EXACTLY overrides any height the parent offered, while the width spec passes through
		// unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
