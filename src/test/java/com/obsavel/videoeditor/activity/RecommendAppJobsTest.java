package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.db.CachesDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.server.LoopbackServer;

/** Job 3: recommended apps, from the home screen outside CN and US. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecommendAppJobsTest {
	private Locale locale;
	private String placeholder;
	private LoopbackServer server;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		placeholder = ConfigServer.SERVER_URL;
		server = new LoopbackServer();
		ConfigServer.SERVER_URL = server.url;
	}

	@After
	public void tearDown() {
		server.stop();
		ConfigServer.SERVER_URL = placeholder;
		Locale.setDefault(locale);
	}

	private static RecommendAppActivity openRecommended() {
		MainActivity home = HomeJobsTest.startHome();
		View button = home.findViewById(R.id.btn_recommend);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RecommendAppActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RecommendAppActivity.class, intent).setup().get();
	}

	@Test
	public void listFromTheServerWithDownloadedIconsAndTapOpensTheLink() throws Exception {
		final RecommendAppActivity apps = openRecommended();
		final ListView list = (ListView) apps.findViewById(R.id.recommend_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});
		View row = list.getChildAt(0);
		assertEquals("Slideshow Maker", ((TextView) row.findViewById(R.id.itemSize)).getText().toString());
		assertEquals("Photos to a movie with music", ((TextView) row.findViewById(R.id.item_info)).getText().toString());

		// the icon is fetched from the served address, cached by CachesDB and shown from the cache file
		final String icon = server.url + "/icon.png";
		final ImageView image = (ImageView) row.findViewById(R.id.itemImage);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CachesDB.queryUrl(icon) != null && ReflectionHelpers.getField(image, "mUri") != null;
			}
		});
		File cached = new File(CachesDB.queryUrl(icon));
		assertEquals(79, cached.length());
		assertEquals(cached.getPath(), ((Uri) ReflectionHelpers.getField(image, "mUri")).getPath());

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("market://details?id=com.example.slideshow", open.getDataString());
	}

	@Test
	public void noServerToastsAndCloses() throws Exception {
		server.stop(); // nothing listens on its port any more
		final RecommendAppActivity apps = openRecommended();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return apps.isFinishing();
			}
		});
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取推荐列表失败"));
	}
}
