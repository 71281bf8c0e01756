package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 裁剪范围条：拖动时通知起止值，selectThumb 0 为头部滑块，1 为尾部滑块
 */
public class TrimRangeSeekBar<T extends Number> extends RangeSeekBar<T> {
	private OnRangeSeekBarChangeListener<T> listener;

	public TrimRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onRangeChanged(Thumb thumb, boolean released) {
		if (listener != null) {
			listener.rangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(),
					thumb == Thumb.MIN ? 0 : 1);
		}
	}

	public interface OnRangeSeekBarChangeListener<T extends Number> {
		public void rangeSeekBarValuesChanged(TrimRangeSeekBar<T> bar, T minValue, T maxValue, int selectThumb);
	}
}
