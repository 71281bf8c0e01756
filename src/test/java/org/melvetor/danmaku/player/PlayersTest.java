package org.melvetor.danmaku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> events = new ArrayList<String>();

	private File ffmpeg(String name, String... args) throws Exception {
		File out = new File(tmp.getRoot(), name);
		List<String> cmd = new ArrayList<String>();
		cmd.add("ffmpeg");
		cmd.add("-v");
		cmd.add("error");
		for (String a : args) {
			cmd.add(a);
		}
		cmd.add(out.getPath());
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		return out;
	}

	private AbsMediaPlayer listen(AbsMediaPlayer mp) {
		Recorder r = new Recorder();
		mp.setOnPreparedListener(r);
		mp.setOnProgressUpdateListener(r);
		mp.setOnCompletionListener(r);
		mp.setOnImageSizeChangedListener(r);
		return mp;
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// the progress events seen: positions rise within the length, and all carry the length
	private int checkProgress(int length) {
		int last = -1, count = 0;
		for (String e : events) {
			if (e.startsWith("progress ")) {
				String[] p = e.split(" ");
				assertTrue(e, Integer.parseInt(p[1]) > last && Integer.parseInt(p[1]) <= length);
				assertEquals(length, Integer.parseInt(p[2]));
				last = Integer.parseInt(p[1]);
				count++;
			}
		}
		return count;
	}

	@Test
	public void videoIsPreparedReportsProgressWhilePlayingAndCompletes() throws Exception {
		File video = ffmpeg("v.mp4", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-t", "1", "-pix_fmt",
				"yuv420p");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ShadowMediaPlayer[] shadow = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer s) {
				shadow[0] = s;
			}
		});
		assertFalse(AbsMediaPlayer.getMediaPlayerNew(0).setDataSource(new File(tmp.getRoot(), "none.mp4").getPath()));
		AbsMediaPlayer mp = listen(AbsMediaPlayer.getMediaPlayerNew(0));
		assertTrue(mp instanceof DefMediaPlayer);
		assertTrue(mp.setDataSource(video.getPath()));
		mp.prepareAsync();
		idleFor(0);
		assertEquals("[prepared]", events.toString());
		assertEquals(1000, mp.getDuration());

		// a muted clip stays silent when the project volume is set after, and gets it back unmuted
		mp.setMute(1, 0);
		mp.setVolume(0.5f, 0.5f);
		assertEquals(0.0f, shadow[0].getLeftVolume(), 0.0f);
		mp.setMute(0, 15);
		assertEquals(0.5f, shadow[0].getLeftVolume(), 0.0f);

		mp.start();
		idleFor(450);
		mp.pause();
		int playing = checkProgress(1000);
		assertTrue(playing >= 3);
		idleFor(500);
		assertEquals(playing, checkProgress(1000));
		mp.start();
		idleFor(1000);
		assertEquals("completion", events.get(events.size() - 1));
		assertFalse(mp.isPlaying());
		mp.setTimerStop(true);
		mp.release();
	}

	@Test
	public void pictureShowsTurnedForItsDurationThenCompletes() throws Exception {
		File pic = ffmpeg("p.png", "-f", "lavfi", "-i",
				"color=c=red:s=20x20,format=rgb24[a];color=c=blue:s=20x20,format=rgb24[b];[a][b]hstack[out0]", "-frames:v", "1");
		final Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("lockCanvas") ? new Canvas(screen) : null;
					}
				});

		AbsMediaPlayer mp = listen(AbsMediaPlayer.getMediaPlayerNew(2));
		assertTrue(mp instanceof PicMediaPlayer);
		assertFalse(mp.setDataSource(new File(tmp.getRoot(), "none.png").getPath()));
		assertTrue(mp.setDataSource(pic.getPath()));
		mp.setDuration(1000);
		mp.setDisplay(holder);
		mp.prepareAsync();
		idleFor(0);
		assertEquals("[size 40x20 0, prepared]", events.toString());

		// a quarter turn clockwise: the red left half on top, fitted 20x40 in the middle of the 40x40 surface
		mp.setImageRotation(1);
		assertEquals(Color.RED, screen.getPixel(20, 8));
		assertEquals(Color.BLUE, screen.getPixel(20, 32));
		assertEquals(Color.BLACK, screen.getPixel(4, 20));

		mp.start();
		idleFor(450);
		assertTrue(mp.isPlaying());
		assertTrue(checkProgress(1000) >= 3);
		idleFor(600);
		assertEquals("completion", events.get(events.size() - 1));
		assertFalse(mp.isPlaying());
		assertEquals(1000, mp.getCurrentPosition());
		int seen = events.size();
		idleFor(500);
		assertEquals(seen, events.size());
		mp.release();
	}

	private class Recorder implements AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
			AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnImageSizeChangedListener {
		@Override
		public void onPrepared(AbsMediaPlayer mp) {
			events.add("prepared");
		}

		@Override
		public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
			events.add("progress " + time + " " + length);
		}

		@Override
		public void onCompletion(AbsMediaPlayer mp) {
			events.add("completion");
		}

		@Override
		public void onImageSizeChangedListener(AbsMediaPlayer mp, int width, int height, int rotate) {
			events.add("size " + width + "x" + height + " " + rotate);
		}
	}
}
