package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 字幕时间范围条：拖动时通知起止值，selectedThumb 0 为起点滑块，1 为终点滑块
 */
public class TextRangeSeekBar<T extends Number> extends RangeSeekBar<T> {
	private OnRangeSeekBarChangeListener<T> listener;
	private boolean textTouch = false;

	public TextRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/** 为 true 时点击滑块以外的位置也接收触摸（用于点选时间轴上的字幕） */
	public void setTextTouch(boolean textTouch) {
		this.textTouch = textTouch;
	}

	@Override
	protected boolean keepsTouchOutsideThumbs() {
		return textTouch;
	}

	@Override
	protected void onRangeChanged(Thumb thumb, boolean released) {
		if (listener != null) {
			listener.rangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(),
					thumb == Thumb.MIN ? 0 : 1);
		}
	}

	public interface OnRangeSeekBarChangeListener<T extends Number> {
		public void rangeSeekBarValuesChanged(TextRangeSeekBar<T> bar, T minValue, T maxValue, int selectedThumb);
	}

	public interface drawGraphics {
		public void draw(Canvas canvas);
	}
}
