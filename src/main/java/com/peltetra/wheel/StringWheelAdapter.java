/*
 * Holds a fixed array of entries and the index of the current one, which setCurrentItem keeps
 * inside the array.
 */
package com.peltetra.wheel;

/**
 * The entries of a WheelView and which one is current.
 */
public class StringWheelAdapter {
	private final String[] mItems;
	private int mCurrent;

	public StringWheelAdapter(String[] items) {
		mItems = items;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public String getItem(int index) {
		return mItems[index];
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void setCurrentItem(int index) {
		// Clamps to the ends: with five entries, 7 becomes 4 and -2 becomes 0.
		mCurrent = Math.max(0, Math.min(mItems.length - 1, index));
	}

	public String getCurValue() {
		return mItems[mCurrent];
	}
}
