package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangeSeekBarTest {
	// 宽 224，滑块半宽 12：x = 12 + 2 * 值
	private static <B extends View> B layout(B bar) {
		bar.measure(View.MeasureSpec.makeMeasureSpec(224, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 224, 24);
		return bar;
	}

	private static boolean touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, 12, 0);
		boolean handled = v.dispatchTouchEvent(e);
		e.recycle();
		return handled;
	}

	@Test
	public void trimBarDragsEachThumbWithinTheOther() {
		final List<String> calls = new ArrayList<String>();
		TrimRangeSeekBar<Number> bar = layout(new TrimRangeSeekBar<Number>(RuntimeEnvironment.getApplication(), null));
		bar.setOnRangeSeekBarChangeListener(new TrimRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
			@Override
			public void rangeSeekBarValuesChanged(TrimRangeSeekBar<Number> b, Number min, Number max, int thumb) {
				calls.add(min.intValue() + "-" + max.intValue() + "/" + thumb);
			}
		});
		touch(bar, MotionEvent.ACTION_DOWN, 12);
		touch(bar, MotionEvent.ACTION_MOVE, 62);
		touch(bar, MotionEvent.ACTION_UP, 62);
		touch(bar, MotionEvent.ACTION_DOWN, 212);
		touch(bar, MotionEvent.ACTION_MOVE, 112);
		touch(bar, MotionEvent.ACTION_UP, 112);
		touch(bar, MotionEvent.ACTION_DOWN, 62);
		touch(bar, MotionEvent.ACTION_MOVE, 200);
		touch(bar, MotionEvent.ACTION_UP, 200);
		assertEquals("[25-100/0, 25-100/0, 25-50/1, 25-50/1, 50-50/0, 50-50/0]", calls.toString());

		// 不在滑块上的按下不改变取值；超出范围的取值被限制在 0..100
		assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 180));
		touch(bar, MotionEvent.ACTION_MOVE, 190);
		assertEquals(6, calls.size());
		bar.setSelectedMinValue(0f);
		bar.setSelectedMaxValue(30000);
		assertEquals(0, bar.getSelectedMinValue().intValue());
		assertEquals(100, bar.getSelectedMaxValue().intValue());
	}

	@Test
	public void musicBarReportsTheRangeWhileDraggingAndTheStartOnRelease() {
		final List<String> calls = new ArrayList<String>();
		MusicRangeSeekBar<Number> bar = layout(new MusicRangeSeekBar<Number>(RuntimeEnvironment.getApplication(), null));
		bar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnMusicRangeSeekBarChangeListener<Number>() {
			@Override
			public void rangeSeekBarValuesChanged(MusicRangeSeekBar<Number> b, Number min, Number max) {
				calls.add("range " + min.intValue() + "-" + max.intValue());
			}
		});
		bar.setOnLeftRangeSeekBarChangeListener(new MusicRangeSeekBar.OnMusicLeftRangeSeekBarChangeListener<Number>() {
			@Override
			public void rangeLeftSeekBarValuesChanged(MusicRangeSeekBar<Number> b, Number min) {
				calls.add("start " + min.intValue());
			}
		});
		bar.setNormalizedMinValue(0.1);
		bar.setNormalizedMaxValue(0.9);
		touch(bar, MotionEvent.ACTION_DOWN, 32);
		touch(bar, MotionEvent.ACTION_MOVE, 112);
		touch(bar, MotionEvent.ACTION_UP, 112);
		touch(bar, MotionEvent.ACTION_DOWN, 192);
		touch(bar, MotionEvent.ACTION_UP, 172);
		assertEquals("[range 50-90, range 50-90, start 50, range 50-80]", calls.toString());
		assertEquals(100, bar.getAbsoluteMaxValue().intValue());
	}

	@Test
	public void textBarMapsScreenAndStopsWhenTheListenerDropsTheThumb() {
		final List<String> calls = new ArrayList<String>();
		final TextRangeSeekBar<Number> bar = layout(new TextRangeSeekBar<Number>(RuntimeEnvironment.getApplication(), null));
		bar.setSelectedMaxValue(0);
		bar.setTextTouch(true);
		bar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					calls.add("up " + (int) event.getX());
				}
				return false;
			}
		});
		bar.setOnRangeSeekBarChangeListener(new TextRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
			@Override
			public void rangeSeekBarValuesChanged(TextRangeSeekBar<Number> b, Number min, Number max, int thumb) {
				calls.add(min.intValue() + "-" + max.intValue() + "/" + thumb);
				bar.pressedThumb = null;
			}
		});
		// 两个滑块都在 0：按在左半边拖动终点，监听放开后不再移动
		touch(bar, MotionEvent.ACTION_DOWN, 12);
		touch(bar, MotionEvent.ACTION_MOVE, 112);
		touch(bar, MotionEvent.ACTION_MOVE, 162);
		touch(bar, MotionEvent.ACTION_UP, 162);
		// 点在滑块以外的位置：抬起仍交给触摸监听
		assertTrue(touch(bar, MotionEvent.ACTION_DOWN, 200));
		touch(bar, MotionEvent.ACTION_UP, 200);
		assertEquals("[0-50/1, up 162, up 200]", calls.toString());

		assertEquals(12f, bar.getpadding(), 0);
		assertEquals(112f, bar.normalizedToScreen(bar.valueToNormalized(bar.getSelectedMaxValue())), 0.001);
		bar.setMinMaxValue(bar.screenToNormalized(62), bar.screenToNormalized(400));
		assertEquals(25, bar.getSelectedMinValue().intValue());
		assertEquals(100, bar.getSelectedMaxValue().intValue());
		assertTrue(bar.screenToNormalized(0) == 0d);
	}
}
