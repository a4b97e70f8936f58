// Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): a FrameLayout showing each marker of its GoogleMap as a coloured, tappable label placed by the camera; a tap fires the info-window click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private GoogleMap map;
	private final List<TextView> markerViews = new ArrayList<TextView>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(this);
		}
	}

	/** The map, once onCreate has run. */
	public GoogleMap getMap() {
		return map;
	}

	/** Nothing runs in the background here, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing runs in the background here, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		if (map != null) {
			map.clear();
		}
	}

	void addMarkerView(final Marker marker) {
		TextView view = new TextView(getContext());
		String snippet = marker.getSnippet();
		view.setText(snippet == null || snippet.length() == 0 ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(marker.getIcon().getColor());
		int pad = Math.round(4 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setTag(marker);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.onMarkerViewClicked(marker);
			}
		});
		markerViews.add(view);
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void removeMarkerViews() {
		for (TextView view : markerViews) {
			removeView(view);
		}
		markerViews.clear();
	}

	/** Places each marker label with its bottom centre on the marker's point. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (TextView view : markerViews) {
			Point point = map.toScreenLocation(((Marker) view.getTag()).getPosition(), right - left, bottom - top);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			view.layout(point.x - w / 2, point.y - h, point.x - w / 2 + w, point.y);
		}
	}
}
