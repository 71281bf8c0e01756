/*
 * Copy of the VideoTools front end bound to the ffmpegv6 library, with the same public method
 * names and signatures, each wrapper forwarding to a native of the same name. JNI symbol names
 * include the class name, so these natives need VideoToolsv6 symbols, distinct from the ones
 * VideoTools needs, and callers can choose either class.
 */
package org.melvetor.danmaku.player;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.activity.VedioItem;
import com.obsavel.videoeditor.tool.EdLog;

public class VideoToolsv6 {

	static {
		// Runs when the class initializes; a missing library throws UnsatisfiedLinkError there,
		// and later uses of the class then fail with NoClassDefFoundError.
		System.loadLibrary("ffmpegv6");
	}

	public static int startVideoTrimReal(String in_file_path,String in_file_path2, String out_file_path,String out_file_path2, int start_time, int end_time,int trim_mode, int audio_only, int outExsdcard)
	{
		
		// Forwards the nine trim arguments in order with no checks, so null paths or reversed
		// times go straight to native code.
		return startVideoTrim(in_file_path,in_file_path2, out_file_path,out_file_path2, start_time, end_time,trim_mode, audio_only, outExsdcard);
	}

	public static void stopVideoTrimReal() 
	{
		stopVideoTrim();
	}

	public static int getTrimProgressReal()
	{
		return getTrimProgress();
	}
	
	public static int getFileIndex(){
		return getSplitFileIndex();
	}
	
	public static int getAudioFormatReal(String inputfile){
		return getAudioFormat(inputfile);
	}
	
	public static int getProTrialCountReal(){
		return getTrialCount();
	}
	
	public static int isMergeSupportedReal(){
		return isMergeSupported();
	}
	
	public static void convertBitmapApi(int[] pixels, Bitmap bitmap, int width, int height, int stride) {
		convertBitmap(pixels, bitmap, width, height, stride);
	}
	
	public static void setFXModeApi(int fxmode) {
		setFXMode(fxmode);
	}
	
	public static int[] getVideoRealWidthHeightApi(String path) {
		return getVideoRealWidthHeight(path);
	}

	/**
	 * Logs the same text as VideoTools, so the log line alone does not tell which library loaded;
	 * calling it forces the load above.
	 */
	public static void testLibraryLoaded() {
		EdLog.e("VIDEOEDITOR", "library load success!");
	}

	public static int getBitrateReal() {
		return getBitrate();
	}

	public static int getFramerateReal() {
		return getFramerate();
	}

	public static int getVideoWidthReal() {
		return getVideoWidth();
	}

	public static int getVideoHeightReal() {
		return getVideoHeight();
	}
	
	public static int getThumbnailExtReal(int width,int height,VedioItem vedioitem){
		// As in VideoTools, width and height fill the native's time and gettype slots; vedioitem
		// must be non-null because its fields are read here.
		return getVideoInfo(width, height, vedioitem.path, vedioitem.thumbnail);
	}
	
    public static native int[] getVideoRealWidthHeight(String inputFileName);
    public static native void stopVideoTrim();
    public static native int startVideoTrim(String in_file_path,String in_file_path2, String out_file_path,String out_file_path2, int start_time, int end_time,int trim_mode, int audio_only, int outExsdcard);
    public static native int getVideoHeight();
    public static native int getVideoWidth();
    public static native int getTrimProgress();
    public static native int getFramerate();
    public static native int getBitrate();
    public static native int getSplitFileIndex(); 
    public static native int isMergeSupported();
    public static native void setFXMode(int mode);
    public static native void convertBitmap(int[] pixels, Bitmap bitmap,int width, int height, int stride);
    public static native int getVideoInfo(int time,int gettype,String videopath,Bitmap bitmap);   
    public static native int getAudioFormat(String inputfile);
    public static native int getTrialCount();
}
