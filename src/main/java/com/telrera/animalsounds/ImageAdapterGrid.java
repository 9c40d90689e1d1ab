package com.telrera.animalsounds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * This is the image adapter used by the GridView widget
 */
public class ImageAdapterGrid extends BaseAdapter {

	/**
	 * Context
	 */
	private Context mContext;

	/**
	 * Width of the screen
	 */
	int width;

	/**
	 * Array contains images to be shown in the grid
	 */
	private Integer[] mImageIds = null;

	/**
	 * Constructor
	 * @param context
	 * @param width
	 * @param imageIds
	 */
	public ImageAdapterGrid(Context context, int width, Integer[] imageIds) {
		mContext = context;
		this.width = width;
		mImageIds = imageIds;
	}

	public int getCount() {
		return mImageIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(mImageIds[position]);
		// Four pictures a row, with a little room between them.
		iv.setLayoutParams(new GridView.LayoutParams(width / 4 - 8, width / 4 - 8));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}
}
