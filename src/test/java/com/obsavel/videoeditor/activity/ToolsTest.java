package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolsTest {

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
}
