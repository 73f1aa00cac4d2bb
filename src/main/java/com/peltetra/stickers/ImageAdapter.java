/*
 * Supplies the cells of a sticker grid, either from the fixed list of built-in drawable ids or
 * from drawable ids that installed icon-pack applications expose through a content provider. The
 * constructor picks the source from the type label and fills _images with ImageRecord entries;
 * getView then decodes each record's bitmap on demand. A tap copies the chosen bitmap into
 * _selectedImages, empties the adapter through clean(), and forwards the click to the listener
 * with the fixed id 9989. From that point the adapter holds no records, so the selection must be
 * read through getSelectedImages.
 */
package com.peltetra.stickers;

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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltetra.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Built-in sticker ids in display order; addInternalImages turns each entry into a record with
	 * the package name "null", so it is loaded from this application's own resources.
	 */
	private Integer[] _imagesIds = new Integer[] {
			R.drawable.stickers_m_flag, R.drawable.stickers_m_flagstamp, R.drawable.stickers_m_soldier, R.drawable.stickers_m_soldier1, R.drawable.stickers_m_soldier10, R.drawable.stickers_m_soldier2, R.drawable.stickers_m_soldier3,
			R.drawable.stickers_m_soldier4, R.drawable.stickers_m_soldier5, R.drawable.stickers_m_soldier6, R.drawable.stickers_m_soldier7, R.drawable.stickers_m_soldier8, R.drawable.stickers_m_soldier9,
			R.drawable.stickers_heart1, R.drawable.stickers_heart4,
			R.drawable.stickers_baby1, R.drawable.stickers_baby100, R.drawable.stickers_cake22, R.drawable.stickers_decor, R.drawable.stickers_flower28, R.drawable.stickers_flower7, R.drawable.stickers_teddy,
			R.drawable.stickers_heart2, R.drawable.stickers_flower8, R.drawable.stickers_flower9, R.drawable.stickers_flower21, R.drawable.stickers_bird1, R.drawable.stickers_bird2, R.drawable.stickers_flower13,
			R.drawable.stickers_flower14, R.drawable.stickers_flower20, R.drawable.stickers_flower22, R.drawable.stickers_flower23, R.drawable.stickers_flower24, R.drawable.stickers_flower29,
			R.drawable.stickers_flower4, R.drawable.stickers_flower6, R.drawable.stickers_ladybug, R.drawable.stickers_flower11, R.drawable.stickers_flower1, R.drawable.stickers_flower10,
			R.drawable.stickers_flower15, R.drawable.stickers_flower19, R.drawable.stickers_flower2, R.drawable.stickers_flower26, R.drawable.stickers_flower3, R.drawable.stickers_flower30, R.drawable.stickers_flower5,
			R.drawable.stickers_gift3, R.drawable.stickers_heart7,

			R.drawable.sticker_balloons, R.drawable.sticker_balloons1, R.drawable.sticker_balloons2, R.drawable.sticker_balloons3, R.drawable.sticker_beads, R.drawable.sticker_beads1, R.drawable.sticker_beads2,
			R.drawable.sticker_eyes1, R.drawable.sticker_eyes2, R.drawable.sticker_eyes3, R.drawable.sticker_eyes4, R.drawable.sticker_eyes5, R.drawable.sticker_flowers, R.drawable.sticker_flowers1,
			R.drawable.sticker_flowers2, R.drawable.sticker_flowers3, R.drawable.sticker_gift1, R.drawable.sticker_gift2, R.drawable.sticker_gift3, R.drawable.sticker_glasses, R.drawable.sticker_glasses1,
			R.drawable.sticker_glasses10, R.drawable.sticker_glasses11, R.drawable.sticker_glasses12, R.drawable.sticker_glasses13, R.drawable.sticker_glasses2, R.drawable.sticker_glasses3, R.drawable.sticker_glasses4,
			R.drawable.sticker_glasses5, R.drawable.sticker_glasses6, R.drawable.sticker_glasses7, R.drawable.sticker_glasses8, R.drawable.sticker_glasses9, R.drawable.sticker_hair1, R.drawable.sticker_hair2,
			R.drawable.sticker_hair3, R.drawable.sticker_hair4, R.drawable.sticker_hair5, R.drawable.sticker_hat12, R.drawable.sticker_hat13, R.drawable.sticker_hat16, R.drawable.sticker_hat17, R.drawable.sticker_hat18,
			R.drawable.sticker_hat19, R.drawable.sticker_hat2, R.drawable.sticker_hat20, R.drawable.sticker_hat22, R.drawable.sticker_hat4, R.drawable.sticker_hat5, R.drawable.sticker_hat6, R.drawable.sticker_hat8,
			R.drawable.sticker_hat9, R.drawable.sticker_heart1, R.drawable.sticker_heart4, R.drawable.sticker_heart5, R.drawable.sticker_lips, R.drawable.sticker_ribbon, R.drawable.sticker_ribbon1,
			R.drawable.sticker_ribbon2, R.drawable.sticker_star, R.drawable.sticker_star1

	};

	private Context _context;
	private LayoutInflater _layoutInflater;

	/**
	 * Id of the sticker last tapped, written by the click handler in getView.
	 */
	public int image = 0;

	/**
	 * Receives every sticker tap after the selection has been stored and clean() has run.
	 */
	private View.OnClickListener mListener;

	/**
	 * Mutable copies of tapped stickers; each tap adds one, and these copies are not recycled by
	 * clean().
	 */
	private ArrayList<Bitmap> _selectedImages = new ArrayList<Bitmap>();
	/**
	 * Records backing the grid, one per cell; getCount and getView index into it by position.
	 */
	private List<ImageRecord> _images = new ArrayList<ImageRecord>();

	/**
	 * Every ImageView handed out by getView, each once.
	 */
	public List<ImageView> ImagesViews = new ArrayList<ImageView>();

	/**
	 * Only a type equal to the built-in label loads internal stickers; any other non-null type is
	 * treated as a pack label, and null leaves the grid empty.
	 */
	public ImageAdapter(Context context, View.OnClickListener listener, String _type) {
		_context = context;
		_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		System.gc();
		Runtime.getRuntime().gc();

		if (_type == null) {
			Log.e("images", "type is null!");
			// shouldnt happen, do nothing
		} else if (_type.equals(context.getString(R.string.sticker2))) {
			// built-in icons requested
			addInternalImages(context);
		} else {
			// icons from external package requested
			addExternalImages(context, _type);
		}

		mListener = listener;
	}

	/**
	 * Returns true for any arguments, so the memory check in addInternalImages passes for every
	 * id.
	 */
	public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bmpdensity) {
		return true;
	}

	private void addInternalImages(Context context) {
		Boolean oom = false;

		// only return stickers for which we have enough memory
		for (int id = 0; id < _imagesIds.length; id++) {
			// The same fixed size and density are checked for every id rather than each sticker's
			// real size.
			if (checkBitmapFitsInMemory(480, 800, 2)) {
				_images.add(new ImageRecord("null", _imagesIds[id]));
			} else {
				oom = true;
				Log.d("44444444444444444444444444", "skipping id=" + id);
				// Pushing the index to the end stops the loop at the first failed check, so later
				// ids are dropped and the toast below appears once.
				id = _imagesIds.length;
			}
		}

		if (oom) Toast.makeText(context, "Not enough memory to display all stickers", Toast.LENGTH_LONG).show();
	}

	private void addExternalImages(Context context, String _type) {
		List<ApplicationInfo> packages = PackagesUtils.getPackagesWithIcons(context);

		// A pack label is the last dot segment of its package name, so appending it to the prefix
		// rebuilds the package name; startsWith also accepts longer names, so a label "flowers"
		// also matches a package ending in "flowers2".
		String match = "com.DoodleText.icons.pack." + _type;

		for (ApplicationInfo info : packages) {
			// Each matching pack contributes all of its ids, tagged with its package name so
			// ImageRecord later loads them from that pack's resources.
			if (info.packageName.startsWith(match)) {
				List<Integer> res_ids = queryResourcesIds(info, context);
				for (int i = 0; i < res_ids.size(); i++)
					_images.add(new ImageRecord(info.packageName, res_ids.get(i)));
			}
		}
	}

	/*
	 * returns IDs of drawable-resources included in content provider exported by given application
	 */
	private List<Integer> queryResourcesIds(ApplicationInfo info, Context context) {
		// The provider authority is taken to be the pack's package name.
		String name = "content://" + info.packageName;
		name.replaceAll("\\..*", "");
		Log.d("333333332222222222222222222222222222222222222222222222", "name is" + name);
		Uri CONTENT_URI = Uri.parse(name);
		// managedQuery exists only on Activity, so the context given to the adapter must be an
		// Activity.
		Cursor cursor = ((Activity) context).managedQuery(CONTENT_URI, null, null, null, null);

		List<Integer> result = new ArrayList<Integer>();
		if (cursor == null) {
			Log.i("IMPORT", "Cursor is null for " + info.packageName);
		} else {
			// Column 1 is read as the drawable id; a cursor with no rows adds nothing.
			if (cursor.moveToFirst())
			do {
				Log.i("IMPORT", "id = " + cursor.getInt(1)); // we are interested in 'ID' only
				result.add(cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		return result;
	}

	/**
	 * Zero when the type was null, when no pack matched, or once clean() has run.
	 */
	public int getCount() {
		return _images.size();
	}

	/**
	 * Items are reached through _images directly, so every position yields null and id 0 here.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public ArrayList<Bitmap> getSelectedImages() {
		return _selectedImages;
	}

	/**
	 * Removes every record and recycles the bitmap each one resolves to, leaving getCount at 0;
	 * calling it again on the empty list does nothing.
	 */
	public void clean() {

		// Walks backwards so that removing a record never shifts one still to be visited.
		for (int position = _images.size() - 1; position >= 0; position--) {
			Bitmap _myImage = _images.get(position).getBitmap(_context);
			_images.remove(position);
			_myImage.recycle();
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.i("GETVIEW", "Invoked, position = " + position);

		View view = convertView;

		// Each cell is 85 by 85 pixels; with 8 pixels of padding per side, 69 pixels remain for
		// the image.
		int size = 77 + 8;
		if (view == null) {
			view = _layoutInflater.inflate(R.layout.grid_item, null);
			// Size and padding are set only on freshly inflated cells; a recycled convertView
			// keeps the values it already has.
			view.setLayoutParams(new AbsListView.LayoutParams(size, size));
			view.setPadding(4 * 2, 4 * 2, 4 * 2, 4 * 2);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.image);

		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// getBitmap returns null when the resource or package cannot be found, which leaves the
		// cell without an image.
		imageView.setImageBitmap((_images.get(position)).getBitmap(_context));

		// Cells are reused through convertView, so the same ImageView returns for many positions
		// and the check keeps the list as long as the number of inflated cells.
		if (!ImagesViews.contains(imageView))
			ImagesViews.add(imageView);

		// The listener is replaced on every bind, so a reused cell always reports the position it
		// shows now.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The record's own id, which for internal stickers is the built-in id at that position.
				image = _images.get(position).getImageId();
				ImageRecord selected = _images.get(position);
				Bitmap _bitmap = selected.getBitmap(_context);
				// The copy is taken before clean() recycles the source bitmap, so the stored
				// selection survives the recycle.
				Bitmap mutable = _bitmap.copy(Bitmap.Config.ARGB_8888, true);
				_selectedImages.add(mutable);
				// After this the grid has no records left; the listener is expected to leave the
				// screen.
				clean();
				
				// The activity's onClick switches on this id to recognise a sticker selection.
				v.setId(9989);
				mListener.onClick(v);
			}
		});

		return view;
	}

}
