package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListView;

import com.bralerix.movieeditor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Settings -> Output path on a device with a second card, whose folder the pom's "second-card" execution names in
 * SECONDARY_STORAGE: the next export goes where the setting says and My works lists it there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OutputPathTest {

	/** Home -> Settings -> Output path -> the row, then extract the audio of DCIM/clip.mp4 from the home grid. */
	private static void chooseAndExtract(TrimActivityTest trims, int row) throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.bt_set).performClick();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.ln_setting_path).performClick();
		ListView rows = (ListView) Robolectric.buildActivity(SettingPathActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get().findViewById(R.id.st_path_listview);
		rows.performItemClick(rows.getChildAt(row), row, row);
		TrimActivity trim = trims.open(3);
		trim.findViewById(R.id.btn_music_export).performClick();
		TrimActivityTest.listed(TrimActivityTest.export(trim), "clip_4.mp3");
	}

	@Test
	public void theNextExportGoesToTheChosenStorage() throws Exception {
		String card = System.getenv("SECONDARY_STORAGE");
		assumeNotNull(card); // the default execution's device has no second card
		File onCard = new File(card, "1MovieEditor/clip_4.mp3");
		onCard.delete(); // left by an earlier run
		new File(card).mkdirs(); // the card is in before the app starts
		TrimActivityTest trims = new TrimActivityTest();
		trims.setUp();
		File onPhone = new File(Environment.getExternalStorageDirectory(), "1MovieEditor/clip_4.mp3");

		chooseAndExtract(trims, 1); // External SD card
		assertTrue(onCard.isFile());
		assertFalse(onPhone.exists());
		chooseAndExtract(trims, 0); // phone storage
		assertTrue(onPhone.isFile());
	}
}
