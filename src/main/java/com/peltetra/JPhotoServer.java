/*
 * Uploads an image to a photo server as a URL-encoded form post and reports whether the server
 * answered success=true. A Bitmap is compressed to JPEG, while a File is read as-is after its
 * extension picks the type. Both paths end in the byte-level postImg, which Base64-encodes the
 * data, appends the device's Android ID and posts to the photoServerUrl preference or a built-in
 * default. The boolean variants parse the reply with getResultAsMap and turn every exception into
 * false. The Async variants run them on a new thread named "post image" and discard the result.
 */
package com.peltetra;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import net.iharder.Base64;

public class JPhotoServer {
	/**
	 * Utility class to post an image to jphoto server.
	 */

	static void postImgAsync(final Context context, final Bitmap image) {
		new Thread(new Runnable() {
			public void run() {
				postImg(context, image);
			}
		}, "post image").start();
	}

	static boolean postImg(Context context, Bitmap image) {
		try {
			String response = postImgThrowsError(context, image);
			LinkedHashMap<String, String> result = getResultAsMap(response);
			// Anything other than the exact value "true", including a missing key, counts as
			// failure.
			boolean success = "true".equals(result.get("success"));
			return success;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * @return Server response.
	 * @throws IOException
	 *             if connection times out or other error.
	 */
	private static String postImgThrowsError(Context context, Bitmap image)
			throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Compresses at quality 80. Closing a ByteArrayOutputStream has no effect, so
			// toByteArray still works after the finally.
			image.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} finally {
			bos.close();
		}
		return postImg(context, "jpg", bos.toByteArray());
	}

	static void postImgAsync(final Context context, final File image) {
		new Thread(new Runnable() {
			public void run() {
				postImg(context, image);
			}
		}, "post image").start();
	}

	static boolean postImg(Context context, File image) {
		try {
			String response = postImgThrowsError(context, image);
			LinkedHashMap<String, String> result = getResultAsMap(response);
			boolean success = "true".equals(result.get("success"));
			return success;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * @return Server response.
	 * @throws IOException
	 *             if connection times out or other error.
	 */
	private static String postImgThrowsError(Context context, File image)
			throws Exception {
		// The lower-cased name picks the form field: "Photo.JPEG" becomes "photo.jpeg" and posts
		// as jpg. Any other extension throws, and the caller turns that into false.
		String filename = image.getName().toLowerCase();
		String type;
		if (filename.endsWith(".jpeg"))
			type = "jpg";
		else if (filename.endsWith(".jpg"))
			type = "jpg";
		else if (filename.endsWith(".png"))
			type = "png";
		else
			throw new Exception("unknown file type: " + filename
					+ " (must end with .jpg or .png)");
		// Copies the file in 10 KB chunks. read returns -1 at end of file and otherwise the count
		// actually read, so only that many bytes are written.
		byte[] buf = new byte[10 * 1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FileInputStream fin = new FileInputStream(image);
			try {
				for (int i = fin.read(buf, 0, buf.length); i != -1; i = fin
						.read(buf, 0, buf.length)) {
					bos.write(buf, 0, i);
				}
			} finally {
				fin.close();
			}
		} finally {
			bos.close();
		}
		return postImg(context, type, bos.toByteArray());
	}

	/**
	 * @return Server response.
	 * @throws IOException
	 *             if connection times out or other error.
	 */
	private static String postImg(Context context,String type, byte[] imagesBytes)
			throws Exception {
		// The Base64 text is URL-encoded as well, because '+', '/' and '=' are special in form
		// bodies. The body reads type=<data>&phoneid=<id>.
		byte[] base64bytes = Base64.encodeBytesToBytes(imagesBytes);
		String imageString = new String(base64bytes,"UTF-8");
		StringBuilder bodySB = new StringBuilder();
		bodySB.append(type).append("=").append(
				URLEncoder.encode(imageString, "UTF-8"));

		//add phoneid to the post
		String androidID = android.provider.Settings.System.getString(
				  context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		// The Android ID is appended without URL encoding.
		bodySB.append("&phoneid=").append(androidID);
		
		// send post
		URL url = new URL(PreferenceManager.getDefaultSharedPreferences(context).getString("photoServerUrl",
				"http://203.0.113.10:8080/jphoto/doodlespeak/postimg"));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setConnectTimeout(30000); // 30 seconds
		con.setReadTimeout(60 * 1000); // 60 seconds
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream(),
				"UTF-8");
		try {
			out.write(bodySB.toString());
		} finally {
			out.close();
		}

		// read result
		StringBuilder responseBuilder = new StringBuilder();
		// getInputStream waits for the reply, bounded by the 60 second read timeout, and throws on
		// an HTTP error status.
		BufferedReader rd = new BufferedReader(new InputStreamReader(con
				.getInputStream(), "UTF-8"), 64);
		try {
			String line = rd.readLine();
			while (line != null) {
				responseBuilder.append(line).append("\n");
				line = rd.readLine();
			}
		} finally {
			rd.close();
		}
		// without the newline after the last line, so the last value reads as sent
		return responseBuilder.toString().trim();
	}

	/** Chops input string into map of name value pairs. */
	private static LinkedHashMap<String, String> getResultAsMap(String result)
			throws UnsupportedEncodingException {
		// A null reply gives an empty map, so success reads as false.
		if (result == null)
			return new LinkedHashMap<String, String>();
		// For example, "success=true&msg=ok%21" gives {success=true, msg=ok!}. Pairs without '='
		// are skipped, and a repeated name keeps its first position but takes its last value.
		StringTokenizer st = new StringTokenizer(result, "&");
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>(
				st.countTokens());
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			int index = param.indexOf("=");
			if (index != -1) {
				String name = URLDecoder.decode(param.substring(0, index),
						"UTF-8");
				String value = URLDecoder.decode(param.substring(index + 1),
						"UTF-8");
				map.put(name, value);
			}
		}
		return map;
	}

}
