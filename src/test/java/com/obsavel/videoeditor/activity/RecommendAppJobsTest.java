package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.HomeJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.adapter.NetableSimpleAdapter;
import com.obsavel.videoeditor.control.ImageLoader;
import com.obsavel.videoeditor.db.CachesDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

	/** Loads an image the ImageLoader way (0 download, 1 picture file, 2 video file): the cache path, or "failed". */
	private static String load(String url, int kind) throws Exception {
		final String[] result = new String[1];
		ImageLoader.DownloadCallback callback = new ImageLoader.DownloadCallback() {
			public void onSuccess(String localPath) {
				result[0] = localPath;
			}

			public void onFailed(int responseCode, String err) {
				result[0] = "failed";
			}
		};
		if (kind == 0) {
			ImageLoader.downLoad(url, callback);
		} else if (kind == 1) {
			ImageLoader.LoadSDImage(url, callback);
		} else {
			ImageLoader.LoadVideoImage(url, callback);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	@Test
	public void imageLoadsThatFailSaySoAndTheNextRequestRuns() throws Exception {
		HomeJobsTest.startHome(); // sets up the cache folder and database
		String icon = server.url + "/icon.png";
		// a file where the download folder goes: the save fails; once it is gone the icon is saved
		File folder = new File(CachesDB.rootPath + "downloadimages");
		assertTrue(folder.createNewFile());
		assertEquals("failed", load(icon, 0));
		assertTrue(folder.delete());
		assertEquals(79, new File(load(icon, 0)).length());
		// the cached file deleted: no cache hit any more
		assertTrue(new File(CachesDB.queryUrl(icon)).delete());
		assertNull(ImageLoader.getLocalPath(icon));
		assertNull(CachesDB.queryUrl(icon));
		// a file that is neither a picture nor a video
		File text = new File(CachesDB.rootPath, "note.txt");
		FileWriter writer = new FileWriter(text);
		writer.write("no picture");
		writer.close();
		assertEquals("failed", load(text.getPath(), 1));
		assertEquals("failed", load(text.getPath(), 2));
		// a picture whose sampled size is the thumbnail's own, 80 x 80
		Bitmap picture = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(CachesDB.rootPath, "square.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(new File(load(CachesDB.rootPath + "square.png", 1)).isFile());
	}

	private static Map<String, Object> row(String title, Object info) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("title", title);
		row.put("info", info);
		return row;
	}

	/** Filters the adapter's rows by the prefix; the rows it then shows. */
	private static int filter(NetableSimpleAdapter<Map<String, Object>> adapter, String prefix) throws Exception {
		final boolean[] done = { false };
		adapter.getFilter().filter(prefix, new Filter.FilterListener() {
			public void onFilterComplete(int count) {
				done[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return adapter.getCount();
	}

	@Test
	public void adapterRowsTakeEachListenerAndTheFilterFollowsTheData() throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row("Photo Maker", "Photos to a movie"));
		rows.add(row("Music Box", 3));
		rows.add(row("Movie Cutter", null));
		NetableSimpleAdapter<Map<String, Object>> adapter = new NetableSimpleAdapter<Map<String, Object>>(
				RuntimeEnvironment.getApplication(), rows, R.layout.recommend_listview_item,
				new String[] { "title", "info" }, new int[] { R.id.itemSize, R.id.item_info });
		// long-click and touch listeners without a click listener
		final int[] heard = { -1, -1 };
		adapter.setOnLongClickListener(new NetableSimpleAdapter.ItemOnLongClickListener() {
			public boolean onClick(View v, int position) {
				heard[0] = position;
				return true;
			}
		}, R.id.itemSize);
		adapter.setOnTouchListener(new NetableSimpleAdapter.ItemOnTouchListener() {
			public boolean onTouch(View v, MotionEvent event, int position) {
				heard[1] = position;
				return false;
			}
		}, R.id.item_info);
		View view = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
		view.findViewById(R.id.itemSize).performLongClick();
		view.findViewById(R.id.item_info).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertArrayEquals(new int[] { 0, 0 }, heard);

		// a row matching in both columns once; a number and a missing value are no trouble
		assertEquals(1, filter(adapter, "photo"));
		assertEquals(3, filter(adapter, "m"));
		// new and added rows are filtered, not the rows of the first filtering
		adapter.setList(new ArrayList<Map<String, Object>>(Collections.singletonList(row("Slideshow", "x"))));
		assertEquals(1, filter(adapter, "slide"));
		adapter.addItems(Collections.singletonList(row("Clip Joiner", "y")));
		assertEquals(1, filter(adapter, "clip"));
	}
}
