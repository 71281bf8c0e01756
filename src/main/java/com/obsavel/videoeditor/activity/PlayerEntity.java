/*
 * Serializable record of a playable file's path, title, last time and size, with both numbers
 * starting at zero.
 */
package com.obsavel.videoeditor.activity;

import java.io.Serializable;

public class PlayerEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String path;
	public String title;
	public long lasttime=0;
	public long fileSize=0;
}
