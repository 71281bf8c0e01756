/*
 * Holds one grid-dialog entry in public fields: an icon as a resource id or a Drawable, and a
 * display name.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.drawable.Drawable;

public class DialogItem {

	public int resId;	//image resource
	public Drawable drawableIcon;
	public CharSequence strName;
}
