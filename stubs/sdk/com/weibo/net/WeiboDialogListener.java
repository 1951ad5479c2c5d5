/*
 * Stand-in for the Weibo SDK's WeiboDialogListener (a sign-in service, not rebuilt).
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);

	/** Sign-in ended and the session is valid. */
	void onComplete();

	void onWeiboException(WeiboException e);

	void onError(DialogError e);

	void onCancel();
}
