package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.xvideo.videoeditor.database.SerializeEditData;

import stubs.device.HostDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ToolsTest {

	private Intent export(String outputPath, int start, int end) {
		HostDevice.install();
		Activity trim = Robolectric.buildActivity(Activity.class).create().get();
		ArrayList<String> input = new ArrayList<String>(Arrays.asList("/sdcard/DCIM/clip.mp4"));
		Tools.readyForVideoExport(trim, 0, input, outputPath, "", start, end);
		return shadowOf(trim).getNextStartedActivity();
	}

	@Test
	public void trimExportStartsShareActivityWithATrimJob() {
		Intent intent = export("/sdcard/1MovieEditor/clip_3.mp4", 1500, 4500);
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		// ShareActivity reads exporttype as a String; "0" would mean a MediaDatabase project
		assertNotEquals(0, (int) Integer.valueOf(intent.getStringExtra("exporttype")));
		assertEquals("/sdcard/1MovieEditor/clip_3.mp4", intent.getStringExtra("path"));

		SerializeEditData job = (SerializeEditData) intent.getSerializableExtra("date");
		assertEquals(0, job.editType);
		assertEquals(1, job.inputFileTotalNum);
		assertEquals(Arrays.asList("/sdcard/DCIM/clip.mp4"), job.inputFilePath);
		assertEquals(1, job.trimTotalNum);
		assertEquals(1500, job.trimStartTime[0]);
		assertEquals(3000, job.trimDuration[0]);
		assertEquals(Arrays.asList("/sdcard/1MovieEditor/clip_3.mp4"), job.trimFilePath);
		assertEquals(0, job.trimOnlyAudioOrNot);

		// extract audio: an mp3 output keeps the audio only
		job = (SerializeEditData) export("/sdcard/1MovieEditor/clip_2.mp3", 0, 2000).getSerializableExtra("date");
		assertEquals(1, job.trimOnlyAudioOrNot);
		assertEquals(2000, job.trimDuration[0]);
	}

	@Test
	public void fileNamesAndTypes() {
		assertEquals("clip.MP4", Tools.getNameFromPath("/sdcard/DCIM/clip.MP4"));
		assertEquals("mp4", Tools.getExtNameFromPath("/sdcard/DCIM/clip.MP4"));
		assertNull(Tools.getExtNameFromPath("/sdcard/my.dir/README"));
		assertEquals("clip_3", Tools.getFileNameNoEx("clip_3.mp4"));
		// ShareActivity opens My works on "video" for 0 and "audio" for 1
		int[] types = { Tools.getFileTypeFromName("/a/b.mp4"), Tools.getFileTypeFromName("/a/b.mp3"),
				Tools.getFileTypeFromName("/a/b.jpg"), Tools.getFileTypeFromName("/a/b.txt"),
				Tools.getFileTypeFromName("/a/b.p4") };
		assertArrayEquals(new int[] { 0, 1, 2, -1, -1 }, types);
		assertEquals(true, Tools.isSupportMusicFormatForPath("/m/song.M4A"));
		assertEquals(false, Tools.isSupportMusicFormat(null));
		assertEquals(false, Tools.isSupportMusicFormatForPath("/m/song.flac"));
	}

	@Test
	public void exifOrientationGivesTheQuarterTurnsThatMakeThePictureUpright() {
		int[] index = { Tools.exifToDegreesNew(ExifInterface.ORIENTATION_NORMAL),
				Tools.exifToDegreesNew(ExifInterface.ORIENTATION_ROTATE_90),
				Tools.exifToDegreesNew(ExifInterface.ORIENTATION_ROTATE_180),
				Tools.exifToDegreesNew(ExifInterface.ORIENTATION_ROTATE_270),
				Tools.exifToDegreesNew(ExifInterface.ORIENTATION_UNDEFINED) };
		assertArrayEquals(new int[] { 0, 1, 2, 3, 0 }, index);
	}

	private VedioItem thumbnail(String path, DbHelper db) throws InterruptedException {
		VedioItem item = new VedioItem();
		item.path = path;
		final int[] updates = { 0 };
		Handler list = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				updates[0]++;
			}
		};
		Tools.getThumbnailReal(RuntimeEnvironment.getApplication(), new ArrayList<VedioItem>(Arrays.asList(item)), list, db);
		for (int i = 0; i < 1200 && updates[0] == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return item;
	}

	@Test
	public void fileBrowserThumbnailsComeFromTheVideoThenFromTheCache() throws Exception {
		HostDevice.install();
		String video = Environment.getExternalStorageDirectory() + "/DCIM/clip.mp4";
		new File(video).getParentFile().mkdirs();
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
				"-t", "1", "-pix_fmt", "yuv420p", video).inheritIO().start().waitFor());
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

		VedioItem item = thumbnail(video, db);
		assertEquals(83, item.thumbnail.getWidth());
		assertEquals("160 X 120", item.scale);
		assertEquals("10fps", item.frameRate);
		assertTrue(new File(db.getVideoInfoByName(video.hashCode()).thumbnailPath).exists());

		// the video is gone: the thumbnail and info now come from the cache
		new File(video).delete();
		item = thumbnail(video, db);
		assertEquals(57, item.thumbnail.getHeight());
		assertEquals("160 X 120", item.scale);
	}
}
