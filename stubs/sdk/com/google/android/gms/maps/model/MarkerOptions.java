/*
 * Stand-in for Google Maps v2's MarkerOptions (the maps SDK is not served as a jar).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** The stand-in's info window shows the title only. */
	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
