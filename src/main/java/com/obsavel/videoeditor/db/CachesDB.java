/*
 * Keeps a SQLite table that maps picture cache keys to their URLs, plus an external-storage
 * directory path for cached images. A single static database handle is opened on demand and closed
 * again when the operation finishes. This holds for insert, queryUrl and delete. The helper is
 * created from the application context if init was not called first, and the table is built on the
 * first open. insert and delete lock both the class monitor and LOCK_CACHEDB; queryUrl locks only
 * the class monitor.
 */
package com.obsavel.videoeditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;

public class CachesDB {

	private final static String CACHE_DB_FILE_NAME = "xvideocache";

	private static CachesDBHelper cachesDBHelper;

	private static SQLiteDatabase db;

	/**
	 * Zero-length array used only as a monitor, shared by insert, delete and closeDB.
	 */
	public static final byte[] LOCK_CACHEDB = new byte[0];

	/**
	 * Stays empty when external storage is not mounted. Otherwise it ends with a slash, so file
	 * names can be appended directly.
	 */
	public static String rootPath = "";

	public static void initPath(Context ctx) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File appRoot = new File(sdCardDir, "xvideo");
			File imgCacheDir = new File(appRoot, "imgcache");
			if (!imgCacheDir.exists()) {
				imgCacheDir.mkdirs();
			}
			rootPath = imgCacheDir.getAbsolutePath() + "/";
		}
	}

	private static final String TABLE_NAME = "pictureurl";
	private static final String TABLE_FIELD_ID = "picture_id";
	private static final String TABLE_URL = "picture_url";

	public static void createTable(SQLiteDatabase db) {
		StringBuffer b = new StringBuffer();
		b.append("CREATE TABLE ");
		b.append(TABLE_NAME);
		b.append(" ( ");
		// Both columns are UNIQUE, so a URL can belong to only one key at a time.
		b.append(TABLE_FIELD_ID + " TEXT PRIMARY KEY UNIQUE NOT NULL, ");
		b.append(TABLE_URL + " TEXT UNIQUE NOT NULL ");
		b.append("); ");
		db.execSQL(b.toString());
	}

	/**
	 * Returns the new row id, or -1 for null or empty input or for any database error, which is
	 * swallowed.
	 */
	public synchronized static long insert(String pictureCacheKey,
			String pictureUrl) {
		if (pictureCacheKey == null || pictureUrl == null
				|| pictureCacheKey.equals("") || pictureUrl.equals("")) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(TABLE_FIELD_ID, pictureCacheKey);
		values.put(TABLE_URL, pictureUrl);
		long id = -1;
		try {
			synchronized (LOCK_CACHEDB) {
				openDatabase();
				// Replace deletes any row that conflicts on either unique column and then inserts.
				// Reinserting a key updates its URL, and reusing a URL under a new key drops the
				// old key's row.
				id = db.replaceOrThrow(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
		}
		// closeDatabase does nothing when db is null, so it can run even if opening failed.
		closeDatabase();
		return id;
	}

	/**
	 * 查询 Key 对应的 Url
	 * 
	 * @param pictureCacheKey
	 * @return String
	 */
	public synchronized static String queryUrl(String pictureCacheKey) {
		String queryUrl = null;
		if (pictureCacheKey == null || pictureCacheKey.equals("")) {
			return queryUrl;
		}
		Cursor cursor = null;
		try {
			openDatabase();
			cursor = db.query(TABLE_NAME, new String[] { TABLE_URL },
					TABLE_FIELD_ID + " =? ",
					new String[] { pictureCacheKey }, null, null, null);
			if (cursor.isClosed()) {
				return queryUrl;
			}
			// Only the first row is read; the primary key allows at most one match.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				queryUrl = cursor.getString(cursor.getColumnIndex(TABLE_URL));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Runs in finally, so the handle is also closed on the early return for a closed
			// cursor and after exceptions.
			closeDatabase();
		}
		return queryUrl;
	}

	public synchronized static void delete(String pictureCacheKey) {
		// A null or empty key is ignored. Errors from execSQL are not caught and reach the caller.
		if (pictureCacheKey == null || "".equals(pictureCacheKey)) {
			return;
		}
		synchronized (LOCK_CACHEDB) {
			openDatabase();
			String sql = "delete from " + TABLE_NAME + " where "
					+ TABLE_FIELD_ID + " = ?";
			db.execSQL(sql, new Object[] { pictureCacheKey });
			closeDatabase();
		}
	}

	/**
	 * Reuses an open handle if there is one. Otherwise it gets a writable database from the
	 * helper, creating the helper from the application-wide context when init has not run. The
	 * first open of a new file triggers onCreate.
	 */
	public static void openDatabase() {
		if (db == null) {
			if (cachesDBHelper == null) {
				cachesDBHelper = new CachesDBHelper(
						VideoEditorApplication.context, CACHE_DB_FILE_NAME);
				db = cachesDBHelper.getWritableDatabase();
			} else {
				db = cachesDBHelper.getWritableDatabase();
			}
		}
	}

	public static void closeDatabase() {
		if (db != null) {
			db.close();
			// Resetting to null makes the next openDatabase fetch a new handle rather than reuse a
			// closed one.
			db = null;
		}
	}

	/**
	 * Same lazy opening as openDatabase, but returns the shared handle, which stays open until
	 * closeDatabase runs.
	 */
	public synchronized static SQLiteDatabase getWriteableDatabase() {

		if (db == null) {
			if (cachesDBHelper == null) {
				cachesDBHelper = new CachesDBHelper(
						VideoEditorApplication.context, CACHE_DB_FILE_NAME);
				db = cachesDBHelper.getWritableDatabase();
			} else {
				db = cachesDBHelper.getWritableDatabase();
			}
		}
		return db;
	}

	/**
	 * Closes the database the helper opened; the static helper reference is kept, so later calls
	 * reuse it.
	 */
	public static void closeDB() {
		synchronized (LOCK_CACHEDB) {
			if (cachesDBHelper != null) {
				try {
					cachesDBHelper.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Creating the helper does not open the file; that happens on the first openDatabase call.
	 */
	public static void init(Context context) {
		if (cachesDBHelper == null) {
			cachesDBHelper = new CachesDBHelper(context, CACHE_DB_FILE_NAME);
		}
	}

	private static class CachesDBHelper extends SQLiteOpenHelper {

		/**
		 * Schema version passed to SQLiteOpenHelper. onCreate builds the table for new files,
		 * while onUpgrade leaves existing tables unchanged.
		 */
		private static final int version = 3;

		public CachesDBHelper(Context context, String name) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
