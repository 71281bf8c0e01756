/*
 * Wraps native video routines from a shared library. The two thumbnail helpers both pass an item's
 * path and thumbnail bitmap, with a requested size, to getVideoInfo and return its int result. The
 * remaining getters take no path argument.
 */
package com.example.videoeditordemo;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.activity.VedioItem;

public class FfmpegApi {
    static {
        // Loads the library when the class is initialised; if loading fails, the class cannot be
        // initialised and none of its methods can be called.
        System.loadLibrary("ffmpegv6");
    }
    
    public static int getThumbnailExt(int needWidth, int needHeight, VedioItem item) {
        return getVideoInfo(needWidth, needHeight, item.path, item.thumbnail);
    }
    
    /**
     * Behaves exactly like getThumbnailExt. The item must be non-null because its fields are read
     * directly.
     */
    public static int getThumbnailExtBmp(int needWidth, int needHeight, VedioItem item) {
        return getVideoInfo(needWidth, needHeight, item.path, item.thumbnail);
    }

    public native static int getVideoInfo(int needWidth, int needHeight, String path, Bitmap bit);

    public native static int getVideoWidth();

    public native static int getVideoHeight();

    public native static int[] getVideoRealWidthHeight(String path);

    public native static int getBitrate();

    public native static int getFramerate();

}
