// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdateFactory): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	/** Centres latLng at the given zoom level. */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	/** Fits bounds into a width x height pixel area, keeping padding pixels free at each edge. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(bounds, width, height, padding);
	}
}
