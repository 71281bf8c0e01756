package com.obsavel.videoeditor.activity;

import static com.example.videoeditordemo.MainActivityTest.frame;
import static com.example.videoeditordemo.MainActivityTest.near;
import static com.example.videoeditordemo.MainActivityTest.probe;
import static com.example.videoeditordemo.MainActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.example.videoeditordemo.FfmpegApiTest;
import com.example.videoeditordemo.MainActivityTest;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.device.HostDevice;
import stubs.device.HostSurfaceView;

/** Export, merge and My works, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExportJobsTest {
	private String sd;

	@Before
	public void setUp() {
		HostDevice.install();
		sd = Environment.getExternalStorageDirectory().getPath() + "/";
		new File(sd + "DCIM").mkdirs();
		new File(sd + "Music").mkdirs();
	}

	/** Starts ShareActivity with the project as EditorActivity.entryVideoExport hands it over. */
	private static ActivityController<ShareActivity> share(MediaDatabase project) {
		Intent intent = new Intent(VideoEditorApplication.context, ShareActivity.class);
		intent.putExtra("path", "");
		intent.putExtra("exporttype", "0");
		intent.putExtra("date", project);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup();
	}

	/** Runs the main looper until the activity finishes; returns the highest progress shown meanwhile. */
	private static int finish(Activity activity) throws InterruptedException {
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar1);
		int highest = 0;
		for (int i = 0; i < 2400 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			highest = Math.max(highest, bar.getProgress());
		}
		return highest;
	}

	private static int pixel(String path, double seconds, int width, int x, int y) throws Exception {
		return MainActivityTest.pixel(frame(path, seconds), width, x, y);
	}

	@Test
	public void exportsAMixedProjectIntoMyWorks() throws Exception {
		// a red 2 s video with sound, a blue 1 s silent one, a green photo, and 6 s of music
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=red:s=160x120:r=25:d=2", "-f", "lavfi", "-i", "sine=d=2",
				"-pix_fmt", "yuv420p", sd + "DCIM/a.mp4");
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=blue:s=160x120:r=25:d=1", "-pix_fmt", "yuv420p", sd + "DCIM/b.mp4");
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=green:s=200x100", "-frames:v", "1", sd + "DCIM/p.jpg");
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "sine=f=880:d=6", sd + "Music/m.mp3");
		// the project as the editor leaves it: the first video trimmed to 0.5-2 s with a text over its first second,
		// the photo shown 2 s, the preview 320x240, the music added whole
		MediaDatabase project = new MediaDatabase(VideoEditorApplication.getVideoPath(),
				VideoEditorApplication.getWorkingDir());
		project.addClip(sd + "DCIM/a.mp4");
		project.addClip(sd + "DCIM/b.mp4");
		project.addClip(sd + "DCIM/p.jpg");
		project.setDisplaySize(320, 240);
		MediaClip a = project.getClipArray().get(0);
		a.duration = 2000;
		a.updateTrimDuration(500, 2000);
		a.setVideoRealWH(160, 120);
		project.getClipArray().get(1).duration = 1000;
		TextEntity text = a.AddText("Hi", 20, 0, 120, 90, 0, 320, 240, 320, 240, 160, 120, 0, 1000);
		// where TextRender.SavePixels would have written the text: 80x60 preview pixels, a quarter in
		text.text_width = 80;
		text.text_height = 60;
		text.ratio_x = 0.25f;
		text.ratio_y = 0.25f;
		Bitmap png = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		png.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(text.png_path);
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		project.addBGM(sd + "Music/m.mp3", 0, 6000, 6000, false);
		project.updateTrimMusicInfo();

		ShareActivity share = share(project).get();
		int progress = finish(share);
		Intent works = shadowOf(share).getNextStartedActivity();
		assertEquals(ExportActivity.class.getName(), works.getComponent().getClassName());
		assertEquals("video", works.getStringExtra("type"));
		assertTrue(progress > 0);

		// one file in the export folder: 4.5 s at the preview's shape scaled to 640 wide, with the music's sound
		File[] outputs = new File(VideoEditorApplication.getVideoPath()).listFiles();
		assertEquals(1, outputs.length);
		String result = outputs[0].getPath();
		assertEquals(4500, Double.parseDouble(probe(result, "format=duration")) * 1000, 200);
		assertEquals("640,480", probe(result, "stream=width,height").split("\n")[0]);
		assertTrue(near(pixel(result, 0.5, 640, 200, 150), Color.WHITE));
		assertTrue(near(pixel(result, 1.2, 640, 200, 150), Color.RED));
		assertTrue(near(pixel(result, 2, 640, 320, 240), Color.BLUE));
		assertTrue(near(pixel(result, 3.5, 640, 320, 240), Color.rgb(0, 128, 0)));
		// the music sounds over the silent clip and the photo
		Process volume = new ProcessBuilder("ffmpeg", "-ss", "1.6", "-i", result, "-vn", "-af", "volumedetect", "-f",
				"null", "-").start();
		String report = new String(read(volume.getErrorStream()));
		assertTrue(Double.parseDouble(report.replaceAll("(?s).*max_volume: (\\S+) dB.*", "$1")) > -30);

		// My works lists it and asks for a rating after the export
		ExportActivity myWorks = Robolectric.buildActivity(ExportActivity.class, works).setup().get();
		ListView list = (ListView) myWorks.findViewById(R.id.export_listview);
		assertEquals(1, list.getAdapter().getCount());
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(myWorks.getString(R.string.givefivestars), shadowOf(rate).getMessage());
	}

	/** Waits until the first BACK has been taken: the engine is told to stop on the next. */
	private static void warned(ShareActivity share) throws InterruptedException {
		for (int i = 0; i < 200 && !(Boolean) ReflectionHelpers.getField(share.exportVideo, "isfinished"); i++) {
			Thread.sleep(10);
		}
	}

	/** Waits until the engine has stopped transcoding after a stop. */
	private static void stopped(ShareActivity share) throws InterruptedException {
		int[] info = { 1, 1 };
		for (int i = 0; i < 1200 && info[0] != 0; i++) {
			Thread.sleep(20);
			share.exportVideo.nativeGetTranscodingRunningInfo(info);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pressingStopTwiceAbortsAndRemovesThePartialFile() throws Exception {
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "testsrc2=s=1280x720:r=25:d=30", "-c:v", "libx264", "-preset",
				"ultrafast", "-pix_fmt", "yuv420p", sd + "DCIM/long.mp4");
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=green:s=200x100", "-frames:v", "1", sd + "DCIM/p.jpg");
		MediaDatabase project = new MediaDatabase(VideoEditorApplication.getVideoPath(),
				VideoEditorApplication.getWorkingDir());
		project.addClip(sd + "DCIM/long.mp4");
		project.addClip(sd + "DCIM/p.jpg");
		project.setDisplaySize(320, 180);
		ShareActivity share = share(project).get();
		ProgressBar bar = (ProgressBar) share.findViewById(R.id.progressBar1);
		for (int i = 0; i < 1200 && bar.getProgress() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// the first clip is being written into the export folder
		assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
		File folder = new File(VideoEditorApplication.getVideoPath());
		assertEquals(1, folder.list().length);

		// BACK once only warns; then the stop button stops
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(share.getString(R.string.pressagain_stopexport_new), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		warned(share);
		share.findViewById(R.id.bt_export_stop).performClick();
		assertTrue(share.isFinishing());
		stopped(share);
		assertEquals(0, folder.list().length);
		assertNull(shadowOf(share).getNextStartedActivity());

		// two 20 s clips, stopped by BACK twice while they are merged: the merged file goes with the clips' outputs
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "testsrc2=s=320x180:r=25:d=20", "-c:v", "libx264", "-preset",
				"ultrafast", "-pix_fmt", "yuv420p", sd + "DCIM/b.mp4");
		Files.copy(new File(sd + "DCIM/b.mp4").toPath(), new File(sd + "DCIM/c.mp4").toPath());
		project = new MediaDatabase(VideoEditorApplication.getVideoPath(), VideoEditorApplication.getWorkingDir());
		project.addClip(sd + "DCIM/b.mp4");
		project.addClip(sd + "DCIM/c.mp4");
		project.setDisplaySize(320, 180);
		share = share(project).get();
		// the merged file is the third in the export folder, beside the two clips' outputs
		for (int i = 0; i < 4800 && folder.list().length < 3; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(3, folder.list().length);
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		warned(share);
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(share.isFinishing());
		stopped(share);
		assertEquals(0, folder.list().length);
		assertTrue(new File(sd + "DCIM/b.mp4").isFile() && new File(sd + "DCIM/c.mp4").isFile());
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
		}
		return names;
	}

	/** Taps the item of My works and then the entry of its dialog. */
	private static void act(ListView list, int item, int entry) {
		list.performItemClick(null, item, item);
		ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.export_share_listview);
		entries.performItemClick(null, entry, entry);
	}

	@Test
	public void myWorksListsSortsAndActsOnItsFiles() throws Exception {
		String dir = new File(VideoEditorApplication.getVideoPath()).getPath() + "/";
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=red:s=64x48:r=25:d=0.2", "-pix_fmt", "yuv420p", dir + "a.mp4");
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "sine=d=0.2", dir + "s.mp3");
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=green:s=64x48", "-frames:v", "1", dir + "p.jpg");
		Files.copy(new File(dir + "a.mp4").toPath(), new File(dir + "b.mp4").toPath());
		new File(dir + "a.mp4").setLastModified(1000000000000L);
		Intent intent = new Intent(VideoEditorApplication.context, ExportActivity.class).putExtra("type", "video");
		ExportActivity works = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		ListView list = (ListView) works.findViewById(R.id.export_listview);
		// newest first; the menu sorts by name and back by time
		assertEquals(Arrays.asList("b.mp4", "a.mp4"), names(list));
		shadowOf(works).clickMenuItem(1);
		assertEquals(Arrays.asList("a.mp4", "b.mp4"), names(list));
		shadowOf(works).clickMenuItem(2);
		assertEquals(Arrays.asList("b.mp4", "a.mp4"), names(list));

		// the video's dialog: play, share, details, rename, delete
		act(list, 1, 0);
		Intent play = shadowOf(works).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(dir + "a.mp4", play.getData().getPath());
		act(list, 1, 1);
		Intent send = shadowOf(works).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		act(list, 1, 4);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(dir + "a.mp4"));
		act(list, 1, 3);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.fileNameTv)).setText("c");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(dir + "c.mp4").isFile());
		assertFalse(new File(dir + "a.mp4").exists());
		assertEquals(dir + "c.mp4", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("path"));
		act(list, 0, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 2; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(new File(dir + "b.mp4").exists());
		assertEquals(1, list.getAdapter().getCount());

		// the kinds menu: music, whose dialog plays and shares it as audio, then pictures
		works.findViewById(R.id.fm_export_title).performClick();
		ListView kinds = (ListView) shadowOf(VideoEditorApplication.application).getLatestPopupWindow().getContentView();
		kinds.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("s.mp3"), names(list));
		act(list, 0, 0);
		assertEquals("audio/*", shadowOf(works).getNextStartedActivity().getType());
		act(list, 0, 1);
		send = shadowOf(works).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", send.getType());
		kinds.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("p.jpg"), names(list));
	}

	@Test
	public void aTrimmedVideoAloneIsCutAndAnUnreadablePhotoStopsTheExport() throws Exception {
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=red:s=160x120:r=25:d=2", "-pix_fmt", "yuv420p", sd + "DCIM/a.mp4");
		File folder = new File(VideoEditorApplication.getVideoPath());
		// one video with only its ends cut is exported as a plain cut
		MediaDatabase project = new MediaDatabase(VideoEditorApplication.getVideoPath(),
				VideoEditorApplication.getWorkingDir());
		project.addClip(sd + "DCIM/a.mp4");
		project.getClipArray().get(0).updateTrimDuration(500, 1500);
		project.setDisplaySize(320, 240);
		ShareActivity share = share(project).get();
		finish(share);
		assertEquals(ExportActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		String[] outputs = folder.list();
		assertEquals(1, outputs.length);
		assertEquals(1000, Double.parseDouble(probe(folder + "/" + outputs[0], "format=duration")) * 1000, 100);
		assertEquals("160,120", probe(folder + "/" + outputs[0], "stream=width,height"));
		new File(folder, outputs[0]).delete();

		// a photo that can't be read: the error is shown and the export ends without a result
		new FileOutputStream(sd + "DCIM/bad.jpg").close();
		project = new MediaDatabase(VideoEditorApplication.getVideoPath(), VideoEditorApplication.getWorkingDir());
		project.addClip(sd + "DCIM/a.mp4");
		project.addClip(sd + "DCIM/bad.jpg");
		project.setDisplaySize(320, 240);
		share = share(project).get();
		finish(share);
		assertEquals(share.getString(R.string.error_sd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
		assertEquals(0, folder.list().length);
	}

	@Test
	public void backClosesTheShareScreenWhenNoExportRuns() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(VideoEditorApplication.context, ShareActivity.class).putExtra("path", sd + "DCIM/a.mp4"))
				.setup().get();
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(share.isFinishing());
	}

	private static ExportActivity myWorks(String type) {
		Intent intent = new Intent(VideoEditorApplication.context, ExportActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
	}

	@Test
	public void myWorksEmptyKindsBlankRenameAndTheRatePromptAfterLater() throws Exception {
		String dir = new File(VideoEditorApplication.getVideoPath()).getPath() + "/";
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=red:s=64x48:r=25:d=0.2", "-pix_fmt", "yuv420p", dir + "a.mp4");
		// opened on music (as after an audio export): none yet, and no pictures either
		ExportActivity works = myWorks("audio");
		TextView info = (TextView) works.findViewById(R.id.tx_export_info);
		assertEquals(works.getString(R.string.outputpath_info3), info.getText().toString());
		assertEquals(View.VISIBLE, info.getVisibility());
		works.findViewById(R.id.fm_export_title).performClick();
		ListView kinds = (ListView) shadowOf(VideoEditorApplication.application).getLatestPopupWindow().getContentView();
		kinds.performItemClick(null, 1, 1);
		assertEquals(works.getString(R.string.outputpath_info2), info.getText().toString());
		kinds.performItemClick(null, 0, 0);
		assertEquals(View.GONE, info.getVisibility());
		// a blank new name is refused
		ListView list = (ListView) works.findViewById(R.id.export_listview);
		act(list, 0, 3);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.fileNameTv)).setText(" ");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(works.getString(R.string.input_cannot_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir + "a.mp4").isFile());

		// the rate prompt after an export; after "later" it comes back on the fourth export after that
		Tools.shouldRateAfterExportSuccessful = true;
		myWorks("video");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(works.getString(R.string.givefivestars), shadowOf(rate).getMessage());
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		for (int i = 1; i <= 4; i++) {
			Tools.shouldRateAfterExportSuccessful = true;
			myWorks("video");
			assertEquals(i == 4, ShadowAlertDialog.getLatestAlertDialog() != rate);
		}
		// rating opens the store page and the prompt never comes again
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		rate = ShadowAlertDialog.getLatestAlertDialog();
		Intent store = shadowOf(VideoEditorApplication.application).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.obsavel.videoeditor", store.getDataString());
		Tools.shouldRateAfterExportSuccessful = true;
		myWorks("video");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == rate);
	}

	/** Fires the surface callbacks of the editor's shown previews (Robolectric doesn't) while it plays a moment. */
	private static void preview(EditorActivity editor) {
		for (int t = 0; t < 6; t++) {
			for (int id : new int[] { R.id.player_surface_def, R.id.player_surface_img }) {
				SurfaceView view = (SurfaceView) editor.findViewById(id);
				ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
				if (t == 0 && view.isShown()) {
					for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
						callback.surfaceCreated(holder);
						callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
					}
				}
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void mergesClipsFromTheHomeGrid() throws Exception {
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=red:s=160x120:r=25:d=1", "-f", "lavfi", "-i", "sine=d=1",
				"-pix_fmt", "yuv420p", sd + "DCIM/a.mp4");
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=blue:s=160x120:r=25:d=1.5", "-pix_fmt", "yuv420p", sd + "DCIM/b.mp4");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.main_gridview);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		EditorChooseActivity chooser = Robolectric
				.buildActivity(EditorChooseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		// both videos (after the list's header row) into the strip, then on to the editor
		ListView videos = (ListView) chooser.findViewById(R.id.choosevideo_listview);
		videos.performItemClick(videos.getChildAt(1), 1, 1);
		videos.performItemClick(videos.getChildAt(2), 2, 2);
		chooser.findViewById(R.id.bt_choose).performClick();
		Intent edit = shadowOf(chooser).getNextStartedActivity();
		MediaDatabase project = (MediaDatabase) edit.getSerializableExtra("serializableImgData");
		assertEquals(2, project.getClipArray().size());
		boolean redFirst = project.getClipArray().get(0).path.endsWith("a.mp4");
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
		preview(editor);
		editor.findViewById(R.id.btn_export).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity())
				.setup().get();
		finish(share);
		assertEquals(ExportActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

		// one file: the two clips one after the other, 2.5 s
		File[] outputs = new File(VideoEditorApplication.getVideoPath()).listFiles();
		assertEquals(1, outputs.length);
		String result = outputs[0].getPath();
		assertEquals(2500, Double.parseDouble(probe(result, "format=duration")) * 1000, 200);
		assertEquals("640,480", probe(result, "stream=width,height").split("\n")[0]);
		assertTrue(near(pixel(result, redFirst ? 0.5 : 2, 640, 320, 240), Color.RED));
		assertTrue(near(pixel(result, redFirst ? 2 : 0.5, 640, 320, 240), Color.BLUE));
	}

	@Test
	public void aProjectStartingWithAPhotoIsPreviewedAndExported() throws Exception {
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=green:s=200x100", "-frames:v", "1", sd + "DCIM/p.jpg");
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=blue:s=160x120:r=25:d=1", "-pix_fmt", "yuv420p", sd + "DCIM/b.mp4");
		MediaDatabase project = new MediaDatabase(VideoEditorApplication.getVideoPath(),
				VideoEditorApplication.getWorkingDir());
		project.addClip(sd + "DCIM/p.jpg");
		project.addClip(sd + "DCIM/b.mp4");
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", project)).setup().get();
		preview(editor);
		// the photo is drawn in the middle of the preview
		SurfaceView surface = (SurfaceView) editor.findViewById(R.id.player_surface_img);
		Bitmap shown = ((HostSurfaceView) Shadow.extract(surface)).picture();
		assertTrue(near(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), Color.rgb(0, 128, 0)));
		editor.findViewById(R.id.btn_export).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity())
				.setup().get();
		finish(share);

		// one file: the photo 2 s, then the video 1 s
		File[] outputs = new File(VideoEditorApplication.getVideoPath()).listFiles();
		assertEquals(1, outputs.length);
		String result = outputs[0].getPath();
		assertEquals(3000, Double.parseDouble(probe(result, "format=duration")) * 1000, 200);
		assertTrue(near(pixel(result, 1, 640, 320, 240), Color.rgb(0, 128, 0)));
		assertTrue(near(pixel(result, 2.5, 640, 320, 240), Color.BLUE));
	}
}
