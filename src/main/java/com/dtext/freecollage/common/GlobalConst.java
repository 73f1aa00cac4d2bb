package com.dtext.freecollage.common;

import android.os.Environment;

public class GlobalConst {
	/** Where an image search screen leaves the picture it downloaded. */
	public static final String GOOGLE_TEMP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/google_temp.jpg";
}
