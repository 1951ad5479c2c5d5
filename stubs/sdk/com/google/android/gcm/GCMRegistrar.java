/*
 * Stand-in for the GCM client library's GCMRegistrar (not served by any registry). No Google
 * service is reached: register() makes a registration id on this device and hands it to the
 * app's <package>.GCMIntentService as GCM's registration reply would, and the id is kept in the
 * app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** The manifest must declare the package's C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/** Asks for a registration id; the answer reaches the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		Intent reply = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		reply.setClassName(context, context.getPackageName() + ".GCMIntentService");
		reply.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
		context.startService(reply);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
