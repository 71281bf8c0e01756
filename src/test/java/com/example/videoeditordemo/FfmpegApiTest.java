package com.example.videoeditordemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obsavel.videoeditor.activity.VedioItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FfmpegApiTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	public static void ffmpeg(String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = "ffmpeg";
		command[1] = "-v";
		command[2] = "error";
		command[3] = "-y";
		System.arraycopy(args, 0, command, 4, args.length);
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	@Test
	public void sizeRotationAndThumbnailOfAMadeVideo() throws Exception {
		// left half red, right half blue, 1 s at 25 fps; then the same shown turned a quarter
		String upright = new File(dir.getRoot(), "a.mp4").getPath();
		String turned = new File(dir.getRoot(), "b.mp4").getPath();
		ffmpeg("-f", "lavfi", "-i", "color=red:s=80x120:r=25,pad=160:120:0:0:blue", "-t", "1", "-pix_fmt", "yuv420p", upright);
		ffmpeg("-i", upright, "-c", "copy", "-metadata:s:v:0", "rotate=90", turned);

		assertArrayEquals(new int[] { 160, 120, 0 }, FfmpegApi.getVideoRealWidthHeight(upright));

		VedioItem item = new VedioItem();
		item.path = upright;
		item.thumbnail = Bitmap.createBitmap(16, 12, Bitmap.Config.RGB_565);
		assertEquals(1000, FfmpegApi.getThumbnailExt(16, 12, item), 100);
		assertTrue(Color.red(item.thumbnail.getPixel(2, 6)) > 200 && Color.blue(item.thumbnail.getPixel(2, 6)) < 60);
		assertTrue(Color.blue(item.thumbnail.getPixel(13, 6)) > 200 && Color.red(item.thumbnail.getPixel(13, 6)) < 60);
		assertEquals(160, FfmpegApi.getVideoWidth());
		assertEquals(120, FfmpegApi.getVideoHeight());
		assertEquals(25, FfmpegApi.getFramerate());
		assertTrue(FfmpegApi.getBitrate() > 0);

		// the rotation says which way the picture is turned: 1 puts the left edge on top, 2 at the bottom
		int[] size = FfmpegApi.getVideoRealWidthHeight(turned);
		assertEquals(160, size[0]);
		assertEquals(120, size[1]);
		assertTrue(size[2] == 1 || size[2] == 2);
		item.path = turned;
		item.thumbnail = Bitmap.createBitmap(12, 16, Bitmap.Config.ARGB_8888);
		FfmpegApi.getThumbnailExt(12, 16, item);
		int top = item.thumbnail.getPixel(6, 2);
		assertEquals(size[2] == 1, Color.red(top) > 200);
	}
}
