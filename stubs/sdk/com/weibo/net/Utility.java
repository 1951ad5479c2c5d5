/*
 * Stand-in for the Weibo SDK's Utility (a sign-in service, not rebuilt): clears the web cookies
 * the sign-in left.
 */
package com.weibo.net;

import android.content.Context;
import android.webkit.CookieManager;

public class Utility {
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
