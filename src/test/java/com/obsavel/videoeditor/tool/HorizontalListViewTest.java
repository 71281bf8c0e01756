package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obsavel.videoeditor.adapter.mBaseAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HorizontalListViewTest {
	private Activity activity;
	private HorizontalListView strip;
	private FrameLayout deleteArea;

	private static float[] center(View v, int dx) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		return new float[] { loc[0] + dx, loc[1] + v.getHeight() / 2 };
	}

	private void send(long down, int action, float[] at) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** 长按第 position 个片段，拖到 target 的 x = dx 处松开 */
	private void dragClip(int position, View target, int dx) {
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, center(strip, 40 + 80 * position));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float[] at = center(target, dx);
		send(down, MotionEvent.ACTION_MOVE, at);
		send(down, MotionEvent.ACTION_UP, at);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String paths(MediaDatabase db) {
		StringBuilder s = new StringBuilder();
		for (MediaClip clip : db.getClipArray()) {
			s.append(clip.index).append(clip.path).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void droppingAClipOnTheDeleteAreaRemovesItFromTheProject() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MediaDatabase db = new MediaDatabase("/out/", "/work/");
		db.addClip("/a.jpg");
		db.addClip("/b.jpg");
		db.addClip("/c.jpg");
		db.setCurrentClip(2);

		FrameLayout root = new FrameLayout(activity);
		strip = new HorizontalListView(activity, null);
		root.addView(strip, new FrameLayout.LayoutParams(-1, 80, Gravity.BOTTOM));
		deleteArea = new FrameLayout(activity);
		root.addView(deleteArea, new FrameLayout.LayoutParams(-1, 50, Gravity.TOP));
		activity.setContentView(root);
		mBaseAdapter adapter = new mBaseAdapter(activity);
		adapter.setList(db.getClipArray());
		strip.setAdapter(adapter);
		strip.setMediaDB(db);
		strip.setDelete(deleteArea, false);
		final List<Integer> deleted = new ArrayList<Integer>();
		strip.setDeleteListener(new HorizontalListView.OnDeleteListener() {
			@Override
			public void onDelete(int position) {
				deleted.add(position);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, strip.getChildCount());
		assertEquals(View.GONE, deleteArea.getVisibility());

		// 松开在删除区域之外：不删除
		dragClip(0, strip, 200);
		assertEquals("0/a.jpg 1/b.jpg 2/c.jpg", paths(db));
		assertEquals(View.GONE, deleteArea.getVisibility());

		// 删除当前片段之前的片段：后面的序号前移，当前片段不变
		dragClip(1, deleteArea, 100);
		assertEquals("0/a.jpg 1/c.jpg", paths(db));
		assertEquals(1, db.getCurrentClipIndex());
		assertEquals(2, strip.getChildCount());

		dragClip(0, deleteArea, 100);
		assertEquals("0/c.jpg", paths(db));
		assertEquals(0, db.getCurrentClipIndex());
		assertEquals("[1, 0]", deleted.toString());

		// 编辑中的项目至少保留一个片段
		dragClip(0, deleteArea, 100);
		assertEquals("0/c.jpg", paths(db));
		assertEquals(View.GONE, deleteArea.getVisibility());
	}
}
