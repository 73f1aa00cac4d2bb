/*
 * Collects the installed applications whose package name starts with the icon-pack prefix, logging
 * each one found.
 */
package com.peltetra.stickers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PackagesUtils {

	public static List<ApplicationInfo> getPackagesWithIcons(Context context) {
		// Every installed application is scanned; the result keeps the order the package manager
		// returned.
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();

		for (ApplicationInfo applicationInfo : packages) {
			if (applicationInfo.packageName.startsWith("com.DoodleText.icons.pack")) {
				result.add(applicationInfo);
				Log.i("IMPORT", "Found pack: " + applicationInfo.packageName);
			}
		}

		return result;
	}

}
