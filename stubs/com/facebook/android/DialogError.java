/*
 * Sign-in stand-in for Facebook's old Android SDK: the error of a sign-in dialog.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
