/*
 * A horizontal LinearLayout that, on setAdapter, asks the adapter for a view at each position,
 * pads it and appends it as a child. Clicking any child reports the child and its position to the
 * registered OnSelectOnclickListener. The listener is called without a null check, so it must be
 * set before the user can tap an item.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralerix.movieeditor.R;

public class MergeSlidingLayout extends LinearLayout {
	private Context context;
	private BaseAdapter baseAdapter;

	public MergeSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setAdapter(final BaseAdapter adapter) {
		this.baseAdapter = adapter;
		ImageView imageleft[] = new ImageView[adapter.getCount()];
		ImageView imagedelete[] = new ImageView[adapter.getCount()];
		ImageView imageright[] = new ImageView[adapter.getCount()];
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Null convertView and parent mean the adapter builds a new view for each position,
			// sized only by the WRAP_CONTENT params given below.
			View view = adapter.getView(i, null, null);
			// Adds 10 px of horizontal space on each side of every item.
			view.setPadding(10, 0, 10, 0);
			imageleft[i] = (ImageView) view.findViewById(R.id.merge_item_left);
			imagedelete[i] = (ImageView) view
					.findViewById(R.id.merge_item_delete);
			imageright[i] = (ImageView) view
					.findViewById(R.id.merge_item_right);
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// position is captured for each item, so tapping the third child reports 2.
					onSelectOnclickListener.OnSelectOnclic(v, position);
					for (int i = 0; i < adapter.getCount(); i++) {

					}
				}
			});

			this.setOrientation(HORIZONTAL);
			// Existing children are not removed, so a second call appends a new set after the old
			// ones.
			addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void updateView(BaseAdapter adapter) {
	}

	OnSelectOnclickListener onSelectOnclickListener;

	public void setOnSelectOnclickListener(
			OnSelectOnclickListener onSelectOnclickListener) {
		this.onSelectOnclickListener = onSelectOnclickListener;
	}

	public interface OnSelectOnclickListener {
		/**
		 * Receives the tapped item view and its adapter position.
		 */
		public void OnSelectOnclic(View arg0, int selectItems);
	}
}
