/*
 * Sign-in stand-in for Facebook's old Android SDK: it signs nobody in, and tells the caller's
 * listener that sign-in is not available.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
	}

	public void setAccessExpires(long time) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// Fails at once through onError, where the SDK would sign in.
		listener.onError(new DialogError("Facebook sign-in is not available", -1, null));
	}
}
