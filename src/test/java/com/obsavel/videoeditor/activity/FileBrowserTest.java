package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.movieeditor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.ProjectDatabase;

import stubs.device.HostDevice;

/** The file browser picker (TrimFileManager) and the test BGM screen (TestAddBGMActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileBrowserTest {

	/** Makes a file under external storage with ffmpeg: a 1 s test video, or a 1 s tone for audio names. */
	private static String media(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		String source = name.endsWith(".mp4") ? "testsrc=size=160x120:rate=10" : "sine=d=1";
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-t", "1",
				file.getPath()).inheritIO().start().waitFor());
		return file.getPath();
	}

	private static ListView open(Activity screen, int listId, String... titles) {
		ListView list = (ListView) screen.findViewById(listId);
		for (String title : titles) {
			int position = -1;
			for (int i = 0; i < list.getCount(); i++) {
				if (title.equals(((VedioItem) list.getItemAtPosition(i)).title)) {
					position = i;
				}
			}
			assertTrue(title + " listed", position >= 0);
			shadowOf(list).performItemClick(position);
			ShadowLooper.idleMainLooper();
		}
		return list;
	}

	private static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void videoPickShowsThumbnailsGoesUpByTheBackRowAndReturnsTheVideo() throws Exception {
		HostDevice.install();
		String video = media("DCIM/clip.mp4");
		TrimFileManager picker = Robolectric.buildActivity(TrimFileManager.class,
				new Intent().putExtra("type", "3")).setup().get();

		ListView list = open(picker, R.id.media_list, "DCIM");
		// the folder's first row leads back up; the video gets its thumbnail and info in the background
		assertEquals(Environment.getExternalStorageDirectory().getPath(), ((VedioItem) list.getItemAtPosition(0)).path);
		VedioItem clip = (VedioItem) list.getItemAtPosition(1);
		DbHelper cache = new DbHelper(picker);
		for (int i = 0; i < 1200 && cache.getVideoInfoByName(video.hashCode()) == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(clip.thumbnail);
		assertEquals("160 X 120", clip.scale);
		assertEquals(clip.thumbnailPath, cache.getVideoInfoByName(video.hashCode()).thumbnailPath);

		shadowOf(list).performItemClick(0);
		open(picker, R.id.media_list, "DCIM", "clip.mp4");
		assertTrue(picker.isFinishing());
		assertEquals(2, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("clip.mp4", result.getStringExtra("title"));
		assertEquals(video, result.getStringExtra("file"));
	}

	@Test
	public void musicPickPlaysTheTappedSongAndOkReturnsIt() throws Exception {
		HostDevice.install();
		String song = media("Music/song.mp3");
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				player[0] = mediaPlayer;
			}
		});
		TrimFileManager picker = Robolectric.buildActivity(TrimFileManager.class,
				new Intent().putExtra("type", "7")).setup().get();
		View ok = picker.findViewById(R.id.bt_choose);
		assertEquals(View.GONE, ok.getVisibility());

		open(picker, R.id.media_list, "Music");
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();
		assertEquals("请选择歌曲", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		open(picker, R.id.media_list, "song.mp3");
		assertTrue(player[0].isPlaying());
		ok.performClick();
		assertEquals(3, shadowOf(picker).getResultCode());
		assertEquals("song.mp3", shadowOf(picker).getResultIntent().getStringExtra("title"));
		assertEquals(song, shadowOf(picker).getResultIntent().getStringExtra("file"));
	}

	@Test
	public void pickerOnStorageThatListsNothingShowsAnEmptyList() {
		// storage not there: its root folder gives no listing
		assertTrue(Environment.getExternalStorageDirectory().delete());
		TrimFileManager picker = Robolectric.buildActivity(TrimFileManager.class,
				new Intent().putExtra("type", "3")).setup().get();
		assertEquals(0, ((ListView) picker.findViewById(R.id.media_list)).getCount());
	}

	private static TestAddBGMActivity bgmScreen(ProjectDatabase project) {
		return Robolectric.buildActivity(TestAddBGMActivity.class,
				new Intent().putExtra("serializableData", project)).setup().get();
	}

	@Test
	public void testBgmScreenAddsAndDeletesTheMusicAndReturnsTheProject() throws Exception {
		HostDevice.install();
		String video = media("DCIM/clip.mp4");
		String song = media("Music/song.mp3");
		File root = Environment.getExternalStorageDirectory();
		ProjectDatabase project = new ProjectDatabase(video, root + "/out/", root + "/work/");

		TestAddBGMActivity screen = bgmScreen(project);
		open(screen, R.id.file_list, "Music", "song.mp3");
		// times left empty are refused; the song's dialog comes again
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(screen.getString(R.string.input_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		open(screen, R.id.file_list, "song.mp3");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(song, ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
		((EditText) dialog.findViewById(R.id.editText1)).setText("1000");
		((EditText) dialog.findViewById(R.id.editText2)).setText("3000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
		project = (ProjectDatabase) shadowOf(screen).getResultIntent().getSerializableExtra("serializableData");
		assertEquals(song, project.getBGM().path);
		assertEquals(1000, project.getBGM().start_time);
		assertEquals(3000, project.getBGM().end_time);

		// again on the returned project: BACK in a folder goes up, the button deletes the music,
		// BACK at the top returns the project
		screen = bgmScreen(project);
		open(screen, R.id.file_list, "Music");
		pressBack(screen);
		assertFalse(screen.isFinishing());
		open(screen, R.id.file_list, "DCIM");
		pressBack(screen);
		screen.findViewById(R.id.button1).performClick();
		assertNull(project.getBGM());
		pressBack(screen);
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
		assertNull(((ProjectDatabase) shadowOf(screen).getResultIntent().getSerializableExtra("serializableData")).getBGM());
	}
}
