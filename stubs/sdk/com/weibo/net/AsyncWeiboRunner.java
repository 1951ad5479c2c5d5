/*
 * Stand-in for the Weibo SDK's AsyncWeiboRunner (a sign-in service, not rebuilt): the app uses
 * its request listener.
 */
package com.weibo.net;

import java.io.IOException;

public class AsyncWeiboRunner {
	public interface RequestListenerWeibo {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
