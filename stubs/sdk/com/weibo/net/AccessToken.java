/*
 * Stand-in for the Weibo SDK's AccessToken (a sign-in service, not rebuilt).
 */
package com.weibo.net;

public class AccessToken {
	public AccessToken(String token) {
	}
}
