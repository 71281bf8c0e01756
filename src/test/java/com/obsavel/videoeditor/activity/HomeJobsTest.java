package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.google.android.gms.ads.AdView;
import com.obsavel.videoeditor.ads.BannerDoubleClickAd;
import com.obsavel.videoeditor.util.UnExceptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.security.Permission;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.device.HostDevice;

/** Job 1: the home screen as the start command shows it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeJobsTest {

	static MainActivity startHome() {
		HostDevice.install();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** Runs the main looper until done (background threads post to it), at most some 20 seconds. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 2000 && !done.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	@Test
	public void gridItemsStartTheirScreensWithTheirType() {
		MainActivity home = startHome();
		GridView grid = (GridView) home.findViewById(R.id.main_gridview);
		String[] names = home.getResources().getStringArray(R.array.main_menu_allone_new);
		Class<?>[] screens = { EditorChooseActivity.class, EditorChooseActivity.class,
				EditorChooseActivity.class, EditorChooseActivity.class, ExportActivity.class };
		// merge opens the chooser in input mode: its "mergevideo" type is overwritten (PLAN 5)
		String[] types = { "input", "trim", "input", "trimaudio", "video" };
		assertEquals(5, grid.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.itemSize);
			assertEquals(names[i], label.getText().toString());
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getStringExtra("type"));
		}
	}

	@Test
	public void aboutDialogAndBannerSlot() {
		MainActivity home = startHome();
		home.findViewById(R.id.btn_export).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.about_new), shadowOf(about).getTitle().toString());
		assertEquals(home.getString(R.string.about_infovideoeditor), shadowOf(about).getMessage().toString());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(about.isShowing());

		LinearLayout banner = (LinearLayout) home.findViewById(R.id.ly_banner);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(home.getResources().getDimensionPixelSize(R.dimen.banner_height), banner.getHeight());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		final MainActivity home = startHome();
		pressBack(home);
		assertEquals(home.getString(R.string.pressagain_exit), ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.isfinished;
			}
		});
		final int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			pressBack(home);
			fail("the second BACK must leave");
		} catch (SecurityException e) {
			assertEquals(0, exit[0]);
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	@Config(qualifiers = "fr")
	public void theExitDialogShowsOnTheRecreatedHome() {
		HostDevice.install();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		BannerDoubleClickAd.getInstance().setLoadSuccess(true); // the stand-in's ads never load
		try {
			pressBack(controller.get());
			Dialog first = ShadowDialog.getLatestDialog();
			assertSame(controller.get(), activityOf(first));
			controller.recreate(); // e.g. rotated
			assertFalse(first.isShowing());
			pressBack(controller.get());
			assertSame(controller.get(), activityOf(ShadowDialog.getLatestDialog()));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			BannerDoubleClickAd.getInstance().setLoadSuccess(false);
		}
	}

	private static Context activityOf(Dialog dialog) {
		return ((ContextWrapper) dialog.getContext()).getBaseContext();
	}

	@Test
	public void aWorkersCrashIsLoggedAndItsHandlerThreadEnds() throws Exception {
		UnExceptionManager.getInstance().uncaughtException(new Thread("worker"), new IllegalStateException("no clip"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getClass().getEnclosingClass() == UnExceptionManager.class) {
						return false;
					}
				}
				for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
					if (item.msg.contains("worker") && item.msg.contains("no clip")
							&& item.msg.contains(HomeJobsTest.class.getName())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void inChinaTheHomeClosesAtOnceAndDoesNotHang() {
		Locale locale = Locale.getDefault();
		PrintStream log = ShadowLog.stream;
		// a busy loop logs without end: its first line ends the run
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String line) {
				if (line.contains("wait...")) {
					throw new IllegalStateException("busy loop on the UI thread");
				}
				super.println(line);
			}
		};
		Locale.setDefault(Locale.CHINA);
		try {
			HostDevice.install();
			assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
		} finally {
			Locale.setDefault(locale);
			ShadowLog.stream = log;
		}
	}

	private static void pressBack(MainActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
