package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.example.videoeditordemo.FfmpegApiTest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.TrimRangeSeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.device.HostDevice;

/** Trim a video and extract its audio (jobs 7 and 8), on a 4 s video made by ffmpeg with a key frame every 2 s. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrimActivityTest {
	private String video;

	@Before
	public void setUp() throws Exception {
		HostDevice.install();
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		video = new File(dcim, "clip.mp4").getPath();
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "testsrc=s=160x120:r=25", "-f", "lavfi", "-i", "sine", "-t", "4",
				"-g", "50", "-pix_fmt", "yuv420p", video);
	}

	/** Home grid item -> the chooser -> tap the video: TrimActivity, its preview playing. */
	TrimActivity open(int homeItem) {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AdapterView<?>) home.findViewById(R.id.main_gridview)).performItemClick(null, homeItem, homeItem);
		Activity chooser = Robolectric.buildActivity(EditorChooseActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		((ListView) chooser.findViewById(R.id.choosevideo_listview)).performItemClick(null, 1, 1);
		return play(shadowOf(chooser).getNextStartedActivity());
	}

	/** Starts TrimActivity and fires the surface callbacks Robolectric doesn't. */
	private static TrimActivity play(Intent intent) {
		TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) trim.findViewById(R.id.player_surface_def);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), 0, 160, 120);
		}
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return trim;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 },
				{ MotionEvent.ACTION_UP, 1 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1] == 0 ? fromX : toX, y, 0));
		}
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/** Types the start and end seconds and applies them; returns the toast. */
	private static String type(TrimActivity trim, String start, String end) {
		trim.findViewById(R.id.button_trim_input).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(start);
		((EditText) dialog.findViewById(R.id.editText2)).setText(end);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The export through ShareActivity and the engine; returns the My works intent it opens. */
	static Intent export(Activity from) throws InterruptedException {
		Intent job = shadowOf(from).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), job.getComponent().getClassName());
		Activity share = Robolectric.buildActivity(ShareActivity.class, job).setup().get();
		Intent works = null;
		for (int i = 0; i < 1200 && works == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			works = shadowOf(share).getNextStartedActivity();
		}
		assertNotNull(works);
		assertEquals(ExportActivity.class.getName(), works.getComponent().getClassName());
		return works;
	}

	/** My works opened as ShareActivity asks lists the file. */
	static void listed(Intent works, String name) {
		ListView list = (ListView) Robolectric.buildActivity(ExportActivity.class, works).setup().get()
				.findViewById(R.id.export_listview);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name")));
		}
		assertTrue(names.toString(), names.contains(name));
	}

	private static String probe(String path, String entries) throws Exception {
		Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0:nk=1",
				path).start();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		return bytes.toString().trim();
	}

	private static int durationMs(String path) throws Exception {
		return (int) (Double.parseDouble(probe(path, "format=duration")) * 1000);
	}

	@Test
	public void trimsAVideoFromTheHomeGrid() throws Exception {
		TrimActivity trim = open(1);
		// the preview plays (the length comes with its progress) and seeks to the middle
		assertEquals("00:00:04", text(trim, R.id.tx_bar_2));
		SeekBar seek = (SeekBar) trim.findViewById(R.id.SeekBar01);
		drag(seek, seek.getPaddingLeft(), (seek.getWidth() + seek.getPaddingLeft() - seek.getPaddingRight()) / 2f);
		assertEquals("00:00:02", text(trim, R.id.tx_bar_1));
		// the range bar from 25 % to 75 %: 1 s to 3 s, the labels kept while it plays on
		TrimRangeSeekBar<?> bar = (TrimRangeSeekBar<?>) trim.findViewById(R.id.betweens);
		String place = bar.getLeft() + " " + bar.getWidth();
		drag(bar, bar.normalizedToScreen(0), bar.normalizedToScreen(0.25));
		// the labels start in the form they are written in: the bar stays under the finger
		assertEquals(place, bar.getLeft() + " " + bar.getWidth());
		drag(bar, bar.normalizedToScreen(1), bar.normalizedToScreen(0.75));
		assertEquals("00:00:01 00:00:03", text(trim, R.id.tx_trim_1) + " " + text(trim, R.id.tx_trim_2));

		trim.findViewById(R.id.btn_video_export).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, options.getListView().getCount());
		shadowOf(options).clickOnItem(1);
		Intent works = export(trim);
		assertEquals("video", works.getStringExtra("type"));
		String path = VideoEditorApplication.getVideoPath() + "clip_2.mp4";
		assertEquals(2000, durationMs(path), 100);
		assertEquals("video\naudio", probe(path, "stream=codec_type"));
		listed(works, "clip_2.mp4");
	}

	@Test
	public void extractsTheAudioFromTheHomeGrid() throws Exception {
		TrimActivity trim = open(3);
		assertEquals(View.GONE, trim.findViewById(R.id.btn_video_export).getVisibility());
		// no range set: the whole video, named by its length
		trim.findViewById(R.id.btn_music_export).performClick();
		Intent works = export(trim);
		assertEquals("audio", works.getStringExtra("type"));
		String path = VideoEditorApplication.getAudioPath() + "clip_4.mp3";
		assertEquals(4000, durationMs(path), 100);
		assertEquals("audio", probe(path, "stream=codec_type"));
		listed(works, "clip_4.mp3");
	}

	@Test
	public void withoutAVideoToTrimTheScreenCloses() {
		for (Intent intent : new Intent[] { new Intent(), new Intent().putExtra("playlist", new ArrayList<String>()) }) {
			assertTrue(Robolectric.buildActivity(TrimActivity.class, intent).setup().get().isFinishing());
		}
	}

	@Test
	public void typedSecondsSetTheRangeForTheFastAndTheExactTrim() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("playlist", new ArrayList<String>(Arrays.asList(video)));
		intent.putExtra("name", "clip.mp4");
		intent.putExtra("path", video);
		TrimActivity trim = play(intent);
		assertEquals("The start must be before the end", type(trim, "3", "2"));
		assertEquals("The start and the end are the same", type(trim, "2", "2"));
		assertEquals("The times are outside the video", type(trim, "1", "9"));
		// seconds whose milliseconds an int can't hold: a start past the end, an end past the video
		assertEquals("The start must be before the end", type(trim, "4294968", ""));
		assertEquals("The times are outside the video", type(trim, "1", "99999999999"));
		assertEquals("00:00:00 00:00:04", text(trim, R.id.tx_trim_1) + " " + text(trim, R.id.tx_trim_2));
		// no end: to the end of the video
		assertEquals("Trim updated: start:1000,end:4000", type(trim, "1", ""));
		assertEquals("Trim updated: start:1000,end:3000", type(trim, "1", "3"));
		assertEquals("00:00:01 00:00:03", text(trim, R.id.tx_trim_1) + " " + text(trim, R.id.tx_trim_2));

		String path = VideoEditorApplication.getVideoPath() + "clip_2.mp4";
		int[] frames = new int[2];
		for (int option = 0; option < 2; option++) {
			trim.findViewById(R.id.btn_video_export).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
			export(trim);
			assertEquals(2000, durationMs(path), 100);
			frames[option] = Integer.parseInt(probe(path, "stream=nb_frames").split("\n")[0]);
		}
		// fast: the frames copied from the key frame at 0 s to 3 s; exact: the 2 s of frames encoded again
		assertTrue("fast " + frames[0], frames[0] >= 75);
		assertEquals(50, frames[1], 1);
	}
}
