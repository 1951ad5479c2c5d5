/*
 * Stand-in for the Facebook SDK 3's Request (a sign-in service, not rebuilt): the "me" request
 * answers with the signed-in local user, or with no user when the session is not open. The
 * callback runs on the main thread, as the SDK runs it.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final Handler sMain = new Handler(Looper.getMainLooper());
	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeBatchAsync(Request... requests) {
		for (final Request r : requests) {
			sMain.post(new Runnable() {
				@Override
				public void run() {
					r.execute();
				}
			});
		}
	}

	private void execute() {
		if (mSession == null || !mSession.isOpened()) {
			mCallback.onCompleted(null, new Response("session is not open"));
			return;
		}
		final String id = Session.userId();
		final String name = Session.userName();
		mCallback.onCompleted(new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}
		}, new Response(null));
	}
}
