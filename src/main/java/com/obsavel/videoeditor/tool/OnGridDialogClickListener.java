package com.obsavel.videoeditor.tool;

public interface OnGridDialogClickListener {

	void itemClick(int position);

	void buttonClick(int position);
}
