/*
 * Stand-in for the Facebook SDK 3's SessionState (a sign-in service, not rebuilt).
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
