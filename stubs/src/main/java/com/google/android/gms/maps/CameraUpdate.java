// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): a camera move, to a point and zoom or to fit a box; also holds the stand-in's Web Mercator maths.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final float MIN_ZOOM = 0f;
	static final float MAX_ZOOM = 21f;
	/** Width of the whole world at zoom 0, in dp. */
	static final float WORLD_SIZE_DP = 256f;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int width;
	private final int height;
	private final int padding;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = null;
		this.width = 0;
		this.height = 0;
		this.padding = 0;
	}

	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		this.target = null;
		this.zoom = 0;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	/** The camera target this update moves to. */
	LatLng target() {
		if (bounds == null) {
			return target;
		}
		double x = (worldX(bounds.southwest.longitude) + worldX(bounds.northeast.longitude)) / 2;
		double y = (worldY(bounds.southwest.latitude) + worldY(bounds.northeast.latitude)) / 2;
		return new LatLng(latitudeOf(y), x * 360 - 180);
	}

	/** The zoom this update moves to; density is the screen's pixels per dp. */
	float zoom(float density) {
		if (bounds == null) {
			return clampZoom(zoom);
		}
		double spanX = worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude);
		double spanY = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
		double unit = WORLD_SIZE_DP * density;
		double zoomX = spanX > 0 ? log2(Math.max(1, width - 2 * padding) / (unit * spanX)) : MAX_ZOOM;
		double zoomY = spanY > 0 ? log2(Math.max(1, height - 2 * padding) / (unit * spanY)) : MAX_ZOOM;
		return clampZoom((float) Math.min(zoomX, zoomY));
	}

	private static float clampZoom(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	/** Longitude as a fraction 0..1 of the world's width. */
	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Latitude as a fraction 0..1 of the world's height, north at 0 (Web Mercator). */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitudeOf(double worldY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * worldY))) - Math.PI / 2);
	}
}
