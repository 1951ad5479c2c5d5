/*
 * Stand-in for Google Maps v2's BitmapDescriptorFactory (the maps SDK is not served as a jar).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_AZURE = 210.0f;

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(HUE_RED);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
