package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.ConfigServer;

import java.util.concurrent.Callable;

import stubs.server.LoopbackServer;

/** Job 2: the settings screen, reached from the home settings button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingJobsTest {

	private static SettingActivity openSettings() {
		MainActivity home = HomeJobsTest.startHome();
		home.findViewById(R.id.bt_set).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@Test
	public void rowsShowAboutOpenLinksResetGuideAndSwitchFx() {
		SettingActivity settings = openSettings();
		SharedPreferences sp = VideoEditorApplication.getSharedPreferences();
		settings.findViewById(R.id.ln_setting_about).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutActivity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		int[] rows = { R.id.ln_setting_rate, R.id.ln_setting_tw, R.id.ln_setting_face };
		String[] hosts = { "play.google.com", "twitter.com", "www.facebook.com" };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent link = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(hosts[i], link.getData().getHost());
		}

		settings.findViewById(R.id.ln_setting_guide).performClick();
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(sp.getBoolean("main_menu", false) && sp.getBoolean("editor_text", false));

		assertEquals(View.VISIBLE, settings.findViewById(R.id.ln_setting_fx).getVisibility());
		View fx = settings.findViewById(R.id.myswichview);
		fx.performClick(); // on by default: now off
		assertFalse(sp.getBoolean("useRenderScript", true));
		assertFalse(MainActivity.useRenderScript);
		fx.performClick();
		assertTrue(sp.getBoolean("useRenderScript", false));
	}

	@Test
	public void editorAndPathScreensStoreTheChoice() {
		SettingActivity settings = openSettings();
		SharedPreferences sp = VideoEditorApplication.getSharedPreferences();
		settings.findViewById(R.id.ln_setting_editor).performClick();
		SettingEditorActivity editor = Robolectric.buildActivity(SettingEditorActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView types = (ListView) editor.findViewById(R.id.st_editor_listview);
		assertEquals(0, types.getCheckedItemPosition());
		types.performItemClick(types.getChildAt(2), 2, 2);
		assertEquals(2, sp.getInt("export_type", -1));
		// its title bar: Back, then the screen's name; Back closes the screen
		TextView back = (TextView) editor.findViewById(R.id.bt_back);
		TextView title = (TextView) ((ViewGroup) back.getParent()).getChildAt(1);
		assertEquals(editor.getString(R.string.back) + " " + editor.getString(R.string.setting_editor),
				back.getText() + " " + title.getText());
		back.performClick();
		assertTrue(editor.isFinishing());

		settings.findViewById(R.id.ln_setting_path).performClick();
		SettingPathActivity path = Robolectric.buildActivity(SettingPathActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView cards = (ListView) path.findViewById(R.id.st_path_listview);
		// one card only: the second row is grey and cannot be chosen, the phone storage is checked
		assertFalse(VideoEditorApplication.twoSDcard);
		assertEquals(Color.GRAY, ((TextView) cards.getChildAt(1).findViewById(R.id.tx_st_item)).getCurrentTextColor());
		assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.img_st_item).getVisibility());
		cards.performItemClick(cards.getChildAt(1), 1, 1);
		assertEquals(-1, sp.getInt("output_path_type", -1));
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		assertEquals(0, sp.getInt("output_path_type", -1));
	}

	@Test
	public void updateCheckAgainstTheServer() throws Exception {
		LoopbackServer server = new LoopbackServer();
		String placeholder = ConfigServer.SERVER_URL;
		ConfigServer.SERVER_URL = server.url;
		try {
			final SettingActivity settings = openSettings();
			// the server's versioncode 2 is newer than the manifest's 1: the update dialog
			settings.findViewById(R.id.ln_setting_update).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(settings.getString(R.string.sure_update), shadowOf(update).getTitle().toString());
			assertTrue(shadowOf(update).getMessage().toString().contains("1.1"));
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Intent store = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(MainActivity.PKGNAME, store.getData().getQueryParameter("id"));

			// installed build already at the server's version: "latest version"
			shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(MainActivity.PKGNAME).versionCode = 2;
			settings.findViewById(R.id.ln_setting_update).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return settings.getString(R.string.lastest_version).equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			ConfigServer.SERVER_URL = placeholder;
			server.stop();
		}
	}
}
