/*
 * Stand-in for the Weibo SDK's AccessToken (a sign-in service, not rebuilt).
 */
package com.weibo.net;

public class AccessToken {
	final String token;

	public AccessToken(String token) {
		this.token = token;
	}
}
