// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptorFactory): default pins coloured by hue.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
	/** A default pin with the given hue, 0 to 360 degrees on the colour wheel. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(Color.HSVToColor(new float[] { hue % 360f, 1f, 0.85f }));
	}
}
