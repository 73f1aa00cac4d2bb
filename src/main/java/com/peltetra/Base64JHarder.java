package com.peltetra;

import android.util.Base64;

/**
 * Base64 for the photo server's form posts.
 */
public class Base64JHarder {
	/** Standard Base64 of the bytes, without line breaks. */
	public static byte[] encodeBytesToBytes(byte[] source) {
		return Base64.encode(source, Base64.NO_WRAP);
	}
}
