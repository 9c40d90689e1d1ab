package com.telrera.animalsounds;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/** 
* This is the image adapter used by the Gallery widget
* Implemented as a separate class to make better code readbility
*/ 
public class ImageAdapter extends BaseAdapter {

	/**
	 * Logcat tag name
	 */
	private String logTag="ASounds-IA.j";

	/**
	 * Context
	 */
    private Context mContext;

	/**
	 * Width of the gallery item
	 */
    int width;

    /**
     * Height of the gallery item
     */
    int height;

    /**
     * Gallery item background image
     */
    int mGalleryItemBackground;

	/**
	 * Array contains images to be shown in gallery
	 */
    private Integer[] mImageIds = null;

	/**
	 * Constructor
	 * @param context
	 * @param width
	 * @param height
	 * @param imageIds
	 */
    public ImageAdapter(Context context, int width, int height, Integer[] imageIds) {
    	mContext = context;
    	this.width = width;
    	this.height = height;
    	TypedArray a = context.obtainStyledAttributes(R.styleable.HelloGallery);
    	// Reads the galleryItemBackground attribute of HelloGallery, defaulting to 0 when unset.
    	// The array is recycled after reading.
    	mGalleryItemBackground = a.getResourceId(R.styleable.HelloGallery_android_galleryItemBackground, 0);
    	mImageIds = imageIds;
    	a.recycle();
    }

	/**
	 * Only logs the call; the given item is not used.
	 * @param item Gallery item position
	 */
    public void setSelection(int item){
    	Log.d(logTag,"inside set selection");
    }

    public int getCount() {
		return mImageIds.length;
    }

    /**
     * Wraps any position, including negative ones, into the image array range.
     */
    public int checkPosition(int position){
		// Java's % keeps the sign of the dividend. With 5 images, -7 % 5 gives -2, and adding 5
		// makes it 3. An empty array throws ArithmeticException.
		position = position%mImageIds.length;
		if(position < 0 ){
			position = mImageIds.length + position;
    	}
		return position;
    }

    /**
     * Both the item and its id are simply the position.
     */
    public Object getItem(int position) {
		return position;
    }

    public long getItemId(int position) {
		return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView iv = new ImageView(mContext);
		// The position is used as is, so it must already lie inside the array; checkPosition can
		// wrap it.
		iv.setImageResource(mImageIds[position]);
		// Items default to a third of the width plus 15, so a width of 480 gives 175 px. Screens
		// not flagged long shrink this to a quarter, which is 120 px.
		iv.setLayoutParams(new Gallery.LayoutParams(width/3+15,width/3+15));
		if ((mContext.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_LONG_MASK) == 
				Configuration.SCREENLAYOUT_LONG_NO) {
			iv.setLayoutParams(new Gallery.LayoutParams(width/4,width/4));
		}

        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setBackgroundResource(mGalleryItemBackground);
		return iv;
    }
}
