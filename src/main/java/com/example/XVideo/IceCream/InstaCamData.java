/*
 * Groups capture and preview settings as mutable public fields with no behaviour of its own; the
 * two fixed-size float arrays are final, so callers fill them in place rather than replace them.
 */
package com.example.XVideo.IceCream;

import android.app.ProgressDialog;

public class InstaCamData {


	/**
	 * 动态数据存储
	 */
    public byte[] mImageData;
    public long mImageTime;
    public int mFilter;
    public ProgressDialog mImageProgress;
	public final float mAspectRatioPreview[] = new float[2];
	public float mBrightness, mContrast, mSaturation;
	public int mOrientationDevice;
	public final float mOrientationM[] = new float[16];
	// parameters
	
	public float mCornerRadius;
	
	
}
