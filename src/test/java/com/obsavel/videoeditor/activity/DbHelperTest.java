package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbHelperTest {

	@Test
	public void videoInfoIsCachedUnderThePathHash() {
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		VedioItem item = new VedioItem();
		item.path = "/sdcard/DCIM/a.mp4";
		item.size = 1234;
		item.thumbnailPath = "/cache/a.jpg";
		item.scale = "320x240";
		item.time = "00:00:02";
		db.insertVideoInfo2DB(item);

		VedioItem found = db.getVideoInfoByName(item.path.hashCode());
		assertEquals(1234, found.size);
		assertEquals("/cache/a.jpg", found.thumbnailPath);
		assertEquals("320x240", found.scale);
		assertEquals("00:00:02", found.time);
		assertNull(db.getVideoInfoByName("/other.mp4".hashCode()));
	}

	@Test
	public void theDatabaseOfAnOlderVersionIsUpgradedToWorkingTables() {
		new DbHelper(RuntimeEnvironment.getApplication(), DbHelper.DBNAME, null, 1).getWritableDatabase().close();
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		VedioItem item = new VedioItem();
		item.path = "/sdcard/DCIM/b.mp4";
		item.size = 99;
		db.insertVideoInfo2DB(item);
		assertEquals(99, db.getVideoInfoByName(item.path.hashCode()).size);
	}
}
