/*
 * Holds an icon ImageView and a name TextView for one grid cell. The constructor takes a
 * ComGridDialog but stores nothing.
 */
package com.obsavel.videoeditor.tool;

import android.widget.ImageView;
import android.widget.TextView;

public class GridViewHolder {

	public ImageView iv_share_app;

	public TextView tv_share_app_name;

	public GridViewHolder(ComGridDialog dialog) {
	}

}
