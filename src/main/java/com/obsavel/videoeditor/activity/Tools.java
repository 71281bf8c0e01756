package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;

import com.example.videoeditordemo.FfmpegApi;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.util.Globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoTools;
import org.melvetor.danmaku.player.VideoToolsv6;
import org.xvideo.videoeditor.database.SerializeEditData;

public class Tools {

	/** App flavours: which home menu, about text and chooser features are shown. */
	public static final int KLIPS_TYPE = 1;
	public static final int PHOTOSTORY_TYPE = 2;
	public static final int ALLINONE_TYPE = 3;
	public static final int APP_SWTICH = ALLINONE_TYPE;

	/** Google's published test ad units: the ads never show a real campaign. */
	public static final String BANNER_ADMOB_ID = "ca-app-pub-3940256099942544/6300978111";
	public static final String INTERSTITIAL_ADMOB_ID = "ca-app-pub-3940256099942544/1033173712";
	public static final String EXIT_ADMOB_ID = "/6499/example/banner";

	/** false while the file browser is below its top folder (BACK goes up instead of out) */
	public static boolean allowExit = true;
	/** 1: the file browser checks the WebView cache database (used by the ads) when it opens */
	public static int firstUse = 1;
	/** set by an export that succeeded: My works then asks for a rating */
	public static boolean shouldRateAfterExportSuccessful = false;

