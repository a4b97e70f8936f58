// Stand-in for Google Play services maps (com.google.android.gms.maps.MapFragment): an android.app.Fragment whose view is a MapView.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		mapView.onCreate(savedInstanceState);
		return mapView;
	}

	/** The fragment's map, or null before its view is created. */
	public final GoogleMap getMap() {
		return mapView != null ? mapView.getMap() : null;
	}
}
