package com.peltetra;

import java.io.File;
import java.util.HashMap;

/**
 * Lists the fonts installed on the device.
 */
public class FontManager {
	private static final String FONT_DIR = "/system/fonts";

	/**
	 * @return the font files of the system font folder, keyed by path, with the file name as value.
	 */
	public HashMap<String, String> enumerateFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();
		// listFiles gives null when the folder is missing or unreadable, and the map is then
		// empty.
		File[] files = new File(FONT_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				// Subfolders are skipped.
				if (f.isFile())
					fonts.put(f.getAbsolutePath(), f.getName());
			}
		}
		return fonts;
	}
}
