// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptorFactory): default pins coloured by hue.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;

	/** The default (red) pin. */
	public static BitmapDescriptor defaultMarker() {
		return defaultMarker(HUE_RED);
	}

	/** A default pin with the given hue, 0 to 360 degrees on the colour wheel. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(Color.HSVToColor(new float[] { hue % 360f, 1f, 0.85f }));
	}
}
