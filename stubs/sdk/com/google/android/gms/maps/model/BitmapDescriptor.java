/*
 * Stand-in for Google Maps v2's BitmapDescriptor (the maps SDK is not served as a jar): a marker's
 * look, here the hue of its plain marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
