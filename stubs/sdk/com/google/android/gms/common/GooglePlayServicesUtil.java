/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served as a jar): the map
 * stand-ins need no services, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/** ConnectionResult.SUCCESS. */
	public static final int SUCCESS = 0;

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}
}
