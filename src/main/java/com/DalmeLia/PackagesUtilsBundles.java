/*
 * Returns the installed applications whose package name starts with the bundle-pack prefix
 * resource; both adapters then narrow this list by sticker type.
 */
package com.DalmeLia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.peltetra.R;

import java.util.ArrayList;
import java.util.List;

public class PackagesUtilsBundles {

	public static List<ApplicationInfo> getPackagesWithIcons(Context context) 
	{
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		List<ApplicationInfo> applications = new ArrayList<ApplicationInfo>();
		for(ApplicationInfo p : packages) 
		{
			// This is a plain prefix test with no dot required, so any package that starts with
			// the prefix is kept.
			if (p.packageName.startsWith(context.getString(R.string.backgrounBundlesPack))) 
			{
				applications.add(p);
				Log.i("IMPORT", "Found pack: " + p.packageName);
			}
		}
		return applications;
	}
}
