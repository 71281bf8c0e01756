/*
 * Plain data holder with public fields for an image's id, path, count text, display name, tag list
 * and icon bitmap.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.Bitmap;

import java.util.List;

public class ImageInfo {
	public int id;

	public String path;

	public String picturecount;

	public String displayName;

	public List<String> tag;
	
	public Bitmap icon;

}
