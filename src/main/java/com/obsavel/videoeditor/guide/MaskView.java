/*
 * Builds a full-screen tutorial mask into an off-screen bitmap. show() outlines and cuts out
 * shapes, dims everything else, then puts text and images on top; onDraw copies the bitmap onto
 * the view. dele() clears the mask. destroy() and detaching free the bitmap. If the bitmap can't
 * be allocated, a toast reports out-of-memory and drawing goes to a canvas with no bitmap, which
 * onDraw then skips.
 */
package com.obsavel.videoeditor.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.tool.TextUtil;

import java.util.List;

public class MaskView extends View {

	private Paint paint = new Paint();
	private TextPaint font_paint = new TextPaint();
	int WIDTH, HEIGHT;
	private Canvas mCanvas;
	private Bitmap mBitmap;

	public MaskView(Context context) {
		super(context);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		try {
			// ARGB_4444 uses half the memory of ARGB_8888 and still keeps an alpha channel for the
			// cut-out holes.
			mBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
			System.gc();
			Toast.makeText(context,
					getResources().getString(R.string.export_outofmemory),
					Toast.LENGTH_SHORT).show();
		}

		mCanvas = mBitmap != null ? new Canvas(mBitmap) : new Canvas();
		paint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	public void show(List<MaskModel> list, int statusBarHeight) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		DashPathEffect effects = new DashPathEffect(new float[] { 5, 5 }, 1);
		paint.setAntiAlias(true);

		paint.setPathEffect(effects);// 设置paint的pathEffect
		paint.setStrokeWidth(3);// 设置画笔的宽度
		// save/restore limits the DIFFERENCE clips to the dimming fill, so the text and bitmaps
		// drawn after restore are not clipped out.
		mCanvas.save();
		Log.e("cxs", "list=" + list.size());
		for (MaskModel maskModel : list) {
			if (maskModel.mode == 0) {
				RectF rectf = new RectF();
				rectf.left = maskModel.left;
				// Model coordinates are screen-based and are shifted up by the status bar height,
				// e.g. top 300 with a 60 px bar gives 240.
				rectf.top = maskModel.top - statusBarHeight;
				rectf.right = maskModel.left + maskModel.width;
				rectf.bottom = maskModel.top + maskModel.height - statusBarHeight;
				Path path = new Path();
				path.addRect(rectf, Path.Direction.CW);
				mCanvas.drawPath(path, paint);
				// Excluding the shape from the clip leaves its inside clear when the fill runs.
				// The dashed outline is drawn before the clip, so it stays visible.
				mCanvas.clipPath(path, Region.Op.DIFFERENCE);
			} else if (maskModel.mode == 1) {
				Path path = new Path();
				// Circle centre is (left + height/2, top) with radius height/2, e.g. left 100, top
				// 200, height 80 gives centre (140, 200), radius 40. Unlike rectangles, top is not
				// shifted by statusBarHeight.
				path.addCircle(maskModel.left + maskModel.height / 2.0f,
						maskModel.top, maskModel.height / 2.0f,
						Path.Direction.CW);
				// 然后画出来
				mCanvas.drawPath(path, paint);
				mCanvas.clipPath(path, Region.Op.DIFFERENCE);
			}

		}

		// Black at alpha 0xCC, about 80% opaque, fills everything outside the excluded shapes.
		mCanvas.drawColor(0xCC000000);
		mCanvas.restore();
		// Text (mode 2) and bitmap (mode 3) entries are drawn in a second pass so they sit above
		// the dim layer, at unshifted model coordinates.
		for (MaskModel maskModel : list) {
			if (maskModel.mode == 2) {
				TextUtil mTextUtil = new TextUtil(maskModel.text, maskModel.left,
						maskModel.top, WIDTH - MainActivity.rw * 20, 80, 0,
						0x00FF00FF, 255, getResources().getDimensionPixelSize(
								R.dimen.guide_font_size), maskModel.align);
				mTextUtil.InitText();
				mTextUtil.DrawText(mCanvas);
			} else if (maskModel.mode == 3) {
				mCanvas.drawBitmap(maskModel.bitmap, maskModel.left, maskModel.top, null);
			}
		}

		postInvalidate();

	}

	/**
	 * Same clearing as in ChooseVideoLayout.hide(): wipe to transparent, then leave the paint in
	 * SRC mode.
	 */
	public void dele() {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mCanvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		postInvalidate();
	}

	public void destroy() {
		// Setting the field to null after recycling makes onDraw skip drawing, and stops a second
		// call from recycling twice.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The bitmap is freed before the superclass detach runs, so a detached mask holds no pixel
		// memory.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDetachedFromWindow();
	}
}
