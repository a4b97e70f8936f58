// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): the look of a marker, here the colour of its default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int color;

	BitmapDescriptor(int color) {
		this.color = color;
	}

	/** The ARGB colour the stand-in MapView paints the marker with. */
	public int getColor() {
		return color;
	}
}
