/*
 * Shows an AlertDialog whose grid lists the DialogItem entries through GridDialogAdapter. Tapping
 * a cell passes its position to the listener's itemClick and closes the dialog. The left button
 * passes buttonClick(0) and closes, and the close button only closes. Views are looked up and
 * wired in onCreate, so the item list must be given to the constructor before the dialog is shown.
 */
package com.obsavel.videoeditor.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.adapter.GridDialogAdapter;

import java.util.ArrayList;

public class ComGridDialog extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private Button btn_dialog_close;
	private GridView gridview;
	private GridDialogAdapter adapter;
	private Button btn_left;
	private RelativeLayout dialog_bottom_layout;
	private OnGridDialogClickListener listener;

	private Object buttonText = null;

	private RelativeLayout dialog_content;

	private Object dialogTitle = null;
	private TextView tv_dialog_title;

	private ArrayList<DialogItem> dialogItems;

	public ComGridDialog(Context context, ArrayList<DialogItem> dialogItems, OnGridDialogClickListener listener) {
		// The gridview_dialog style sets the window theme for this dialog.
		super(context, R.style.gridview_dialog);
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		this.dialogItems = dialogItems;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// View does not override equals, so this is an identity check against the bound button.
		if (v.equals(btn_left)) {
			if (listener != null) {
				listener.buttonClick(0);
			}
			// The dialog closes whether or not a listener was given.
			dismiss();
		}

		if (v.equals(btn_dialog_close)) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gridview_dialog_grid);

		btn_dialog_close = (Button) findViewById(R.id.btn_dialog_close);
		gridview = (GridView) findViewById(R.id.gridview);
		btn_left = (Button) findViewById(R.id.com_dialog_btn_left);
		dialog_bottom_layout = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);

		dialog_content = (RelativeLayout) findViewById(R.id.dialog_content);

		tv_dialog_title = (TextView) findViewById(R.id.txt_dialog_title);

		btn_dialog_close.setOnClickListener(this);
		// The adapter receives the dialog itself together with the same list, so grid positions
		// index straight into dialogItems.
		adapter = new GridDialogAdapter(ComGridDialog.this, dialogItems);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Here the position equals the index in dialogItems, and the listener is told before
		// dismiss runs.
		if (listener != null) {
			listener.itemClick(position);
		}
		dismiss();
	}

	/**
	 * 设置Button文字
	 */
	public void setButtonText(Integer buttonText) {
		this.buttonText = buttonText;
	}

	public void setDialogTitle(Object dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

}
