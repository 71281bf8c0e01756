package com.example.videoeditordemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.TextEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import stubs.device.HostDevice;

/** The export engine as ShareActivity runs it, on media made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
	private Activity activity;
	private String sd;

	@Before
	public void setUp() {
		HostDevice.install();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.share_activitynew);
		sd = Environment.getExternalStorageDirectory().getPath() + "/";
	}

	private MainActivity start(int type, MediaDatabase project, SerializeEditData job, final String[] result) {
		MainActivity engine = new MainActivity(activity, type, project, job);
		engine.showExportDialog(activity);
		engine.setOnExportCallback(new MainActivity.ExportCallback() {
			@Override
			public void onComplete(String filePath) {
				result[0] = filePath;
			}
		});
		return engine;
	}

	private MainActivity export(int type, MediaDatabase project, SerializeEditData job, String[] result)
			throws InterruptedException {
		MainActivity engine = start(type, project, job, result);
		for (int i = 0; i < 2400 && result[0] == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return engine;
	}

	private static SerializeEditData trim(String input, int start, int duration, String output, int audioOnly) {
		SerializeEditData job = new SerializeEditData();
		job.editType = 0;
		job.inputFileTotalNum = 1;
		job.trimTotalNum = 1;
		job.trimOnlyAudioOrNot = audioOnly;
		job.trimStartTime = new int[] { start, 0, 0, 0, 0 };
		job.trimDuration = new int[] { duration, 0, 0, 0, 0 };
		job.inputFilePath = new ArrayList<String>();
		job.inputFilePath.add(input);
		job.trimFilePath = new ArrayList<String>();
		job.trimFilePath.add(output);
		return job;
	}

	private static MediaDatabase project() {
		return new MediaDatabase(VideoEditorApplication.getVideoPath(), VideoEditorApplication.getWorkingDir());
	}

	public static String probe(String path, String entries) throws Exception {
		return new String(read(new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of",
				"csv=p=0:nk=1", path).start().getInputStream())).trim();
	}

	private static int durationMs(String path) throws Exception {
		return (int) (Double.parseDouble(probe(path, "format=duration")) * 1000);
	}

	/** The frame shown at seconds, as rgb24. */
	public static byte[] frame(String path, double seconds) throws Exception {
		return read(new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", path,
				"-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start().getInputStream());
	}

	public static int pixel(byte[] frame, int width, int x, int y) {
		int i = 3 * (y * width + x);
		return Color.rgb(frame[i] & 0xff, frame[i + 1] & 0xff, frame[i + 2] & 0xff);
	}

	public static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}

	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void trimsAVideoAndItsAudio() throws Exception {
		String video = sd + "in.mp4";
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "testsrc=s=160x120:r=25", "-f", "lavfi", "-i", "sine", "-t", "2",
				"-pix_fmt", "yuv420p", video);

		String[] result = new String[1];
		MainActivity engine = export(1, null, trim(video, 500, 1000, sd + "cut.mp4", 0), result);
		assertEquals(sd + "cut.mp4", result[0]);
		assertEquals(1000, durationMs(result[0]), 100);
		assertEquals("video\naudio", probe(result[0], "stream=codec_type"));

		// stopping when nothing runs does no harm to the next export
		engine.nativeAbortTranscoding();
		result[0] = null;
		export(1, null, trim(video, 0, 1500, sd + "cut.mp3", 1), result);
		assertEquals(sd + "cut.mp3", result[0]);
		assertEquals(1500, durationMs(result[0]), 100);
		assertEquals("audio", probe(result[0], "stream=codec_type"));
	}

	@Test
	public void mergesTwoClipsOneAfterTheOther() throws Exception {
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=red:s=160x120:r=25", "-f", "lavfi", "-i", "sine", "-t", "1",
				"-map", "0:v", "-map", "1:a", "-pix_fmt", "yuv420p", sd + "a.mp4", "-f", "lavfi", "-i", "color=blue:s=120x160:r=25", "-t", "1",
				"-map", "2:v", "-pix_fmt", "yuv420p", sd + "b.mp4");
		MediaDatabase project = project();
		project.addClip(sd + "a.mp4");
		project.addClip(sd + "b.mp4");
		project.setDisplaySize(320, 240);

		String[] result = new String[1];
		export(0, project, null, result);
		assertEquals(2000, durationMs(result[0]), 150);
		// the display size scaled to the output quality's 640 wide, each clip fitted into it
		assertEquals("640,480", probe(result[0], "stream=width,height").split("\n")[0]);
		assertTrue(probe(result[0], "stream=codec_type").contains("audio"));
		assertTrue(near(pixel(frame(result[0], 0.5), 640, 320, 240), Color.RED));
		byte[] second = frame(result[0], 1.5);
		assertTrue(near(pixel(second, 640, 320, 240), Color.BLUE));
		assertTrue(near(pixel(second, 640, 20, 240), Color.BLACK));
		assertFalse(new File(project.getClipArray().get(0).outputFilePath).exists());
	}

	@Test
	public void exportsAVideoWithTextAndMusic() throws Exception {
		// the music: a second of silence, then a second of tone
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=gray:s=160x120:r=25", "-filter_complex",
				"aevalsrc=0:d=1[s];sine=d=1[t];[s][t]concat=n=2:v=0:a=1[m]", "-map", "0:v", "-t", "2", "-pix_fmt",
				"yuv420p", sd + "c.mp4", "-map", "[m]", sd + "m.mp3");
		MediaDatabase project = project();
		project.addClip(sd + "c.mp4");
		project.setDisplaySize(320, 240);
		MediaClip clip = project.getClipArray().get(0);
		clip.setVideoRealWH(160, 120);
		// a 40x30 white text over the first second, its top left a quarter into the picture
		TextEntity text = clip.AddText("Hi", 20, 0, 60, 45, 0, 160, 120, 160, 120, 160, 120, 0, 1000);
		text.text_width = 40;
		text.text_height = 30;
		text.ratio_x = 0.25f;
		text.ratio_y = 0.25f;
		Bitmap png = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		png.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(text.png_path);
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		project.addBGM(sd + "m.mp3", 1000, 2000, 2000, true);

		String[] result = new String[1];
		export(0, project, null, result);
		assertEquals(2000, durationMs(result[0]), 150);
		assertTrue(near(pixel(frame(result[0], 0.5), 160, 60, 45), Color.WHITE));
		assertTrue(near(pixel(frame(result[0], 1.5), 160, 60, 45), Color.GRAY));
		// the music's tone (its range 1 s to 2 s) plays over the silent video from the start, and again in a loop
		assertTrue(loudness(result[0], 0.2) > -30);
		assertTrue(loudness(result[0], 1.2) > -30);
	}

	@Test
	public void aMutedTrimmedVideoLosesItsSoundAndZeroVolumesStillExport() throws Exception {
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=red:s=160x120:r=25", "-f", "lavfi", "-i", "sine", "-t", "2",
				"-pix_fmt", "yuv420p", sd + "a.mp4", "-f", "lavfi", "-i", "sine", "-t", "2", sd + "m.mp3");
		// one video, trimmed and muted: more than a plain cut
		MediaDatabase project = project();
		project.addClip(sd + "a.mp4");
		project.setDisplaySize(320, 240);
		MediaClip clip = project.getClipArray().get(0);
		clip.setVideoRealWH(160, 120);
		clip.updateTrimDuration(500, 1500);
		clip.setMuteMode(1);
		String[] result = new String[1];
		export(0, project, null, result);
		assertEquals(1000, durationMs(result[0]), 100);
		assertTrue(loudness(result[0], 0.2) < -60);

		// two clips with music, the music and the video's sound both turned down to nothing
		project = project();
		project.addClip(sd + "a.mp4");
		project.addClip(sd + "a.mp4");
		project.setDisplaySize(320, 240);
		project.addBGM(sd + "m.mp3", 0, 2000, 2000, false);
		project.f_music = 0;
		project.f_video = 0;
		result[0] = null;
		export(0, project, null, result);
		assertEquals(4000, durationMs(result[0]), 150);
	}

	/** The loudest sound (dB) in the 0.6 s from seconds. */
	private static double loudness(String path, double seconds) throws Exception {
		Process volume = new ProcessBuilder("ffmpeg", "-ss", String.valueOf(seconds), "-t", "0.6", "-i", path, "-vn",
				"-af", "volumedetect", "-f", "null", "-").start();
		String report = new String(read(volume.getErrorStream()));
		return Double.parseDouble(report.replaceAll("(?s).*max_volume: (\\S+) dB.*", "$1").replace("inf", "Infinity"));
	}

	@Test
	public void turnsAPictureIntoAVideoOfTheAskedLength() throws Exception {
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "color=red:s=200x100", "-frames:v", "1", sd + "p.jpg");
		MediaDatabase project = project();
		project.addClip(sd + "p.jpg");
		project.getClipArray().get(0).endTime = 1500;
		project.setDisplaySize(320, 240);

		String[] result = new String[1];
		export(0, project, null, result);
		assertEquals(1500, durationMs(result[0]), 100);
		assertEquals("640,480", probe(result[0], "stream=width,height").split("\n")[0]);
		byte[] picture = frame(result[0], 0.5);
		assertTrue(near(pixel(picture, 640, 320, 240), Color.RED));
		assertTrue(near(pixel(picture, 640, 320, 20), Color.BLACK));
	}

	@Test
	public void reportsProgressAndStopsOnTheSecondBackPress() throws Exception {
		String video = sd + "long.mp4";
		FfmpegApiTest.ffmpeg("-f", "lavfi", "-i", "testsrc2=s=1280x720:r=25", "-t", "10", "-c:v", "libx264", "-preset",
				"ultrafast", "-pix_fmt", "yuv420p", video);
		String[] result = new String[1];
		MainActivity engine = start(1, null, trim(video, 0, 10000, sd + "long_cut.mp4", 0), result);
		int[] info = new int[2];
		for (int i = 0; i < 2400 && info[1] == 0; i++) {
			Thread.sleep(20);
			engine.nativeGetTranscodingRunningInfo(info);
		}
		assertEquals(10000, info[0]);
		assertTrue(info[1] > 0 && info[1] < info[0]);

		engine.callOnKeyDown();
		for (int i = 0; i < 200 && !engine.isfinished; i++) {
			Thread.sleep(10);
		}
		engine.callOnKeyDown();
		for (int i = 0; i < 2400 && info[0] != 0; i++) {
			Thread.sleep(20);
			engine.nativeGetTranscodingRunningInfo(info);
		}
		assertArrayEquals(new int[] { 0, 0 }, info);
		ShadowLooper.idleMainLooper();
		// the stopped export reports its failure rather than finishing
		assertEquals(activity.getString(R.string.merge_info), ShadowToast.getTextOfLatestToast());
		assertNull(result[0]);
		assertFalse(new File(sd + "long_cut.mp4").exists());
		assertTrue(activity.isFinishing());
	}
}
