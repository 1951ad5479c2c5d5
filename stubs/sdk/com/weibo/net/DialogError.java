/*
 * Stand-in for the Weibo SDK's DialogError (a sign-in service, not rebuilt).
 */
package com.weibo.net;

public class DialogError extends Throwable {
}
