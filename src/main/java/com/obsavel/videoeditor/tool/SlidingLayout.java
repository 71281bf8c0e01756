/*
 * A horizontal row of views built from an adapter, in which one item at a time shows its selection
 * marker. setAdapter builds and adds every item and records its itemImageBack image. A tap or
 * selectPress notifies the listener and then makes only the chosen marker visible.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralerix.movieeditor.R;

public class SlidingLayout extends LinearLayout {

	private BaseAdapter baseAdapter;

	private int padding = 5;
	OnSelectOnclickListener onSelectOnclickListener;
	ImageView[] imageView;
	private Context context;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * The value is applied as left and right padding only to the views built by a later setAdapter
	 * call.
	 */
	public void setpadding(int padding) {
		this.padding = padding;

	}

	public void setAdapter(BaseAdapter adapter) {
		this.baseAdapter = adapter;
		imageView = new ImageView[baseAdapter.getCount()];
		for (int i = 0; i < baseAdapter.getCount(); i++) {
			final int index = i;
			// getView gets no recycled view or parent, so each item is a fresh view, and its
			// layout must contain an ImageView with id itemImageBack.
			View view = baseAdapter.getView(i, null, null);
			view.setPadding(padding, 0, padding, 0);
			imageView[i] = (ImageView) view.findViewById(R.id.itemImageBack);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSelectOnclickListener.OnSelectOnclic(v, index);
					for (int j = 0; j < baseAdapter.getCount(); j++) {
						if (index == j) {
							imageView[index].setVisibility(View.VISIBLE);
						} else {
							imageView[j].setVisibility(View.GONE);
						}
					}

				}
			});
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Selects an item from code. The listener receives a newly built view for the position, not
	 * the one shown in the row, and it must already be set because it is called without a null
	 * check.
	 */
	public void selectPress(int position) {
		View v = baseAdapter.getView(position, null, null);
		onSelectOnclickListener.OnSelectOnclic(v, position);

		for (int j = 0; j < baseAdapter.getCount(); j++) {
			if (position == j) {
				imageView[j].setVisibility(View.VISIBLE);
				EdLog.e("cxs", "选中了=" + j);
			} else {
				imageView[j].setVisibility(View.GONE);
				EdLog.e("cxs", "未选择=" + j);
			}

		}
		invalidate();

	}

	public void setOnSelectOnclickListener(
			OnSelectOnclickListener onSelectOnclickListener) {
		this.onSelectOnclickListener = onSelectOnclickListener;
	}

	public interface OnSelectOnclickListener {
		public void OnSelectOnclic(View view, int position);
	}

}
