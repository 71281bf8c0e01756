package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import ljh.opengl.command.GLFont;

/**
 * 项目中的一个片段(视频或图片)。时间单位为毫秒，尺寸单位为像素。
 */
public class MediaClip implements Serializable {
	// 在片段列表中的序号，从0开始
	public int index;
	public String path;
	// VideoEditData.VIDEO_TYPE 或 IMAGE_TYPE
	public int mediaType;
	// 视频的总时长，图片的显示时长
	public int duration;
	// 裁剪区间，endTime 为0时不裁剪结尾
	public int startTime;
	public int endTime;
	// 导出时生成的文件
	public String outputFilePath;
	public String tempOutPath;
	// 1为原声与背景音乐混合，0为只用背景音乐
	public int isAudioMixing = 1;
	public boolean rotate_changed;
	// 文字时间条上所选区域的位置
	public float local_min;
	public float local_max;
	// 旋转
	public int video_rotate;
	// 显示的宽高(已按旋转交换)
	public int video_w;
	public int video_h;
	private int video_w_real;
	private int video_h_real;
	private int outputDuration;
	private int muteMode;
	private int filterMode;
	private String workingDir;
	private int lastTextId;
	private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();

	MediaClip(String path, int mediaType, String workingDir) {
		this.path = path;
		this.mediaType = mediaType;
		this.workingDir = workingDir;
	}

	public int getTrimStartTime() {
		return startTime;
	}

	public int getTrimEndTime() {
		return endTime;
	}

	public void updateTrimDuration(int start, int end) {
		startTime = start;
		endTime = end;
	}

	/**
	 * 片段在时间线上的长度：裁剪后的长度
	 */
	public int getAvailableDuration() {
		int end = endTime > 0 ? endTime : duration;
		return Math.max(end - startTime, 0);
	}

	public void setOutputDuration(int outputDuration) {
		this.outputDuration = outputDuration;
	}

	public int getMuteMode() {
		return muteMode;
	}

	// 静音的片段不保留原声
	public void setMuteMode(int muteMode) {
		this.muteMode = muteMode;
		isAudioMixing = muteMode == 1 ? 0 : 1;
	}

	public int getFilterMode() {
		return filterMode;
	}

	public void setFilterMode(int filterMode) {
		this.filterMode = filterMode;
	}

	public int getVideoRotation() {
		return video_rotate;
	}

	public void setVideoRotation(int rotation) {
		video_rotate = rotation;
	}

	public void setVideoWHForLogo(int width, int height) {
		video_w = width;
		video_h = height;
	}

	public int getWidth() {
		return video_w;
	}

	public int getHeight() {
		return video_h;
	}

	// 视频文件中的宽高(未旋转)
	public void setVideoRealWH(int width, int height) {
		video_w_real = width;
		video_h_real = height;
	}

	public int getWidthReal() {
		return video_w_real;
	}

	public int getHeightReal() {
		return video_h_real;
	}

	/**
	 * 文字按开始时间排序，时间不能重叠
	 */
	public ArrayList<TextEntity> getTextList() {
		return textList;
	}

	/**
	 * 加一段文字，时间与已有文字重叠时不能加，返回 null
	 */
	public TextEntity AddText(String title, int size, int color, int offsetX,
			int offsetY, int rotate, int displayWidth, int displayHeight,
			int screenWidth, int screenHeight, int videoWidth, int videoHeight,
			int startTime, int endTime) {
		if (endTime <= startTime) {
			return null;
		}
		for (TextEntity item : textList) {
			if (startTime < item.end_time && endTime > item.start_time) {
				return null;
			}
		}
		TextEntity text = new TextEntity();
		text.TextId = ++lastTextId;
		text.title = title;
		text.size = size;
		text.color = color;
		text.offset_x = offsetX;
		text.offset_y = offsetY;
		text.rotate = rotate;
		text.display_width = displayWidth;
		text.displaye_height = displayHeight;
		text.screen_width = screenWidth;
		text.screen_height = screenHeight;
		text.video_width = videoWidth;
		text.video_height = videoHeight;
		text.start_time = startTime;
		text.end_time = endTime;
		int[] textWH = GLFont.getTextWidthHeight(title, size);
		text.text_width = textWH[0];
		text.text_height = textWH[1];
		String date = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		text.png_path = workingDir + "text_" + date + "_" + text.TextId + ".png";
		textList.add(text);
		sortTexts();
		return text;
	}

	/**
	 * 在 time 时显示的文字，没有时为 null
	 */
	public TextEntity findText(int time) {
		for (TextEntity item : textList) {
			if (time >= item.start_time && time <= item.end_time) {
				return item;
			}
		}
		return null;
	}

	public void updateText(TextEntity text) {
		for (int i = 0; i < textList.size(); i++) {
			if (textList.get(i).TextId == text.TextId) {
				textList.set(i, text);
				break;
			}
		}
		sortTexts();
	}

	/**
	 * 片段中没有文字的时间段，每段为 "start" 和 "end"
	 */
	public ArrayList<HashMap<String, String>> getBlankRegion() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		int start = 0;
		for (TextEntity item : textList) {
			if (item.start_time > start) {
				list.add(region(start, item.start_time));
			}
			start = Math.max(start, item.end_time);
		}
		if (getAvailableDuration() > start) {
			list.add(region(start, getAvailableDuration()));
		}
		return list;
	}

	private static HashMap<String, String> region(int start, int end) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("start", String.valueOf(start));
		map.put("end", String.valueOf(end));
		return map;
	}

	private void sortTexts() {
		Collections.sort(textList, new Comparator<TextEntity>() {
			@Override
			public int compare(TextEntity a, TextEntity b) {
				return a.start_time - b.start_time;
			}
		});
	}
}
