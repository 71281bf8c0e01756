package com.obsavel.videoeditor.tool;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ImageCommon {

	/**
	 * Groups the images of a MediaStore images cursor into albums, one per folder:
	 * folder path -> its images in cursor order, each "id&path" (flag 1) or just the path.
	 */
	public static HashMap<String, LinkedList<String>> getAlbumsInfo(int flag, Cursor cursor) {
		HashMap<String, LinkedList<String>> albums = new HashMap<String, LinkedList<String>>();
		int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		while (cursor.moveToNext()) {
			String path = cursor.getString(dataIndex);
			String albumName = new File(path).getParent();
			LinkedList<String> album = albums.get(albumName);
			if (album == null) {
				album = new LinkedList<String>();
				albums.put(albumName, album);
			}
			if (flag == 1) {
				album.add(cursor.getLong(idIndex) + "&" + path);
			} else {
				album.add(path);
			}
		}
		return albums;
	}
}
