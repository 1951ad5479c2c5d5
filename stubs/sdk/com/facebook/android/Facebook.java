/*
 * Stand-in for the old Facebook SDK's Facebook class (a sign-in service, not rebuilt): the app
 * only uses its dialog listener.
 */
package com.facebook.android;

import android.os.Bundle;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
