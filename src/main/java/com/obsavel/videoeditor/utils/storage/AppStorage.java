package com.obsavel.videoeditor.utils.storage;

import android.content.Context;

public class AppStorage {

	private static Context context;

	public static void init(Context context) {
		AppStorage.context = context.getApplicationContext();
	}
}
