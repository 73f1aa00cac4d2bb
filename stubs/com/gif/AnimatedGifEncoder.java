/*
 * Small replacement for com.gif.AnimatedGifEncoder (not served under that name): it hands the
 * frames on to the served com.madgag animated-gif-lib encoder.
 */
package com.gif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

public class AnimatedGifEncoder {
	private final com.madgag.gif.fmsware.AnimatedGifEncoder mEncoder = new com.madgag.gif.fmsware.AnimatedGifEncoder();

	public boolean start(String file) {
		return mEncoder.start(file);
	}

	public void setDelay(int ms) {
		mEncoder.setDelay(ms);
	}

	public void setRepeat(int iter) {
		mEncoder.setRepeat(iter);
	}

	public boolean addFrame(Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		return mEncoder.addFrame(image);
	}

	public boolean finish() {
		return mEncoder.finish();
	}
}
