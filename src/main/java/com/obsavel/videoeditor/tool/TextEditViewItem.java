/*
 * Draws one timeline item as a green box of its stored width and a fixed 150-pixel height, with
 * black lines on both edges. The container reads its public left, width and time fields to place
 * it, hit-test it and find gaps.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class TextEditViewItem extends View {

	private final Paint paint = new Paint();

	public float height;

	public float left;// 距离视频素材的左边的距离
	public float width;// view的宽度
	public String TAG = "cxs";
	public int start_time;
	public int end_time;
	

	public TextEditViewItem(Context context, float x, float endX, int start_t, int end_t, int screenh) {
		super(context);
		left = x;
		// Width is endX minus x, so an endX below x gives a negative width.
		this.width = endX - x;
		height = 150;
		start_time = start_t;
		end_time=end_t;
		EdLog.e(TAG,"item=" + left + "-----" + this.width+"---screen height="+screenh);
		EdLog.e(TAG,"item time=" + start_time + "-----" + end_time);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		RectF rect = new RectF(0, 0, this.width, this.height);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.BLACK);
		// Edge lines reuse the paint after a colour change, because the style set above stays
		// FILL.
		canvas.drawLine(0, 0, 0, this.height, paint);
		canvas.drawLine(this.width, 0, this.width, this.height, paint);
	}
}
