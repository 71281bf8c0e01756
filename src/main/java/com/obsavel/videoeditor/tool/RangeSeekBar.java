package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 两个滑块的范围选择条，取值 0..100，裁剪、音乐、字幕的范围条共用
 */
public abstract class RangeSeekBar<T extends Number> extends View {
	public enum Thumb {
		MIN, MAX
	};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbHalfWidth;
	private final float lineHeight;
	private final T absoluteMinValue, absoluteMaxValue;
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	public Thumb pressedThumb = null;

	@SuppressWarnings("unchecked")
	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		thumbHalfWidth = 12 * density;
		lineHeight = 4 * density;
		absoluteMinValue = (T) Double.valueOf(0);
		absoluteMaxValue = (T) Double.valueOf(100);
		setFocusable(true);
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public void setSelectedMinValue(T value) {
		setNormalizedMinValue(valueToNormalized(value));
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	public void setSelectedMaxValue(T value) {
		setNormalizedMaxValue(valueToNormalized(value));
	}

	/** 最小值不超过最大值 */
	public void setNormalizedMinValue(double value) {
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	/** 最大值不小于最小值 */
	public void setNormalizedMaxValue(double value) {
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	/** 同时设置起止的归一化值 */
	public void setMinMaxValue(double min, double max) {
		normalizedMaxValue = Math.max(0d, Math.min(1d, max));
		normalizedMinValue = Math.max(0d, Math.min(normalizedMaxValue, min));
		invalidate();
	}

	public float getpadding() {
		return thumbHalfWidth;
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double min = absoluteMinValue.doubleValue();
		return (T) Double.valueOf(min + normalized * (absoluteMaxValue.doubleValue() - min));
	}

	public double valueToNormalized(T value) {
		double min = absoluteMinValue.doubleValue();
		return (value.doubleValue() - min) / (absoluteMaxValue.doubleValue() - min);
	}

	public float normalizedToScreen(double normalizedCoord) {
		return (float) (thumbHalfWidth + normalizedCoord * (getWidth() - 2 * thumbHalfWidth));
	}

	public double screenToNormalized(float screenCoord) {
		int width = getWidth();
		if (width <= 2 * thumbHalfWidth) {
			return 0d;
		}
		double result = (screenCoord - thumbHalfWidth) / (width - 2 * thumbHalfWidth);
		return Math.min(1d, Math.max(0d, result));
	}

	/** 滑块位置变化时通知监听，released 为松开时 */
	protected abstract void onRangeChanged(Thumb thumb, boolean released);

	/** 按下处不在滑块上时是否仍接收后续触摸事件 */
	protected boolean keepsTouchOutsideThumbs() {
		return false;
	}

	private Thumb evalPressedThumb(float touchX) {
		boolean minThumbPressed = Math.abs(touchX - normalizedToScreen(normalizedMinValue)) <= thumbHalfWidth;
		boolean maxThumbPressed = Math.abs(touchX - normalizedToScreen(normalizedMaxValue)) <= thumbHalfWidth;
		if (minThumbPressed && maxThumbPressed) {
			// 两个滑块重叠时，按在右半边拖动最小值，左半边拖动最大值
			return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
		} else if (minThumbPressed) {
			return Thumb.MIN;
		} else if (maxThumbPressed) {
			return Thumb.MAX;
		}
		return null;
	}

	private void trackTouchEvent(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		if (pressedThumb == Thumb.MIN) {
			setNormalizedMinValue(value);
		} else {
			setNormalizedMaxValue(value);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		Thumb thumb;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = evalPressedThumb(event.getX());
			if (pressedThumb == null) {
				return keepsTouchOutsideThumbs();
			}
			setPressed(true);
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				thumb = pressedThumb;
				trackTouchEvent(event);
				onRangeChanged(thumb, false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedThumb != null) {
				thumb = pressedThumb;
				trackTouchEvent(event);
				pressedThumb = null;
				setPressed(false);
				onRangeChanged(thumb, true);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = null;
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (200 * getResources().getDisplayMetrics().density);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = (int) (2 * thumbHalfWidth);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() * 0.5f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		RectF line = new RectF(thumbHalfWidth, centerY - lineHeight / 2,
				getWidth() - thumbHalfWidth, centerY + lineHeight / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawRect(line, paint);
		line.left = minX;
		line.right = maxX;
		paint.setColor(0xFFFF8A00);
		canvas.drawRect(line, paint);
		drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
		drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed ? 0xFFFFC080 : Color.WHITE);
		canvas.drawCircle(x, y, thumbHalfWidth - 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(0xFFFF8A00);
		canvas.drawCircle(x, y, thumbHalfWidth - 2, paint);
	}
}
