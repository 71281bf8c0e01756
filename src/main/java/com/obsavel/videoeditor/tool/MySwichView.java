package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击切换开/关并通知监听
 */
public class MySwichView extends View implements View.OnClickListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean value = false;
	private OnValueListener listener;

	public MySwichView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setValue(boolean value) {
		this.value = value;
		invalidate();
	}

	public void setOnValueListener(OnValueListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		setValue(!value);
		if (listener != null) {
			listener.OnClick(value);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		paint.setColor(value ? 0xFFFF8A00 : Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(value ? w - r : r, r, r - 2, paint);
	}

	public interface OnValueListener {
		public void OnClick(boolean value);
	}
}
