/* Stands in for the device's MediaStore provider: the images, videos and audio files under external storage, their queries (of a table or one item) and image thumbnails. */
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ffmpeg.Ffmpeg;

public class MediaStoreProvider extends ContentProvider {
	private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "m4v", "mov", "avi", "mkv");
	private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER)");
		return true;
	}

	/**
	 * content://media/external/images/media, .../video/media or .../audio/media, or one item of one (.../media/5),
	 * answered from the files on the storage now.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = uri.getPathSegments().get(1);
		boolean audio = table.equals("audio");
		db.delete(table, null, null);
		for (File file : files(Environment.getExternalStorageDirectory(), audio ? AUDIO : table.equals("video") ? VIDEOS : IMAGES,
				new ArrayList<File>())) {
			ContentValues row = new ContentValues();
			row.put("_id", id(file));
			row.put("_data", file.getPath());
			if (!audio) {
				row.put("date_modified", file.lastModified() / 1000);
			} else {
				row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
				row.put("duration", Ffmpeg.durationMs(file.getPath()));
			}
			db.insert(table, null, row);
		}
		if (uri.getPathSegments().size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = " + ContentUris.parseId(uri));
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** The picture itself for its thumbnail (the reader scales it down). */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		long id = ContentUris.parseId(uri);
		for (File file : files(Environment.getExternalStorageDirectory(), IMAGES, new ArrayList<File>())) {
			if (id(file) == id) {
				return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
						AssetFileDescriptor.UNKNOWN_LENGTH);
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	private static long id(File file) {
		return file.getPath().hashCode() & 0x7fffffffL;
	}

	private static List<File> files(File dir, List<String> extensions, List<File> found) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				String name = child.getName().toLowerCase();
				if (child.isDirectory()) {
					files(child, extensions, found);
				} else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
					found.add(child);
				}
			}
		}
		return found;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
