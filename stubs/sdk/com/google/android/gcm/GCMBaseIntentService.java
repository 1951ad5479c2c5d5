/*
 * Stand-in for the GCM client library's GCMBaseIntentService (not served by any registry). It
 * reads the two intents GCM sends an app, a registration reply (registration_id or error) and a
 * pushed message (GCM's receive action), and calls the matching method.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else {
				onError(context, intent.getStringExtra("error"));
			}
		}
	}
}
