package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * 片段上的一段文字。时间相对于片段裁剪后的起点(毫秒)，坐标和尺寸为像素。
 */
public class TextEntity implements Serializable {
	public int TextId;
	public String title;
	// 字号
	public int size;
	// TextRender.colorTable 的下标
	public int color;
	public int start_time;
	public int end_time;
	// 文字中心点在屏幕上的坐标
	public int offset_x;
	public int offset_y;
	public int text_width;
	public int text_height;
	// 视频的旋转
	public int rotate;
	// 播放区域大小
	public int display_width;
	public int displaye_height;
	public int screen_width;
	public int screen_height;
	public int video_width;
	public int video_height;
	// 文字左上角在播放区域中的位置比例
	public float ratio_x;
	public float ratio_y;
	// 文字图片，导出时叠加到视频上
	public String png_path;
	// 导出时裁出的文字图片在视频中的左上角
	public int offset_topleft_x;
	public int offset_topleft_y;
}
