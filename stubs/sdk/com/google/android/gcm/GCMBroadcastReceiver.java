/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (not served by any registry): the
 * manifest's receiver for GCM's broadcasts, which hands each one on to the app's
 * <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
