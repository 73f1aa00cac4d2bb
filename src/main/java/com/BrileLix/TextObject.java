package com.BrileLix;

/**
 * What a text object on the board was made from, so the editor can be reopened with it.
 */
public class TextObject {
	private final String mText;
	private final int mFrameResId;
	private final int mColor;
	private final int mPadding;
	private final int mSize;
	private final String mCat;
	private final String mFont;

	/**
	 * All fields are final, so a changed text needs a new object. cat and font are kept as given,
	 * null included.
	 */
	public TextObject(String text, int typeface, int style, int frameResId, int color, int padding, int size,
			String cat, String font) {
		mText = text;
		mFrameResId = frameResId;
		mColor = color;
		mPadding = padding;
		mSize = size;
		mCat = cat;
		mFont = font;
	}

	public String getText() {
		return mText;
	}

	public int getFrameResId() {
		return mFrameResId;
	}

	public int getColor() {
		return mColor;
	}

	public int getPadding() {
		return mPadding;
	}

	public int getSize() {
		return mSize;
	}

	public String getCat() {
		return mCat;
	}

	public String getFont() {
		return mFont;
	}
}
