// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker on a GoogleMap, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** Made by the stand-in GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The stand-in's accessor for the icon the marker was added with. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
