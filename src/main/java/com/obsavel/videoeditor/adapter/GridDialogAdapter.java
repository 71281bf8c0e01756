/*
 * Shows a list of DialogItem entries as icon-and-label cells in a ComGridDialog's grid. Cells are
 * recycled through a GridViewHolder stored in each view's tag. The icon comes either from a
 * resource id or from a ready Drawable.
 */
package com.obsavel.videoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.tool.ComGridDialog;
import com.obsavel.videoeditor.tool.DialogItem;
import com.obsavel.videoeditor.tool.GridViewHolder;

import java.util.ArrayList;

public class GridDialogAdapter extends BaseAdapter {
	private ComGridDialog comGridDialog;
	private LayoutInflater lin;
	private ArrayList<DialogItem> dialogItems;

	private GridDialogAdapter(ComGridDialog comGridDialog) {

	}
	public GridDialogAdapter(ComGridDialog comGridDialog ,
			ArrayList<DialogItem> dialogItems) {
		this.comGridDialog = comGridDialog;
		this.dialogItems = dialogItems;
		// The inflater is created from the dialog's context, so cells use that context's theme.
		lin = LayoutInflater.from(comGridDialog.getContext());
	}

	@Override
	public int getCount() {
		return dialogItems.size();
	}

	@Override
	public Object getItem(int position) {
		return dialogItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder gridViewHolder;
		DialogItem dialogItem = dialogItems.get(position);
		if (convertView == null) {
			convertView = lin.inflate(
					R.layout.gridview_dialog_grid_item, null);
			gridViewHolder = new GridViewHolder(comGridDialog);
			
			gridViewHolder.iv_share_app = (ImageView) convertView
					.findViewById(R.id.img_icon);
			gridViewHolder.tv_share_app_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			convertView.setTag(gridViewHolder);
		}else{
			gridViewHolder = (GridViewHolder) convertView.getTag();
		}
        if (dialogItem != null) {
            // A resId of -1 means the item has no resource id and its drawableIcon is shown
            // instead.
            if(-1 == dialogItem.resId){
                gridViewHolder.iv_share_app.setImageDrawable(dialogItem.drawableIcon);
            } else {
                gridViewHolder.iv_share_app.setImageResource(dialogItem.resId);
            }
        }
        // The label is set for every cell, including recycled ones, so old text never stays on a
        // reused view.
        gridViewHolder.tv_share_app_name.setText(dialogItem.strName);
		return convertView;
	}

}
