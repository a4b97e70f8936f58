// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): keeps the markers and the camera of a MapView, which shows each marker as a tappable view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = CameraUpdate.MIN_ZOOM;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		mapView.addMarkerView(marker);
		return marker;
	}

	/** Removes all markers. */
	public void clear() {
		markers.clear();
		mapView.removeMarkerViews();
	}

	/** Moves the camera at once; the stand-in does not animate. */
	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target();
		cameraZoom = update.zoom(mapView.getResources().getDisplayMetrics().density);
		mapView.requestLayout();
	}

	/** The stand-in has no location source to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	void onMarkerViewClicked(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** Where position lies in a width x height view, in pixels from its top left corner. */
	Point toScreenLocation(LatLng position, int width, int height) {
		double scale = CameraUpdate.WORLD_SIZE_DP * mapView.getResources().getDisplayMetrics().density * Math.pow(2, cameraZoom);
		double dx = (CameraUpdate.worldX(position.longitude) - CameraUpdate.worldX(cameraTarget.longitude)) * scale;
		double dy = (CameraUpdate.worldY(position.latitude) - CameraUpdate.worldY(cameraTarget.latitude)) * scale;
		return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
	}
}
