package com.obsavel.videoeditor.activity;

import static com.example.videoeditordemo.FfmpegApiTest.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.RangeSeekBar;
import com.obsavel.videoeditor.tool.TextEditView;
import com.obsavel.videoeditor.util.MusicSetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import ljh.opengl.LColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.PicMediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

import stubs.device.HostDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditorActivityTest {
	private final Set<SurfaceView> created = new HashSet<SurfaceView>();
	private ActivityController<EditorActivity> controller;
	private EditorActivity editor;
	private File dcim;
	private String clips = "";

	/** Opens the editor on a project of these files: a.mp4 (2 s), b.mp4 (1 s), p.jpg. */
	private MediaDatabase open(String... names) throws Exception {
		HostDevice.install();
		dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		ffmpeg("-f", "lavfi", "-i", "color=red:s=64x48:r=10", "-t", "2", "-pix_fmt", "yuv420p", dcim + "/a.mp4");
		ffmpeg("-f", "lavfi", "-i", "color=blue:s=48x64:r=10", "-t", "1", "-pix_fmt", "yuv420p", dcim + "/b.mp4");
		ffmpeg("-f", "lavfi", "-i", "color=green:s=64x48", "-frames:v", "1", dcim + "/p.jpg");
		MediaDatabase project = new MediaDatabase(VideoEditorApplication.getVideoPath(),
				VideoEditorApplication.getWorkingDir());
		for (String name : names) {
			project.addClip(dcim + "/" + name);
		}
		controller = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", project)).setup();
		editor = controller.get();
		play(300);
		return db();
	}

	private MediaDatabase db() {
		return ReflectionHelpers.getField(editor, "mMediaDB");
	}

	/** What the system does with the preview's surfaces: one shown is created, one hidden destroyed. */
	private void surfaces() {
		for (int id : new int[] { R.id.player_surface_def, R.id.player_surface_img }) {
			SurfaceView view = (SurfaceView) editor.findViewById(id);
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
			boolean shown = view.isShown();
			if (shown ? created.add(view) : created.remove(view)) {
				for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
					if (shown) {
						callback.surfaceCreated(holder);
						callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
					} else {
						callback.surfaceDestroyed(holder);
					}
				}
			}
		}
	}

	/** Lets the preview run for ms milliseconds, noting each clip it shows. */
	private void play(int ms) {
		for (int t = 0; t <= ms; t += 50) {
			surfaces();
			ShadowLooper.idleMainLooper(t < ms ? 50 : 0, TimeUnit.MILLISECONDS);
			String clip = String.valueOf(((MediaClip) ReflectionHelpers.getField(editor, "mCurClip")).index);
			if (!clips.endsWith(clip)) {
				clips += clip;
			}
		}
	}

	private void click(int id) {
		assertTrue(editor.findViewById(id).performClick());
		play(0);
	}

	private void choose(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
		play(0);
	}

	private AlertDialog type(int field, String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		return dialog;
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		play(0);
	}

	private String text(int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	/** A finger sliding along a bar from x to x (its own coordinates). */
	private static void slide(View bar, float from, float to) {
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			MotionEvent event = MotionEvent.obtain(down, down, actions[i], i == 0 ? from : to, bar.getHeight() / 2, 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Drags a thumb of a range bar from one place to another (0..1). */
	static void drag(RangeSeekBar<?> bar, double from, double to) {
		slide(bar, bar.normalizedToScreen(from), bar.normalizedToScreen(to));
	}

	private void tapClip(int position) {
		View strip = editor.findViewById(R.id.hs_listview);
		int[] at = new int[2];
		strip.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(down, down, action, at[0] + strip.getHeight() * position + 20,
					at[1] + strip.getHeight() / 2, 0);
			editor.getWindow().getDecorView().dispatchTouchEvent(event);
			event.recycle();
		}
		play(400);
	}

	/** The intent as another activity gets it: through a parcel, so the project in it is a copy. */
	static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The editor goes behind the screen it starts, which opens with the intent as it arrives. */
	private <T extends Activity> T away(Class<T> screen) {
		Intent request = shadowOf(editor).peekNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		controller.pause().stop();
		surfaces();
		return Robolectric.buildActivity(screen, parcelled(request)).setup().get();
	}

	/** The editor comes back with the result of the screen it started. */
	private void back(Activity screen) {
		assertTrue(screen.isFinishing());
		controller.restart();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), shadowOf(screen).getResultCode(),
				parcelled(shadowOf(screen).getResultIntent()));
		controller.resume();
		play(300);
	}

	@Test
	public void previewPlaysEachClipInTurnAndClipsAreSelectedDeletedAndAdded() throws Exception {
		MediaDatabase db = open("a.mp4", "b.mp4", "p.jpg");
		play(5000);
		assertEquals("0120", clips); // each clip in turn, then from the start again
		assertEquals("00:00:05", text(R.id.tx_bar_2));

		// pause, and seek to 1.5 s of the first clip
		click(R.id.fm_editor);
		SeekBar seek = (SeekBar) editor.findViewById(R.id.SeekBar01);
		float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 0.3f;
		slide(seek, x, x);
		click(R.id.fm_editor);
		play(100);
		assertEquals("00:00:01", text(R.id.tx_bar_1));

		// the photo, picked in the strip, is shown by the picture player
		click(R.id.fm_editor);
		tapClip(2);
		assertEquals(2, db.getCurrentClipIndex());
		assertTrue(ReflectionHelpers.getField(editor, "mMediaPlayer") instanceof PicMediaPlayer);

		// the first clip dragged onto the delete area leaves the project
		click(R.id.fm_editor);
		EditorChooseActivityTest.dragClip(editor, editor.findViewById(R.id.hs_listview), 0,
				editor.findViewById(R.id.ed_fm_delete));
		assertEquals(dcim + "/b.mp4 " + dcim + "/p.jpg", paths(db()));

		// clips are added through the chooser
		click(R.id.ln_top_gallery);
		EditorChooseActivity chooser = away(EditorChooseActivity.class);
		assertEquals("output", chooser.getIntent().getStringExtra("type"));
		ListView videos = (ListView) chooser.findViewById(R.id.choosevideo_listview);
		videos.performItemClick(videos.getChildAt(1), 1, 1);
		chooser.findViewById(R.id.bt_back).performClick();
		back(chooser);
		assertEquals(3, db().getClipArray().size());
		assertEquals(3, ((ViewGroup) editor.findViewById(R.id.hs_listview)).getChildCount());
		assertEquals(0, db().getCurrentClipIndex());
	}

	private static String paths(MediaDatabase db) {
		String paths = "";
		for (MediaClip clip : db.getClipArray()) {
			paths += " " + clip.path;
		}
		return paths.trim();
	}

	@Test
	public void trimsTheSelectedClipWithTheRangeBarAndTypedSeconds() throws Exception {
		MediaDatabase db = open("a.mp4", "p.jpg");
		click(R.id.fm_editor);
		click(R.id.ln_top_trim);
		RangeSeekBar<?> range = (RangeSeekBar<?>) editor.findViewById(R.id.betweens);
		drag(range, 0, 0.25);
		drag(range, 1, 0.5);
		assertEquals("00:00:00 00:00:01", text(R.id.tx_trim_1) + " " + text(R.id.tx_trim_2));
		click(R.id.btn_trim_ok);
		MediaClip a = db.getClipArray().get(0);
		assertEquals(500, a.getTrimStartTime()); // a quarter of the 2 s clip, not of the 4 s project
		assertEquals(1000, a.getTrimEndTime());

		// typed seconds: outside the clip, start after end, start at end; then 1 s to the clip's end
		click(R.id.ln_top_trim);
		String[][] typed = { { "1", "3", "trim_input_error1" }, { "2", "1", "trim_input_error2" },
				{ "", "0", "trim_input_error3" }, { "1", "", "update_trim_hint" } };
		for (String[] entry : typed) {
			click(R.id.ln_top_accuratetrim);
			type(R.id.editText1, entry[0]);
			press(type(R.id.editText2, entry[1]), AlertDialog.BUTTON_NEGATIVE);
			String message = editor.getString(ReflectionHelpers.getStaticField(R.string.class, entry[2]));
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(message));
		}
		click(R.id.btn_trim_ok);
		assertEquals(1000, a.getTrimStartTime());
		assertEquals(2000, a.getTrimEndTime());
		clips = "";
		click(R.id.fm_editor);
		play(1200);
		assertEquals("01", clips);
	}

	@Test
	public void eachClipKeepsItsOwnTrimAndItsStartGoesBackToZero() throws Exception {
		MediaDatabase db = open("a.mp4", "b.mp4");
		click(R.id.fm_editor);
		click(R.id.ln_top_trim);
		RangeSeekBar<?> range = (RangeSeekBar<?>) editor.findViewById(R.id.betweens);
		drag(range, 0, 0.5);
		drag(range, 0.5, 0); // the start dragged back to the beginning
		drag(range, 1, 0.5);
		click(R.id.btn_trim_ok);
		assertEquals("0 1000", db.getClipArray().get(0).getTrimStartTime() + " " + db.getClipArray().get(0).getTrimEndTime());
		// the second clip: trim opened and taken as it stands leaves it whole
		tapClip(1);
		click(R.id.ln_top_trim);
		click(R.id.btn_trim_ok);
		assertEquals("0 0", db.getClipArray().get(1).getTrimStartTime() + " " + db.getClipArray().get(1).getTrimEndTime());
	}

	@Test
	public void trimOpensOnASavedTrimBeforeTheClipsLengthIsKnown() throws Exception {
		open("a.mp4");
		MediaDatabase project = new MediaDatabase(VideoEditorApplication.getVideoPath(),
				VideoEditorApplication.getWorkingDir());
		project.addClip(dcim + "/a.mp4");
		project.getClipArray().get(0).updateTrimDuration(500, 1500);
		editor = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", project)).setup().get();
		assertTrue(editor.findViewById(R.id.ln_top_trim).performClick());
		assertEquals("00:00:00 00:00:01", text(R.id.tx_trim_1) + " " + text(R.id.tx_trim_2));
	}

	@Test
	public void theSeekBarSeeksInTheSecondClipAtItsPlaceInTheProject() throws Exception {
		open("a.mp4", "b.mp4");
		click(R.id.fm_editor);
		tapClip(1);
		click(R.id.fm_editor);
		SeekBar seek = (SeekBar) editor.findViewById(R.id.SeekBar01);
		float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 2.5f / 3;
		slide(seek, x, x); // 2.5 s of the 3 s project: 0.5 s into the second clip
		play(0);
		AbsMediaPlayer player = ReflectionHelpers.getField(editor, "mMediaPlayer");
		assertEquals(500, player.getCurrentPosition(), 100);
	}

	@Test
	public void aTextTooLongForThePictureShrinksNoFurtherThanTheSmallestSize() throws Exception {
		MediaDatabase db = open("a.mp4");
		click(R.id.fm_editor);
		click(R.id.ln_top_text);
		press(type(R.id.ed_text, new String(new char[300]).replace('\0', 'W')), AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, db.getClipArray().get(0).getTextList().get(0).size);
	}

	@Test
	public void photosAreRotatedAndGivenTheirDuration() throws Exception {
		MediaDatabase db = open("p.jpg", "a.mp4", "p.jpg");
		click(R.id.fm_editor);
		click(R.id.ln_top_rotate);
		assertEquals(3, db.getClipArray().get(0).getVideoRotation()); // a quarter turn anticlockwise
		tapClip(1);
		click(R.id.ln_top_rotate);
		assertEquals(editor.getString(R.string.VIDEOROTATENOTSUPPORT), ShadowToast.getTextOfLatestToast());

		// all photos 1 s; then this photo typed: 0 and 31 refused, 3 s taken
		tapClip(2);
		click(R.id.ln_top_trim);
		choose(0);
		choose(4);
		assertEquals(1000, db.getClipArray().get(0).duration);
		assertEquals(1000, db.getClipArray().get(2).duration);
		play(100);
		click(R.id.fm_editor); // the preview starts again from the first clip; paused, the strip shows
		tapClip(2);
		assertEquals(2, db.getCurrentClipIndex());
		String[][] typed = { { "0", "input_invalid" }, { "31", "input_toolarge" }, { "3", "set_duration_success" } };
		for (String[] entry : typed) {
			click(R.id.ln_top_trim);
			choose(1);
			choose(7);
			press(type(R.id.duration_edit, entry[0]), AlertDialog.BUTTON_POSITIVE);
			String message = editor.getString(ReflectionHelpers.getStaticField(R.string.class, entry[1]));
			assertEquals(message, ShadowToast.getTextOfLatestToast());
		}
		assertEquals(1000, db.getClipArray().get(0).duration);
		assertEquals(3000, db.getClipArray().get(2).duration);
	}

	@Test
	public void backgroundMusicIsChosenPlayedAndExported() throws Exception {
		open("a.mp4", "p.jpg");
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		ffmpeg("-f", "lavfi", "-i", "sine=f=440:d=4", music + "/tune.mp3");
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
		shadowOf(editor.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(editor, AudioService.class), service.get().onBind(null));

		// the music list: take the tune, delete it; take 1..3 s of it; set the volumes
		click(R.id.fm_editor);
		click(R.id.ln_top_music);
		MusicActivityTo screen = away(MusicActivityTo.class);
		ListView list = (ListView) screen.findViewById(R.id.choosevideo_listview);
		assertEquals(2, list.getCount()); // "other app" row and the tune
		openTune(list).findViewById(R.id.bt_music_item_add).performClick();
		assertEquals("tune", ((TextView) screen.findViewById(R.id.tx_music_add_name)).getText().toString());
		screen.findViewById(R.id.bt_music_delete).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tx_music_info).getVisibility());
		View row = openTune(list);
		RangeSeekBar<?> range = (RangeSeekBar<?>) row.findViewById(R.id.music_rangeseekbar);
		drag(range, 0, 0.25);
		drag(range, 1, 0.75);
		row.findViewById(R.id.bt_music_item_add).performClick();
		screen.findViewById(R.id.bt_music_set).performClick();
		AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
		slide(volume.findViewById(R.id.voice_seekbar), 0, 0);
		volume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.bt_music_ok).performClick();
		back(screen);
		assertEquals(music + "/tune.mp3", db().getBGM().path);
		assertEquals(1000, db().getBGM().start_time, 50);
		assertEquals(3000, db().getBGM().end_time, 50);
		assertEquals(1.0f, db().f_music, 0);
		assertEquals(0.0f, db().f_video, 0);

		// the preview plays the music in the AudioService from its start, and pauses it with itself
		service.withIntent(shadowOf(editor.getApplication()).getNextStartedService()).startCommand(0, 1);
		play(500);
		assertTrue(service.get().player.isPlaying());
		assertEquals(1500, service.get().player.getCurrentPosition(), 100);
		click(R.id.fm_editor);
		assertFalse(service.get().player.isPlaying());

		// a clip deleted after the music is chosen leaves the project being edited
		EditorChooseActivityTest.dragClip(editor, editor.findViewById(R.id.hs_listview), 1,
				editor.findViewById(R.id.ed_fm_delete));
		assertEquals(1, db().getClipArray().size());

		// export: the size asked, the project goes to the share screen
		click(R.id.btn_export);
		choose(1);
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("0", share.getStringExtra("exporttype"));
		MediaDatabase exported = (MediaDatabase) share.getSerializableExtra("date");
		assertEquals(1, exported.getClipArray().size());
		assertEquals(480, exported.getDisplayWidth());
		assertEquals(music + "/tune.mp3", exported.getBGM().path);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void musicPickedFromAnotherAppThatThePlayerCannotLoadIsNotTaken() throws Exception {
		HostDevice.install();
		File bad = new File(Environment.getExternalStorageDirectory(), "Music/bad.mp3");
		bad.getParentFile().mkdirs();
		new FileOutputStream(bad).close();
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("cannot load"));
		MediaDatabase project = new MediaDatabase(VideoEditorApplication.getVideoPath(),
				VideoEditorApplication.getWorkingDir());
		MusicActivityTo screen = Robolectric.buildActivity(MusicActivityTo.class,
				new Intent().putExtra("serializableData", project)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.choosevideo_listview);
		list.performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(bad)));
		assertEquals(View.GONE, screen.findViewById(R.id.ln_music_add).getVisibility());
		assertNull(ReflectionHelpers.<MediaDatabase>getField(screen, "mMediaDB").getBGM());
	}

	/** Taps the tune in the music list: it plays, and its row opens on its range. */
	private static View openTune(ListView list) {
		list.getChildAt(1).findViewById(R.id.header).performClick();
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.footer).getVisibility());
		return row;
	}

	@Test
	public void aTextIsAddedWithItsTimeSizeAndColour() throws Exception {
		MediaDatabase db = open("a.mp4", "b.mp4");
		click(R.id.fm_editor);
		click(R.id.ln_top_text);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.ln_bottom_text).getVisibility());
		press(type(R.id.ed_text, "Hello"), AlertDialog.BUTTON_POSITIVE);
		assertNull(ShadowToast.getTextOfLatestToast());
		TextEntity hello = db.getClipArray().get(0).getTextList().get(0);
		assertEquals("Hello", hello.title);
		assertEquals(1000, hello.end_time); // half the 2 s clip
		assertTrue(hello.png_path.startsWith(VideoEditorApplication.getWorkingDir()));

		// its time, 0.5..1.5 s; its size; its colour, the swatch drawn as the text will be
		RangeSeekBar<?> range = (RangeSeekBar<?>) editor.findViewById(R.id.rsb_text);
		assertEquals(View.VISIBLE, range.getVisibility());
		drag(range, 0.5, 0.75);
		drag(range, 0, 0.25);
		assertEquals(500, hello.start_time);
		assertEquals(1500, hello.end_time);
		click(R.id.bt_editor_font);
		int size = hello.size;
		slide(editor.findViewById(R.id.font_seekBar), 30, 30);
		assertTrue(hello.size < size);
		ViewGroup swatches = (ViewGroup) editor.findViewById(R.id.ln_color_sliding);
		LColor[] table = ReflectionHelpers.getField(new TextRender(editor), "colorTable");
		assertEquals(table.length, swatches.getChildCount());
		for (int i = 0; i < table.length; i++) {
			View swatch = swatches.getChildAt(i).findViewById(R.id.itemImage);
			assertEquals(table[i].getColor(), ((ColorDrawable) swatch.getBackground()).getColor());
		}
		swatches.getChildAt(3).performClick();
		assertEquals(3, hello.color);
		click(R.id.btn_text_ok);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.fm_title_editor).getVisibility());
		assertEquals(hello, db.getClipArray().get(0).findText(1000));
	}

	/** The text's rectangle in the layer's coordinates: its centre (offset_x/y) give or take half its size. */
	private static Rect rect(TextEntity text) {
		return new Rect(text.offset_x - text.text_width / 2, text.offset_y - text.text_height / 2,
				text.offset_x + (text.text_width + 1) / 2, text.offset_y + (text.text_height + 1) / 2);
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")
	public void aNewTextStartsAndStaysOnThePictureOfAPhoneSizedScreen() throws Exception {
		MediaDatabase db = open("a.mp4", "b.mp4", "p.jpg");
		click(R.id.fm_editor);
		click(R.id.ln_top_text);
		press(type(R.id.ed_text, "Hello"), AlertDialog.BUTTON_POSITIVE); // returns
		TextEntity hello = db.getClipArray().get(0).getTextList().get(0);

		// the GL layer has the window's coordinates; the text lies in it and on the picture
		View layer = ReflectionHelpers.getField(editor, "glSurfaceView");
		int[] at = new int[2];
		layer.getLocationInWindow(at);
		assertEquals("0 0", at[0] + " " + at[1]);
		View surface = editor.findViewById(R.id.player_surface_def);
		surface.getLocationInWindow(at);
		Rect picture = new Rect(at[0], at[1], at[0] + surface.getWidth(), at[1] + surface.getHeight());
		assertTrue(new Rect(0, 0, layer.getWidth(), layer.getHeight()).contains(rect(hello)));
		assertTrue(picture + " " + rect(hello), picture.contains(rect(hello)));

		// the forced render reads the picture area for the text's png (GL rows count from the bottom)
		final int[] read = new int[4];
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] a) {
						if (m.getName().equals("glReadPixels")) {
							for (int i = 0; i < 4; i++) {
								read[i] = (Integer) a[i];
							}
						}
						Class<?> r = m.getReturnType();
						return r == int.class ? (Object) 0 : r == boolean.class ? (Object) false : null;
					}
				});
		TextRender render = ReflectionHelpers.getField(layer, "glTextRender");
		render.onSurfaceChanged(gl, layer.getWidth(), layer.getHeight());
		render.onDrawFrame(gl);
		render.onDrawFrame(gl);
		assertEquals(picture.left + " " + (layer.getHeight() - picture.bottom) + " " + picture.width() + " "
				+ picture.height(), read[0] + " " + read[1] + " " + read[2] + " " + read[3]);

		// dragged past the picture's corner, it stays on the picture
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			MotionEvent event = MotionEvent.obtain(down, down, actions[i], i == 0 ? hello.offset_x : layer.getWidth(),
					i == 0 ? hello.offset_y : layer.getHeight(), 0);
			assertTrue(layer.dispatchTouchEvent(event));
			event.recycle();
		}
		assertTrue(picture + " " + rect(hello), picture.contains(rect(hello)));
		assertTrue(rect(hello).bottom > picture.centerY());
	}

	@Test
	public void anEmptyTextTimelineIsOneFreeSlotAndTheMusicDialogCloses() {
		HostDevice.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextEditView timeline = new TextEditView(activity);
		timeline.setpadding(10);
		timeline.layout(0, 0, 400, 40);
		timeline.addRect();
		assertEquals(1, timeline.getRectList().size());
		assertEquals(10f, timeline.getRectList().get(0).get("rect_x1"), 0);
		assertEquals(390f, timeline.getRectList().get(0).get("rect_x2"), 0);

		// the music settings dialog: its own OK and cancel, and dissDialog, close it
		MusicSetHelper helper = new MusicSetHelper(activity, new MediaPlayer(), new MusicSetHelper.MusicSetListener() {
			public void handleInteraction(int result, int action, Intent data) {
			}
		});
		MusicInf tune = new MusicInf();
		tune.path = "/sdcard/tune.mp3";
		helper.setMusicInf(tune);
		for (int button : new int[] { R.id.bt_dialog_ok, R.id.bt_dialog_cancel, 0 }) {
			helper.show();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (button == 0) {
				helper.dissDialog();
			} else {
				dialog.findViewById(button).performClick();
			}
			ShadowLooper.idleMainLooper();
			assertFalse(dialog.isShowing());
		}
	}
}
