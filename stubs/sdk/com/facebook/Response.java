/*
 * Stand-in for the Facebook SDK 3's Response (a sign-in service, not rebuilt): a request's
 * outcome; here only the error it had, if any.
 */
package com.facebook;

public class Response {
	final String error;

	Response(String error) {
		this.error = error;
	}
}
