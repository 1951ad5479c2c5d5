/*
 * Stand-in for the Weibo SDK's WeiboException (a sign-in service, not rebuilt).
 */
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
