package com.obsavel.videoeditor.guide;

import android.graphics.Bitmap;

/** One element of the guide mask drawn by MaskView. */
public class MaskModel {
	/** 0 rectangle hole, 1 circle hole, 2 text, 3 bitmap */
	public int mode;
	public int left;
	public int top;
	/** width of the rectangle */
	public int width;
	/** height of the rectangle, diameter of the circle */
	public int height;
	public String text;
	/** Paint.Align ordinal: 0 left, 1 center, 2 right */
	public int align;
	public Bitmap bitmap;
}
