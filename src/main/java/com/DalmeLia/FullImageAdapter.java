/*
 * Loads the same sticker sources as the grid adapter, chosen by the same type test, but shows each
 * image full size in a new ImageView. No click handler is attached here. The caller calls
 * select(position) to copy the chosen id, and the pack name for pack images, into IMAGEr and
 * IMAGEp. Bitmaps stay in place until clean() is called, which recycles them and empties the
 * adapter.
 */
package com.DalmeLia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltetra.R;
import com.peltetra.stickers.ImageRecord;

import java.util.ArrayList;
import java.util.List;

public class FullImageAdapter extends BaseAdapter
{
	/**
	 * In internal mode select() reads this array by position, so its order must match _images.
	 */
	private int[] _imagesIds = { R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5, R.drawable.p6,
			R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6, 
			R.drawable.b7, R.drawable.b8, R.drawable.b9, R.drawable.b10, R.drawable.b11, R.drawable.b12, R.drawable.nasa2, R.drawable.nasa3};

	private Boolean INTERNAL = false;
	
	public int image = 0;
	
	public int  IMAGEr = 0;
	
	// image package
	public String IMAGEp = null;
	private Context _context;
	private ArrayList<Bitmap> _selectedImages = new ArrayList<Bitmap>();
	/**
	 * Public, so callers can read the records directly.
	 */
	public List<ImageRecord> _images = new ArrayList<ImageRecord>();
	private LayoutInflater _layoutInflater;
	public List<ImageView> ImagesViews = new ArrayList<ImageView>();
	private View.OnClickListener mListener;
	
	// constructor
	public FullImageAdapter(Context context, View.OnClickListener l, String type)
	{
		INTERNAL = false;
		_context = context;
		_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		System.gc();
	    Runtime.getRuntime().gc();
	    if(type == null)
	    {
	    	Log.e("images", "type is null!");
	    }
	    else if (type.equals(context.getString(R.string.sticker2)))
		{
			addInternalImages(context);
		}
		else
		{
			addExternalImages(context, type);
		}
	    mListener = l;
	}
	
	/**
	 * Adds every built-in id in array order with the package string "null", without any memory
	 * check.
	 */
	private void addInternalImages(Context context)
	{
		INTERNAL = true;
		
		Boolean oom = false;
		
		for (int i = 0; i < _imagesIds.length; i++) 
		  { 	
			_images.add(new ImageRecord("null", _imagesIds[i])); 
		  }
	}
	
	private void addExternalImages(Context context, String packageName) 
	{
		List<ApplicationInfo> applications = PackagesUtilsBundles.getPackagesWithIcons(context);
		// This is a prefix match on the bundle prefix plus "." plus the type, so longer pack names
		// that share the start are also included.
		String name = context.getString(R.string.backgrounBundlesPack) + "." + packageName;
		for(ApplicationInfo info : applications) 
		{
			if(info.packageName.startsWith(name)) // each pack may contain many images.. let's add them all up
			{
				List<Integer> ids = queryResourcesIds(info, context);
				for(int c = 0; c < ids.size(); c++)
					_images.add(new ImageRecord(info.packageName, ids.get(c)));
			}
		}
	}

	private List<Integer> queryResourcesIds(ApplicationInfo serviceInfo, Context context) 
	{
		String uriString = "content://" + serviceInfo.packageName;
		uriString.replaceAll("\\..*", "");
		Activity a = (Activity) context;
		Cursor cursor = a.managedQuery(Uri.parse(uriString), null, null, null,null);
		List<Integer> ids = new ArrayList<Integer>();
		 if (cursor == null)
				Log.i("IMPORT", "Cursor is null for " + serviceInfo.packageName);
			else
			{
				// An empty cursor adds nothing; column 1 must be the image id.
				if (cursor.moveToFirst())
				do
				{
				  Log.i("IMPORT", "id = " + cursor.getInt(1));
				  ids.add(cursor.getInt(1));
				} while (cursor.moveToNext());
			}
		return ids;
	}
	  
	@Override
	public int getCount() 
	{	 
		return _images.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Must run before clean(): clean empties _images, and the pack branch would then index an
	 * empty list. The internal branch reads only the array.
	 */
	public void select(int position)
	{
		if (INTERNAL)
			IMAGEr = _imagesIds[position];
		else
		{
			IMAGEr = _images.get(position).getImageId();
			IMAGEp = _images.get(position).getPackageName();
			
			Log.d("]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]", "position=" + position + " ID=" + IMAGEr);
			
			Log.d("---------------------------------", "IMG ID=" + _images.get(position).getImageId() +
					" PACK=" + _images.get(position).getPackageName());
		}
	}
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent)
	 {
	    // A new view is made on every call and convertView is ignored. The bitmap is shown at its
	    // own size, without scaling.
	    ImageView imageView = new ImageView(_context);
		
	    // -TODO could have a problem - for now recycle not used..
	    
	    Bitmap b = _images.get(position).getBitmap(_context);
	    imageView.setImageBitmap(b);
	    
	    return imageView; 
	}
	 
	/**
	 * Offset 0 gives scale 1, offset 1 gives 0.5 and offset 3 gives 0.125.
	 */
	public float getScale(boolean focused, int offset) 
	{
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }
	
	public void clean()
	{
		// Walks backwards so that removals leave the remaining indexes unchanged. Each bitmap is
		// recycled, and getCount then returns 0.
		for(int i = _images.size() - 1; i >= 0; i--)
		{
			Bitmap b = _images.get(i).getBitmap(_context);
			_images.remove(i);
			b.recycle();
		}
		System.gc();
	    Runtime.getRuntime().gc();
	}
	
}
