package org.xvideo.videoeditor.database;

public class VideoEditData {
	public static final int VIDEO_TYPE = 0;
	public static final int IMAGE_TYPE = 1;

	public static final int MAX_CLIP_NUMBER = 20;

	// 按输出质量的视频尺寸 {短边, 长边}
	public static int[][] outputSizeByQuality = { { 360, 480 }, { 480, 640 } };
}
