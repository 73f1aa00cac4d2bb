/*
 * Identifies one sticker image by an owning package name and a drawable resource id, and resolves
 * it to a bitmap from that package's resources when asked. The pair is Parcelable, written and
 * read in the same order: string first, then int.
 */
package com.peltetra.stickers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageRecord implements Parcelable {
	/**
	 * The literal "null" marks a sticker from this application's own resources; any other value
	 * names the package that owns the drawable.
	 */
	private String _packageName;
	private int _imageId;

	public ImageRecord(String packageName, int imageId) {
		_packageName = packageName;
		_imageId = imageId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_packageName);
		dest.writeInt(_imageId);
	}

	public static final Parcelable.Creator<ImageRecord> CREATOR = new Parcelable.Creator<ImageRecord>() {
		public ImageRecord[] newArray(int size) {
			return new ImageRecord[size];
		}

		// Reads back in the order writeToParcel wrote: package name, then image id.
		public ImageRecord createFromParcel(Parcel source) {
			return new ImageRecord(source.readString(), source.readInt());
		}
	};

	public String getPackageName() {
		return _packageName;
	}

	public int getImageId() {
		return _imageId;
	}

	/**
	 * Assumes the drawable is a BitmapDrawable; a missing resource or an uninstalled package is
	 * printed and yields null.
	 */
	public Bitmap getBitmap(Context context) {
		try {
			Resources res = getResources(context);
			BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(_imageId);
			return drawable.getBitmap();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws NameNotFoundException when the named package is not installed, which getBitmap turns
	 * into a null result.
	 */
	private Resources getResources(Context context) throws PackageManager.NameNotFoundException {
		Resources resources;
		if (_packageName.equals("null"))
			resources = context.getResources();
		else
			resources = context.getPackageManager().getResourcesForApplication(_packageName);

		return resources;
	}
}
