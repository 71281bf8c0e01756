package com.obsavel.videoeditor.activity;

import static com.example.videoeditordemo.FfmpegApiTest.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.tool.HorizontalListView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaDatabase;

import stubs.device.HostDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditorChooseActivityTest {

	@Test
	public void choosingVideosAndPhotosOpensTheEditorWithTheProject() throws Exception {
		HostDevice.install();
		File sd = Environment.getExternalStorageDirectory();
		File camera = new File(sd, "DCIM/Camera");
		File trip = new File(sd, "Pictures/Trip");
		camera.mkdirs();
		trip.mkdirs();
		ffmpeg("-f", "lavfi", "-i", "color=red:s=64x48:r=10", "-t", "1", "-pix_fmt", "yuv420p", camera + "/a.mp4");
		ffmpeg("-f", "lavfi", "-i", "color=blue:s=64x48:r=10", "-t", "1", "-pix_fmt", "yuv420p", camera + "/b.mp4");
		ffmpeg("-f", "lavfi", "-i", "color=green:s=64x48", "-frames:v", "1", trip + "/p.jpg");
		new File(camera, "a.mp4").setLastModified(System.currentTimeMillis() - 60000);

		EditorChooseActivity activity = Robolectric
				.buildActivity(EditorChooseActivity.class, new Intent().putExtra("type", "input")).setup().get();
		ListView videos = (ListView) activity.findViewById(R.id.choosevideo_listview);
		ShadowLooper.idleMainLooper();
		assertEquals(3, videos.getCount()); // the header row and two videos
		View row = videos.getChildAt(1);
		assertEquals("b.mp4", ((TextView) row.findViewById(R.id.itemText)).getText().toString()); // newest first
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.itemImage)).getDrawable()).getBitmap();
		assertTrue(Color.blue(thumbnail.getPixel(8, 8)) > 200);

		// the long-press dialog of a video: play, share, delete, rename, details
		File b = new File(camera, "b.mp4");
		assertEquals(Intent.ACTION_VIEW, videoMenu(videos, 1, 0).getAction());
		assertEquals(Intent.ACTION_CHOOSER, videoMenu(videos, 1, 1).getAction());
		videoMenu(videos, 1, 4);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(b.getPath()));
		videoMenu(videos, 1, 3);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.fileNameTv)).setText("c");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		File c = new File(camera, "c.mp4");
		assertTrue(c.exists() && !b.exists());
		assertEquals("c", ((TextView) videos.getChildAt(1).findViewById(R.id.itemText)).getText().toString());
		videoMenu(videos, 1, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && videos.getCount() == 3; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(c.exists());
		assertEquals(2, videos.getCount());

		// confirming with nothing chosen only says so
		activity.findViewById(R.id.bt_choose).performClick();
		assertEquals(activity.getString(R.string.addimg_ok_info), ShadowToast.getTextOfLatestToast());

		videos.performItemClick(videos.getChildAt(1), 1, 1);
		videos.performItemClick(videos.getChildAt(1), 1, 1);

		// photos: the albums, then the photos of one album
		activity.findViewById(R.id.bt_choose_img).performClick();
		ListView albums = (ListView) activity.findViewById(R.id.photo_listview);
		for (int i = 0; i < 200 && albums.getCount() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, albums.getCount());
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		// three clips in the strip; the second, dragged onto the delete area, leaves it
		HorizontalListView strip = (HorizontalListView) activity.findViewById(R.id.bottom_hs_view);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(3, strip.getChildCount());
		dragClip(activity, strip, 1, activity.findViewById(R.id.fm_delete));
		assertEquals(2, strip.getChildCount());

		activity.findViewById(R.id.bt_choose).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
		assertEquals(2, project.getClipArray().size());
		assertEquals(new File(camera, "a.mp4").getPath(), project.getClipArray().get(0).path);
		assertEquals(new File(trip, "p.jpg").getPath(), project.getClipArray().get(1).path);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videosPickedThroughBrowseOtherVideosJoinTheStrip() throws Exception {
		HostDevice.install();
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		movies.mkdirs();
		ffmpeg("-f", "lavfi", "-i", "color=red:s=64x48:r=10", "-t", "1", "-pix_fmt", "yuv420p", movies + "/a.mp4");
		ffmpeg("-f", "lavfi", "-i", "color=blue:s=64x48:r=10", "-t", "1", "-pix_fmt", "yuv420p", movies + "/b.mp4");
		EditorChooseActivity activity = Robolectric
				.buildActivity(EditorChooseActivity.class, new Intent().putExtra("type", "input")).setup().get();
		ListView videos = (ListView) activity.findViewById(R.id.choosevideo_listview);
		// the first row asks another app for a video, which answers with the video's MediaStore item
		for (String name : new String[] { "b.mp4", "a.mp4" }) {
			videos.performItemClick(null, 0, 0);
			Intent browse = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, browse.getAction());
			assertEquals("video/*", browse.getType());
			Cursor item = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + " = ?",
					new String[] { movies + "/" + name }, null);
			item.moveToFirst();
			Uri picked = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.getLong(0));
			item.close();
			shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(picked));
		}
		ShadowLooper.idleMainLooper();
		assertEquals(2, ((HorizontalListView) activity.findViewById(R.id.bottom_hs_view)).getChildCount());
		activity.findViewById(R.id.bt_choose).performClick();
		MediaDatabase project = (MediaDatabase) shadowOf(activity).getNextStartedActivity()
				.getSerializableExtra("serializableImgData");
		assertEquals(movies + "/b.mp4", project.getClipArray().get(0).path);
		assertEquals(movies + "/a.mp4", project.getClipArray().get(1).path);
	}

	/** Long-presses clip `position` of the strip and drops it on the middle of `target`. */
	static void dragClip(Activity activity, View strip, int position, View target) {
		int[] at = new int[2];
		strip.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		touch(activity, down, MotionEvent.ACTION_DOWN, at[0] + strip.getHeight() * position + 20, at[1] + strip.getHeight() / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		target.getLocationInWindow(at);
		touch(activity, down, MotionEvent.ACTION_MOVE, at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2);
		touch(activity, down, MotionEvent.ACTION_UP, at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2);
		ShadowLooper.idleMainLooper();
	}

	private static void touch(Activity activity, long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Long-presses row `position` of the video list and picks `item` of its dialog; returns the activity it started. */
	private static Intent videoMenu(ListView videos, int position, int item) {
		videos.getOnItemLongClickListener().onItemLongClick(videos, videos.getChildAt(position), position, position);
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.export_share_listview);
		items.performItemClick(null, item, item);
		ShadowLooper.idleMainLooper();
		assertFalse(menu.isShowing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
