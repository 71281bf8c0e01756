/*
 * Draws a guide overlay into an off-screen bitmap the size of the screen: show() fills it with
 * translucent black and outlines the bt_choose button with a dashed white rectangle, and hide()
 * wipes it back to transparent. onDraw copies that bitmap onto the view at its top-left corner.
 * Both methods draw through the shared mCanvas and paint. show() needs layout to have run first,
 * so that the button has real bounds.
 */
package com.obsavel.videoeditor.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.tool.EdLog;

public class ChooseVideoLayout extends LinearLayout {

	private final Paint paint = new Paint();
	private Button button;
	int[] location = new int[2];
	/**
	 * The full display size in pixels, not this view's measured size, so the overlay can extend
	 * beyond the view's own bounds.
	 */
	int WIDTH, HEIGHT;
	private Canvas mCanvas;
	private Bitmap mBitmap;

	public ChooseVideoLayout(Context context) {
		super(context);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		EdLog.e("cxs", "ln=" + WIDTH + ":" + HEIGHT);
		// ARGB_8888 keeps alpha, so the translucent fill and the cleared areas stay see-through
		// when the bitmap is drawn in onDraw.
		mBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// LinearLayout skips onDraw by default, and without this call the overlay bitmap would
		// never be painted.
		setWillNotDraw(false);
	}

	public ChooseVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		EdLog.e("cxs", "ln=" + WIDTH + ":" + HEIGHT);
		mBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	public void show() {
		RectF rectf = new RectF(0, 0, WIDTH, HEIGHT);// 新建一个矩形
		paint.setStyle(Paint.Style.FILL);
		// ARGB value: black at alpha 0x55, roughly one third opaque.
		paint.setColor(0x55000000);
		mCanvas.drawRect(rectf, paint);

		button = (Button) findViewById(R.id.bt_choose);
		button.getLocationOnScreen(location);

		// The outline uses the button's left, top, right and bottom within its parent. These are
		// all zero until layout, which would collapse the outline to a point at the origin.
		rectf = new RectF(button.getLeft(), button.getTop(), button.getRight(),
				button.getBottom());// 新建一个矩形

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
		// Dashes of 5 px on and 5 px off, starting 1 px into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5}, 1);
		paint.setPathEffect(effects);// 设置paint的pathEffect
		mCanvas.drawRect(rectf, paint);
		invalidate();
		EdLog.e("cxs", "e");
	}

	public void hide() {
		// CLEAR sets every pixel of the bitmap to transparent. The mode is then left at SRC, so
		// later strokes with this paint replace pixels rather than blending over them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mCanvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		// postInvalidate rather than invalidate lets hide() be called from a thread other than the
		// UI thread.
		postInvalidate();
	}
}
