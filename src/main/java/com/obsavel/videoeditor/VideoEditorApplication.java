/*
 * Application subclass that sets up static shared state at startup. It stores itself as the global
 * context, creates export, workspace and image-cache folders under external storage, and records
 * the screen size. Static getters then hand out the folder paths. When a second storage path is
 * found, a folder is also created there, and getOutputDir can pick it based on a saved preference.
 */
package com.obsavel.videoeditor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.utils.storage.AppStorage;

import java.io.File;

public class VideoEditorApplication extends Application {

	public static Context context;// 全局的context
	public static VideoEditorApplication application;

	/**
	 * Returns the instance stored in onCreate; if called earlier, it creates a bare instance that
	 * has no context attached.
	 */
	public static VideoEditorApplication getInstance() {
		if (application == null) {
			application = new VideoEditorApplication();
		}
		return application;
	}

	public static boolean isInterstitialAd() {
		return true;

	}

	public static boolean isBannerAd() {
		return true;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		application = this;
		EdLog.e("cxs", "Application start");
		// init must run before any directory getter is used, because the paths stay null until it
		// assigns them.
		init();
		AppStorage.init(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		EdLog.e("cxs", "width" + dm.widthPixels);
		EdLog.e("cxs", "height" + dm.heightPixels);

	}

	private static String mImageCacheDir;

	private static String mWorkingDir;

	// 默认SD卡存储路径,导出路径中
	private static String mExportDir;
	// 默认第二SD卡（TF卡）
	private static String mSecondCardDir;
	public static  int WIDTH=0;
	public static  int HEIGHT=0;
	public void init() {
		// 建立默认SD卡文件夹
		String sdpath = "";
		// When storage is not mounted, sdpath stays empty, so the folders below are built from
		// "/1MovieEditor" at the filesystem root.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
			EdLog.e("cxs", "SD1路径=" + sdpath);
		}

		String phonesdpath = Tools.getExtStoragesPath();
		if (phonesdpath != null) {
			File secondCardDir = new File(phonesdpath + "/1MovieEditor");
			if (!secondCardDir.exists()) {
				secondCardDir.mkdirs();
			}
			EdLog.e("cxs", "SD2路径=" + phonesdpath);
			// 双卡判断
			mSecondCardDir = secondCardDir.getAbsolutePath() + "/";
			// twoSDcard is only ever set to true here, and only when a second storage path was
			// returned.
			twoSDcard = true;

		}

		// 导出文件路径
		File exportDir = new File(sdpath + "/1MovieEditor");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		mExportDir = exportDir.getAbsolutePath() + "/";

		File workingDir = new File(sdpath + "/1MovieEditor" + "workspace/");
		if (!workingDir.exists()) {
			workingDir.mkdirs();
		}
		mWorkingDir = workingDir.getAbsolutePath() + "/";

		File imageCacheDir = new File(sdpath + "/1MovieEditor" + "imagecache/");
		if (!imageCacheDir.exists()) {
			imageCacheDir.mkdirs();
		}
		mImageCacheDir = imageCacheDir.getAbsolutePath() + "/";
	}

	public static boolean twoSDcard = false;

	// 导出文件文件夹
	public static String getOutputDir() {
		// Uses the second card when one is present and output_path_type is 1, which is also the
		// default. A two-card device therefore writes there unless the preference holds some other
		// value.
		return twoSDcard && getSharedPreferences().getInt("output_path_type", 1) == 1 ? mSecondCardDir : mExportDir;
	}

	public static String getWorkingDir() {
		return mWorkingDir;
	}

	public static String getImageCacheDir() {
		return mImageCacheDir;
	}

	/**
	 * These three return the same folder as getOutputDir with a slash appended.
	 */
	public static String getVideoPath() {
		return getOutputDir() + "/";
	}

	public static String getImagePath() {
		return getOutputDir() + "/";
	}

	public static String getAudioPath() {
		return getOutputDir() + "/";
	}

	/**
	 * Reads through the static application field, so it needs onCreate to have run first.
	 */
	public static SharedPreferences getSharedPreferences() {
		return PreferenceManager
				.getDefaultSharedPreferences(VideoEditorApplication.application);
	}

}