	private static int armArchitecture = -1;

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The second (removable) storage, or null when the device has none. */
	public static String getExtStoragesPath() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null) {
			return null;
		}
		for (String path : secondary.split(":")) {
			File dir = new File(path);
			if (dir.isDirectory() && dir.canWrite()) {
				return path;
			}
		}
		return null;
	}

	/** Free space of the external storage in KB. */
	public static long getAvailaleSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
	}

	public static String formatSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	/** "/a/b/clip.mp4" -> "clip.mp4" */
	public static String getNameFromPath(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** "/a/b/clip.MP4" -> "mp4"; null when the name has no extension */
	public static String getExtNameFromPath(String path) {
		if (path == null) {
			return null;
		}
		String name = getNameFromPath(path);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return null;
		}
		return name.substring(dot + 1).toLowerCase();
	}

	/** "clip.mp4" -> "clip" */
	public static String getFileNameNoEx(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return name;
		}
		return name.substring(0, dot);
	}

	/** 0 video, 1 audio, 2 picture, -1 anything else (by the file's extension) */
	public static int getFileTypeFromName(String name) {
		String ext = getExtNameFromPath(name);
		if (ext == null) {
			return -1;
		}
		if (Arrays.asList("mp4", "3gp", "m4v", "mov", "avi", "mkv", "flv", "rmvb", "wmv", "mpg", "mpeg").contains(ext)) {
			return 0;
		}
		if (Arrays.asList("mp3", "aac", "m4a", "3ga", "amr", "wav", "wma", "ogg", "flac").contains(ext)) {
			return 1;
		}
		if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext)) {
			return 2;
		}
		return -1;
	}

	/** Formats the export can mix as background music (by extension, e.g. "mp3"). */
	public static boolean isSupportMusicFormat(String extName) {
		return "mp3".equals(extName) || "aac".equals(extName) || "3ga".equals(extName)
				|| "m4a".equals(extName) || "3gp".equals(extName);
	}

	public static boolean isSupportMusicFormatForPath(String path) {
		return isSupportMusicFormat(getExtNameFromPath(path));
	}

	/**
	 * ARM architecture version of the CPU from /proc/cpuinfo ("ARMv6-compatible processor"
	 * -> 6, else the "CPU architecture" line), 0 when it is not an ARM CPU.
	 */
	public static int getArmArchitectureReal() {
		int arch = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int v = line.indexOf("ARMv");
					if (v >= 0 && v + 4 < line.length() && Character.isDigit(line.charAt(v + 4))) {
						arch = line.charAt(v + 4) - '0';
						break;
					}
					if (line.startsWith("CPU architecture") && arch == 0) {
						String value = line.substring(line.indexOf(':') + 1).trim();
						int end = 0;
						while (end < value.length() && Character.isDigit(value.charAt(end))) {
							end++;
						}
						if (end > 0) {
							arch = Integer.parseInt(value.substring(0, end));
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			EdLog.e("Tools", "cpuinfo: " + e);
		}
		return arch;
	}

	/** getArmArchitectureReal() read once: 6 selects the ARMv6 build of the native library. */
	public static int getArmArchitecture() {
		if (armArchitecture == -1) {
			armArchitecture = getArmArchitectureReal();
		}
		return armArchitecture;
	}

	/** Rotation index (0..3, quarter turns clockwise) that makes a picture with this EXIF orientation upright. */
	public static int exifToDegreesNew(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 1;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 2;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 3;
		}
		return 0;
	}

	/**
	 * Starts the export of a trim job (ShareActivity runs it through the engine): the part
	 * startTime..endTime (ms) of the single input video goes to outputPath; an ".mp3" output
	 * keeps the audio only. trimMode (0 fast, 3 exact) goes in trimFastOrNot (1 when fast);
	 * outputPath2 (a second output) is not carried.
	 */
	public static void readyForVideoExport(Activity activity, int trimMode, ArrayList<String> inputList,
			String outputPath, String outputPath2, int startTime, int endTime) {
		SerializeEditData editData = new SerializeEditData();
		editData.editType = 0;
		editData.inputFileTotalNum = inputList.size();
		editData.inputFilePath = new ArrayList<String>(inputList);
		editData.trimTotalNum = 1;
		editData.trimOnlyAudioOrNot = "mp3".equals(getExtNameFromPath(outputPath)) ? 1 : 0;
		editData.trimFastOrNot = trimMode == 0 ? 1 : 0;
		editData.trimStartTime = new int[5];
		editData.trimStartTime[0] = startTime;
		editData.trimDuration = new int[5];
		editData.trimDuration[0] = endTime - startTime;
		editData.trimFilePath = new ArrayList<String>();
		editData.trimFilePath.add(outputPath);

		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("path", outputPath);
		intent.putExtra("exporttype", "1");
		intent.putExtra("date", editData);
		activity.startActivity(intent);
	}

	/** Writes the bitmap as PNG or (any other extension) JPEG; false when it can't be written. */
	public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String path) {
		Bitmap.CompressFormat format = "png".equals(getExtNameFromPath(path))
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(format, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			EdLog.e("Tools", "saveBitmapToFile " + path + ": " + e);
			return false;
		}
	}

	/** Offers the file to the apps that share videos (type 0) or audio (type 1). */
	public static void shareMedia(String path, Activity activity, int type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type == 0 ? "video/*" : "audio/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Fills in the thumbnail and video info of the videos of the list in the background,
	 * from the DbHelper cache or else from the native library (then cached), and asks the
	 * list to redraw (message 0) after each one. Stops when Globals.stopGetImage is set.
	 */
	public static void getThumbnailReal(final Context context, ArrayList<VedioItem> list,
			final Handler handler, final DbHelper dbHelper) {
		final ArrayList<VedioItem> items = new ArrayList<VedioItem>(list);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (VedioItem item : items) {
					if (Globals.stopGetImage) {
						return;
					}
					if (getFileTypeFromName(item.path) != 0) {
						continue;
					}
					VedioItem cached = dbHelper.getVideoInfoByName(item.path.hashCode());
					if (cached != null && new File(cached.thumbnailPath).exists()) {
						item.thumbnail = BitmapFactory.decodeFile(cached.thumbnailPath);
						item.thumbnailPath = cached.thumbnailPath;
						item.time = cached.time;
						item.scale = cached.scale;
						item.frameRate = cached.frameRate;
						item.codeRate = cached.codeRate;
					} else {
						Bitmap preview = Bitmap.createBitmap(83, 57, Bitmap.Config.RGB_565);
						item.thumbnail = preview;
						int time;
						if (6 == getArmArchitecture()) {
							time = VideoToolsv6.getThumbnailExtReal(83, 57, item);
							item.codeRate = VideoToolsv6.getBitrateReal() / 1000 + "kbps";
							item.frameRate = VideoToolsv6.getFramerateReal() + "fps";
							item.scale = VideoToolsv6.getVideoWidthReal() + " X " + VideoToolsv6.getVideoHeightReal();
						} else {
							time = VideoTools.getThumbnailExtReal(83, 57, item);
							item.codeRate = VideoTools.getBitrateReal() / 1000 + "kbps";
							item.frameRate = VideoTools.getFramerateReal() + "fps";
							item.scale = VideoTools.getVideoWidthReal() + " X " + VideoTools.getVideoHeightReal();
						}
						if (time <= 0) {
							item.thumbnail = null;
							continue;
						}
						item.time = SystemUtility.getTimeString(time);
						item.thumbnailPath = VideoEditorApplication.getImageCacheDir() + item.path.hashCode() + ".jpg";
						if (saveBitmapToFile(context, preview, item.thumbnailPath)) {
							dbHelper.insertVideoInfo2DB(item);
						}
					}
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/** Bitrate (bit/s) of the video last read by FfmpegApi.getVideoInfo / getThumbnailExt. */
	public static int getBitrateExt() {
		return FfmpegApi.getBitrate();
	}

	public static int getFramerateExt() {
		return FfmpegApi.getFramerate();
	}

	public static int getVideoWidthExt() {
		return FfmpegApi.getVideoWidth();
	}

	public static int getVideoHeightExt() {
		return FfmpegApi.getVideoHeight();
	}

	/**
	 * The WebView cache database (used by the ad views) can be left corrupt on some devices;
	 * true when it can't be opened.
	 */
	public static boolean webViewIsProbablyCorrupt(Context context) {
		try {
			SQLiteDatabase cacheDb = context.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
			if (cacheDb != null) {
				cacheDb.close();
				return false;
			}
		} catch (Throwable t) {
			EdLog.e("Tools", "webviewCache.db: " + t);
		}
		return true;
	}
}
