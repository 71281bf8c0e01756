/*
 * Serializable record describing one media file: path, title, size, MIME type, rate and scale
 * strings, and a thumbnail, all in public fields with defaults.
 */
package com.obsavel.videoeditor.activity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class VedioItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public long lasttime = 0;
	public Long id = null;
	public String path = "";
	public String title = "";
	public String time;
	public long size = 0;
	public String mimeType = "";
	public Bitmap thumbnail = null;
	public boolean isMp4 = false;
	public String codeRate = "";
	public String frameRate = "";
	public String scale = "";
	public String thumbnailPath = "";
	public String filePath = "";
}
