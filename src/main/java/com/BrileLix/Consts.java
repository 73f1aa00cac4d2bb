/*
 * Shared constants for handing a text object between the editor and its caller: the request code
 * that starts the editor and the extra keys its result intent uses.
 */
package com.BrileLix;

import android.graphics.Typeface;

/**
 * Request code and result keys of the text editor.
 */
public class Consts {
	public static final int TEXT_ADD_REQUEST_CODE = 120;

	public static final String KEY_RETURN_BITMAP = "bitmap";
	public static final String KEY_RETURN_TEXT = "text";
	public static final String KEY_RETURN_TYPEFACE = "typeface";
	public static final String KEY_RETURN_FRAMERESID = "frameResId";
	public static final String KEY_RETURN_PADDING = "padding";
	public static final String KEY_RETURN_COLOR = "color";
	public static final String KEY_RETURN_SIZE = "size";
	public static final String KEY_RETURN_STYLE = "style";

	/**
	 * Same value as Typeface.NORMAL, so callers can store a style without importing Typeface.
	 */
	public static final int STYLE_NORMAL = Typeface.NORMAL;
}
