package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 音乐范围条：拖动时通知起止值，松开起点滑块时通知起点
 */
public class MusicRangeSeekBar<T extends Number> extends RangeSeekBar<T> {
	private OnMusicRangeSeekBarChangeListener<T> listener;
	private OnMusicLeftRangeSeekBarChangeListener<T> leftListener;

	public MusicRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRangeSeekBarChangeListener(OnMusicRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setOnLeftRangeSeekBarChangeListener(OnMusicLeftRangeSeekBarChangeListener<T> listener) {
		leftListener = listener;
	}

	@Override
	protected void onRangeChanged(Thumb thumb, boolean released) {
		if (listener != null) {
			listener.rangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
		if (released && thumb == Thumb.MIN && leftListener != null) {
			leftListener.rangeLeftSeekBarValuesChanged(this, getSelectedMinValue());
		}
	}

	public interface OnMusicRangeSeekBarChangeListener<T extends Number> {
		public void rangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar, T minValue, T maxValue);
	}

	public interface OnMusicLeftRangeSeekBarChangeListener<T extends Number> {
		public void rangeLeftSeekBarValuesChanged(MusicRangeSeekBar<T> bar, T minValue);
	}
}
