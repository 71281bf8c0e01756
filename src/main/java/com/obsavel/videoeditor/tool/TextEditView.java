/*
 * Keeps a horizontal strip of timeline items and marks the free gaps between them. Items are added
 * as child views placed by their left margin and tracked in mList. addRect sorts them by left
 * edge, records each gap wider than 20 pixels inside the padded bounds in rect_list as a map with
 * rect_x1 and rect_x2, and strokes white outlines into an offscreen bitmap. onDraw copies that
 * bitmap to the screen, and getRectMap finds the gap under a slider x. rect_list is only appended
 * to by addRect and only emptied by removeRect, so the two are meant to alternate.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bralerix.movieeditor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TextEditView extends FrameLayout {
	private List<TextEditViewItem> mList = new ArrayList<TextEditViewItem>();
	private final Paint paint = new Paint();
	private Canvas mCanvas;
	/**
	 * Offscreen layer for the gap outlines. It is the full screen width but a fixed 150 pixels
	 * tall, and stays null if allocation failed.
	 */
	private Bitmap mBitmap;
	int WIDTH;
	int HEIGHT;
	private HashMap<String, View> viewMap = new HashMap<String, View>();
	private List<HashMap<String, Float>> rect_list = new ArrayList<HashMap<String, Float>>();
	private boolean addShowrect;
	/**
	 * Horizontal inset in pixels. Gaps never start before it or end after getWidth() minus it.
	 */
	float padding;

	public TextEditView(Context context) {
		super(context);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		WIDTH = displayMetrics.widthPixels;
		HEIGHT = displayMetrics.heightPixels;
		try {
			mBitmap = Bitmap.createBitmap(WIDTH, 150, Bitmap.Config.ARGB_4444);
		} catch (java.lang.OutOfMemoryError e) {
			if (mBitmap != null && !mBitmap.isRecycled())
			{
				mBitmap.recycle();
				mBitmap = null;
			}
			System.gc(); // run gc
			Toast.makeText(context,
					getResources().getString(R.string.export_outofmemory),
					Toast.LENGTH_SHORT).show();
		}
		// After an out-of-memory failure the canvas has no bitmap, so addRect draws nowhere and
		// onDraw skips the copy.
		mCanvas = mBitmap != null ? new Canvas(mBitmap) : new Canvas();
		// A FrameLayout skips onDraw by default; without this the bitmap layer would never appear.
		setWillNotDraw(false);

	}

	public TextEditView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		WIDTH = displayMetrics.widthPixels;
		HEIGHT = displayMetrics.heightPixels;
		try {
			mBitmap = Bitmap.createBitmap(WIDTH, 150, Bitmap.Config.ARGB_4444);
		} catch (java.lang.OutOfMemoryError e) {
			if (mBitmap != null && !mBitmap.isRecycled())
			{
				mBitmap.recycle();
				mBitmap = null;
			}
			System.gc(); // run gc
			Toast.makeText(context,
					getResources().getString(R.string.export_outofmemory),
					Toast.LENGTH_SHORT).show();
		}
		mCanvas = mBitmap != null ? new Canvas(mBitmap) : new Canvas();
		setWillNotDraw(false);
	}

	public List<TextEditViewItem> getList() {
		return mList;
	}

	public void setpadding(float parddingvalue) {
		padding = parddingvalue;
	}

	/**
	 * add the textEditViewItem into timeline.
	 * 
	 * @param view
	 */
	public void addmView(TextEditViewItem view) {
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.gravity = param.leftMargin;
		// The left edge is truncated to an int first, so any left below 1 (for example 0.7) falls
		// back to the padding as the margin.
		param.leftMargin = (int) ((int) view.left == 0 ? padding : view.left);
		addView(view, param);
		mList.add(view);
	}

	/**
	 * remove the textEditViewItem from timeline.
	 * 
	 * @param view
	 */
	public void removemView(TextEditViewItem view) {
		removeView(view);
		mList.remove(view);
	}

	/**
	 * @param x
	 *            :the x coordinate of slider
	 * @return return textEditViewItem, if the x coordinate of slider is in current
	 *         textEditViewItem ;otherwise return null
	 */
	public View getTextEditViewItem(float x) {
		TextEditViewItem view = null;
		for (int i = 0; i < mList.size(); i++) {
			view = mList.get(i);
			// Both bounds are strict, so an x exactly on an item's edge returns null.
			if (x > view.left && x < (view.left + view.width)) {
				return view;
			}
		}

		return null;
	}

	public HashMap<String, Float> getRectMap(float x) {
		HashMap<String, Float> rectMap = null;
		for (int i = 0; i < rect_list.size(); i++) {
			rectMap = rect_list.get(i);
			float x1 = Float.valueOf(rectMap.get("rect_x1"));
			float x2 = Float.valueOf(rectMap.get("rect_x2"));
			EdLog.e("cxs", "left=" + x1);
			EdLog.e("cxs", "x1=" + x);
			EdLog.e("cxs", "w=" + x2);
			// Returns the first stored gap whose open interval contains x; gaps are stored left to
			// right, so this is the leftmost match.
			if (x > x1 && x < x2) {
				return rectMap;
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}

	}

	/**
	 * add the rect into screen.
	 */
	public void addRect() {
		addShowrect = true;
		ComparatorHashMap chm = new ComparatorHashMap();
		// Sorting by left edge is required, because the gap scan below compares each item only
		// with its neighbour in the list.
		Collections.sort(mList, chm);
		TextEditViewItem view = null;
		for (int i = 0; i < mList.size(); i++) {
			view = mList.get(i);
		}
		// With no items, the whole padded width becomes a single gap.
		if (mList.isEmpty()) {
			HashMap<String, Float> rect_map = new HashMap<String, Float>();
			rect_map.put("rect_x1", padding);
			rect_map.put("rect_x2", getWidth() - padding);
			rect_list.add(rect_map);
		} else if (mList.size() != 1) {

			view = mList.get(0);
			float f = view.left;
			// Example: with width 1000 and padding 50, items at left 200 (width 100) and left 310
			// (width 200) give the gap [50, 199]. The 10-pixel space between 300 and 310 is
			// skipped, and the tail gap is [510, 950].
			if ((f - padding) > 20) {
				HashMap<String, Float> rect_map = new HashMap<String, Float>();
				rect_map.put("rect_x1", padding);
				rect_map.put("rect_x2", f - 1);
				rect_list.add(rect_map);
			}

			// Adjacent pairs only; overlapping items give a negative difference and no gap.
			for (int i = 0; i < mList.size() - 1; i++) {
				TextEditViewItem model = mList.get(i);
				TextEditViewItem model2 = mList.get(i + 1);
				float model_endX = model.left + model.width;
				float model2_startX = model2.left;
				if (model2_startX - model_endX > 20) {
					HashMap<String, Float> rect_map = new HashMap<String, Float>();
					rect_map.put("rect_x1", model_endX);
					rect_map.put("rect_x2", model2_startX);
					rect_list.add(rect_map);
				}
			}
			view = mList.get(mList.size() - 1);
			float f1 = view.left + view.width;
			HashMap<String, Float> rect_map = new HashMap<String, Float>();
			if (getWidth() - padding - f1 > 20) {
				rect_map.put("rect_x1", f1);
				rect_map.put("rect_x2", getWidth() - padding);
				rect_list.add(rect_map);
			}
		} else {
			TextEditViewItem view2 = mList.get(0);
			float f = view2.left;
			// With a single item, the leading gap needs only more than 10 pixels, while the
			// trailing gap still needs more than 20.
			if ((f - padding) > 10) {
				HashMap<String, Float> rect_map = new HashMap<String, Float>();
				rect_map.put("rect_x1", padding);
				rect_map.put("rect_x2", f - 1);
				rect_list.add(rect_map);
			}
			float f2 = view2.left + view2.width;
			HashMap<String, Float> rect_map = new HashMap<String, Float>();
			if (getWidth() - padding - f2 > 20) {
				rect_map.put("rect_x1", f2);
				rect_map.put("rect_x2", getWidth() - padding);
				rect_list.add(rect_map);
			}
		}
		EdLog.e("cxs", "w" + getWidth());
		EdLog.e("cxs", "rect_list_size = " + rect_list.size());
		EdLog.e("cxs", "rect_list_size = " + rect_list.toString());
		paint.setStrokeWidth(2f);

		for (int i = 0; i < rect_list.size(); i++) {
			HashMap<String, Float> rect_map = rect_list.get(i);
			EdLog.e("cxs", "draw w = " + (rect_map.get("rect_x2") - 1));
			// Each outline is inset by one pixel on every side so the two-pixel stroke stays
			// inside the gap and the view's height.
			RectF rect2 = new RectF(rect_map.get("rect_x1") + 1, 1,
					rect_map.get("rect_x2") - 1, getHeight() - 1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			mCanvas.drawRect(rect2, paint);
		}
		postInvalidate();
	}

	public void removeRect() {
		addShowrect = false;
		rect_list.clear();
		// CLEAR wipes the whole bitmap to transparent. The mode is then reset to SRC so later
		// outline strokes paint normally.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mCanvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		postInvalidate();
	}

	public class ComparatorHashMap implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			TextEditViewItem t1 = (TextEditViewItem) arg0;
			TextEditViewItem t2 = (TextEditViewItem) arg1;
			float s1 = t1.left;
			float s2 = t2.left;
			// Orders by the integer part of left. Ties fall back to comparing the decimal strings,
			// so 12.5 sorts after 12.25 because '5' follows '2'.
			int q1 = Integer.valueOf((int) s1);
			int q2 = Integer.valueOf((int) s2);
			int flag = 0;
			if (q1 == q2) {
				flag = (String.valueOf(t1.left))
						.compareTo((String.valueOf(t2.left)));
			} else {
				flag = ((Integer) q1).compareTo((Integer) q2);
			}
			return flag;
		}
	};

	public List<HashMap<String, Float>> getRectList() {
		return rect_list;
	}

	public boolean isAddShowrect() {
		return addShowrect;
	}
}
