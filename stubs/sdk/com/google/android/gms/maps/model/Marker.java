/*
 * Stand-in for Google Maps v2's Marker (the maps SDK is not served as a jar): a marker on the
 * stand-in map; showInfoWindow opens its window there.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	/** What the map does for its markers. */
	public interface Host {
		void showInfoWindow(Marker marker);
	}

	private final Host host;
	private final MarkerOptions options;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	/** The hue of the plain marker. */
	public float getHue() {
		return options.icon.hue;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
