/*
 * Builds a grid of 85x85 sticker previews, taken either from the drawable ids listed in the app or
 * from images that installed bundle packs return through their content providers. The constructor
 * picks the source by comparing the type string with a string resource and fills _images. getView
 * scales each record's bitmap and attaches a click handler. A click stores the chosen id, plus the
 * pack name for pack images, in IMAGEr and IMAGEp, recycles every bitmap through clean(), and then
 * passes the view to the caller's listener with id 9989700, so that listener reads the public
 * fields from an adapter that is now empty.
 */
package com.DalmeLia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltetra.R;
import com.peltetra.stickers.ImageRecord;

import java.util.ArrayList;
import java.util.List;

public class BundledImageAdapter extends BaseAdapter
{
	/**
	 * Built-in sticker ids. In internal mode a click reads this array directly by grid position,
	 * so its order must match the order of _images.
	 */
	private Integer[] _imagesIds = { R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5, R.drawable.p6,
			R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6, 
			R.drawable.b7, R.drawable.b8, R.drawable.b9, R.drawable.b10, R.drawable.b11, R.drawable.b12, R.drawable.nasa2, R.drawable.nasa3};

	/**
	 * Set only by addInternalImages; the click handler uses it to choose between _imagesIds and
	 * the record.
	 */
	private Boolean INTERNAL = false;
	
	public int image = 0;
	
	/**
	 * Id of the clicked image, set just before the listener is called.
	 */
	public int  IMAGEr = 0;
	
	// image package
	public String IMAGEp = null;
	private Context _context;
	private ArrayList<Bitmap> _selectedImages = new ArrayList<Bitmap>();
	/**
	 * One record per grid cell; getCount, getView and clean all work on this list.
	 */
	private List<ImageRecord> _images = new ArrayList<ImageRecord>();
	private LayoutInflater _layoutInflater;
	/**
	 * Each ImageView filled by getView is kept once, even when a recycled view comes back.
	 */
	public List<ImageView> ImagesViews = new ArrayList<ImageView>();
	private View.OnClickListener mListener;

	
	// constructor
	public BundledImageAdapter(Context context, View.OnClickListener l, String type)
	{
		_context = context;
		_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		System.gc();
	    Runtime.getRuntime().gc();
	    // A null type leaves _images empty, so the grid has no cells.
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
	    this.mListener = l;
	}
	
	// scale images on center..
	public float getScale(boolean focused, int offset) 
	{
        // Halves the scale for each step away from the center: offset 0 gives 1, offset -1 or 1
        // gives 0.5, and offset 2 gives 0.25.
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }
	
	public static boolean checkBitmapFitsInMemory(long bmpwidth,long bmpheight,int bmpdensity)
	{
		return true;
	}
	
	private void addInternalImages(Context context)
	{
		INTERNAL = true;
		
		Boolean oom = false;
		
		// Records are added in array order with the package string "null". When a check fails,
		// setting i to the length ends the loop and a toast follows.
		for (int i = 0; i < _imagesIds.length; i++) 
		  { 	
			if (checkBitmapFitsInMemory(480, 800, 2))
			{
				_images.add(new ImageRecord("null", _imagesIds[i])); 
			}
			else 
			{
				oom = true;
				Log.d("44444444444444444444444444", "skipping id=" + i);
				i = _imagesIds.length;
			}
		  }
		if (oom)
		{
			Toast.makeText(context, "Not enough memory to display all stickers", Toast.LENGTH_LONG).show();
		}
	}
	
	private void addExternalImages(Context context, String packageName) 
	{
		List<ApplicationInfo> applications = PackagesUtilsBundles.getPackagesWithIcons(context);
		// This is a prefix match, so a type "a" also matches a pack named with the prefix plus
		// ".ab".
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
				// An empty cursor adds nothing; column 1 must hold the resource id.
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
		// The position itself is returned as the item, not the record.
		return position;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public ArrayList<Bitmap> getSelectedImages()
	{
		return _selectedImages;
	}
	
	public void clean() // kill previews..
	{
		// Walks backwards so that each remove leaves the indexes still to be visited unchanged.
		// Each record's bitmap is loaded and then recycled, and afterwards getCount returns 0.
		for(int i = _images.size() - 1; i >= 0; i--)
		{
			Bitmap b = _images.get(i).getBitmap(_context);
			_images.remove(i);
			b.recycle();
		}
		System.gc();
	    Runtime.getRuntime().gc();
	}
	
	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent)
	 {	
		 Log.i("GETVIEW", "Invoked, position = " + position);
		 
	    ImageView imageView;
	    View v;
	    if (convertView == null) 
	    {  // if it's not recycled, initialize some attributes
	    	v = _layoutInflater.inflate(R.layout.grid_item, null);
	    	
	    	// Fixed 85x85 cell with 8-pixel padding, matching the 85 used when scaling below.
	    	v.setLayoutParams(new AbsListView.LayoutParams(85,85));
	    	v.setPadding(8, 8, 8, 8);
	    } 
	    else 
	    {
	        v= convertView;
	    }
	    
	    imageView = (ImageView) v.findViewById(R.id.image);
	    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    
	    // Every call builds a new scaled copy, including for recycled views.
	    Bitmap b = _images.get(position).getBitmap(_context);
	    // scale..
	    int width  = b.getWidth();
	    int height = b.getHeight();
	    // One scale for both sides fits the preview into 85x85; for example, 170x340 scales by 0.25.
	    float scaleWidth  = Math.min(85.0f / width, 85.0f / height);
	    float scaleHeight = scaleWidth;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    // Filtering is on, for smoother downscaling.
	    Bitmap bscaled = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);

	    imageView.setImageBitmap(bscaled);
	    if (!ImagesViews.contains(imageView))
	    	ImagesViews.add(imageView);
	    imageView.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{				
				// The position is final, so each handler keeps the cell it was built for.
				if (INTERNAL)
					IMAGEr = _imagesIds[position];
				else
				{
					IMAGEr = _images.get(position).getImageId();
					IMAGEp = _images.get(position).getPackageName();
				}
				// clean runs before the listener, so the listener can read IMAGEr and IMAGEp but
				// the adapter no longer has any records.
				clean();
				v.setId(9989700); // special id to identify that it was a click
				mListener.onClick(v);
			}
	    });
	    return v;
	}	
}
