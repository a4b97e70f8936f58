// Stand-in for Google Play services maps (com.google.android.gms.maps.MapsInitializer): the stand-in draws markers as plain views, so there is nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	/** Returns 0 (ConnectionResult.SUCCESS): the stand-in maps need no services. */
	public static int initialize(Context context) {
		return 0;
	}
}
