package org.melvetor.danmaku.helper;

import java.io.File;

public class SystemUtility {

	/** ms -> "HH:MM:SS" */
	public static String getTimeString(int ms) {
		int seconds = ms / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600,
				(seconds % 3600) / 60, seconds % 60);
	}

	/** ms -> "mm:ss" */
	public static String getTimeMinSecFormt(int ms) {
		int seconds = ms / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** size of the file in bytes, 0 when it does not exist */
	public static long getFileSize(String path) {
		return new File(path).length();
	}
}
