package com.dorvonor.china.view;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * The picture preview that zooms with two fingers and pans with one; the gestures come from the
 * PhotoView library.
 */
public class GestureImageView extends PhotoView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
