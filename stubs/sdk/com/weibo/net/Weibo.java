/*
 * Stand-in for the Weibo SDK's Weibo (a sign-in service, not rebuilt). authorize signs in one
 * local user at once, with no dialog; the user's id, name and picture are the settings
 * weibo.user.id, weibo.user.name and weibo.user.pic (system properties). GetMyself answers with
 * that user as the SDK's JSON; Logout signs out.
 */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {
	private static Weibo sInstance;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private AccessToken mToken;

	public static synchronized Weibo getInstance() {
		if (sInstance == null)
			sInstance = new Weibo();
		return sInstance;
	}

	public void setAccessToken(AccessToken token) {
		mToken = token;
	}

	public boolean isSessionValid() {
		return mToken != null;
	}

	/** Signs the local user in and tells the listener on the main thread. */
	public void authorize(Activity activity, final WeiboDialogListener listener) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				setAccessToken(new AccessToken("local-" + userId()));
				listener.onComplete();
			}
		});
	}

	/** The signed-in user, on the caller's thread; an error when nobody is signed in. */
	public void GetMyself(Context context, AsyncWeiboRunner.RequestListenerWeibo listener) {
		if (!isSessionValid()) {
			listener.onError(new WeiboException("not signed in"));
			return;
		}
		try {
			JSONObject me = new JSONObject();
			me.put("id", userId());
			me.put("name", System.getProperty("weibo.user.name", "李小華"));
			me.put("gender", "m");
			me.put("profile_image_url", System.getProperty("weibo.user.pic", ""));
			listener.onComplete(me.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.toString()));
		}
	}

	/** Ends the session, on the caller's thread. */
	public void Logout(Activity activity, AsyncWeiboRunner.RequestListenerWeibo listener) {
		mToken = null;
		listener.onComplete("{}");
	}

	private static String userId() {
		return System.getProperty("weibo.user.id", "200002");
	}
}
