/*
 * Stand-in for the Facebook SDK 3's Session (a sign-in service, not rebuilt). Opening a session
 * signs in one local user at once, with no dialog; the user's id and name are the settings
 * facebook.user.id and facebook.user.name (system properties). Callbacks hear of each change on
 * the main thread, as the SDK tells them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session sActive;
	private static final Handler sMain = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActive;
	}

	public static void setActiveSession(Session session) {
		sActive = session;
	}

	/** Makes a new session the active one and opens it. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	/** Signs the local user in. */
	public void openForRead(OpenRequest request) {
		if (request.callback != null)
			addCallback(request.callback);
		mState = SessionState.OPENING;
		sMain.post(new Runnable() {
			@Override
			public void run() {
				change(SessionState.OPENED);
			}
		});
	}

	/** Signs out. */
	public void closeAndClearTokenInformation() {
		change(SessionState.CLOSED);
	}

	public void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback))
			mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	private void change(SessionState state) {
		mState = state;
		for (StatusCallback c : new ArrayList<StatusCallback>(mCallbacks))
			c.call(this, state, null);
	}

	/** The signed-in user's id and name, from the settings. */
	static String userId() {
		return System.getProperty("facebook.user.id", "100001");
	}

	static String userName() {
		return System.getProperty("facebook.user.name", "王小明");
	}
}
