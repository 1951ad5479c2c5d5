/*
 * Stand-in for the old Facebook SDK's DialogError (a sign-in service, not rebuilt): a dialog that
 * failed to load its page.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
