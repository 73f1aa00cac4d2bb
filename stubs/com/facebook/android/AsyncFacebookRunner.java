/*
 * Sign-in stand-in for Facebook's old Android SDK request runner: it sends nothing out. It logs
 * what it was handed and tells the listener that it could not connect.
 */
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		byte[] picture = parameters.getByteArray("picture");
		Log.i("facebook", "request " + httpMethod + " method=" + parameters.getString("method") + " caption="
				+ parameters.getString("caption") + " picture=" + (picture == null ? 0 : picture.length) + " bytes");
		// Always fails through onIOException, unlike the SDK, which sends the request.
		listener.onIOException(new IOException("not connected to Facebook"), state);
	}
}
