package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 编辑中的项目：片段列表、背景音乐和导出设置。时间单位为毫秒，尺寸单位为像素。
 */
public class MediaDatabase implements Serializable {
	// 导出文件夹
	public String outputFilePath;
	private String workingDir;
	private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
	private int currentClipIndex = 0;
	// 需要重新计算当前片段在时间线上的起点
	public boolean isExecution;
	// 背景音乐和原声的音量
	public float f_music = 1.0f;
	public float f_video = 1.0f;
	private SoundEntity backgroundMusic;
	private int backgroundMusicTrim;
	private int backgroundMusicZeroFill = 1;
	private int displayWidth;
	private int displayHeight;
	// VideoEditData.outputSizeByQuality 的下标
	private int outputQuality = 1;
	private int outputWidth;
	private int outputHeight;
	private String resultFilePath;

	public MediaDatabase(String outputDir, String workingDir) {
		outputFilePath = outputDir;
		this.workingDir = workingDir;
	}

	public ArrayList<MediaClip> getClipArray() {
		return clipArray;
	}

	/**
	 * 按扩展名加入一个图片或视频片段
	 */
	public void addClip(String path) {
		if (path == null) {
			return;
		}
		String ext = "";
		int dot = path.lastIndexOf('.');
		if (dot >= 0) {
			ext = path.substring(dot + 1).toLowerCase();
		}
		MediaClip clip;
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
				|| ext.equals("bmp") || ext.equals("gif") || ext.equals("webp")) {
			clip = new MediaClip(path, VideoEditData.IMAGE_TYPE, workingDir);
			// 图片默认显示2秒
			clip.duration = 2000;
		} else {
			// 视频时长在播放时得到
			clip = new MediaClip(path, VideoEditData.VIDEO_TYPE, workingDir);
		}
		clip.index = clipArray.size();
		clipArray.add(clip);
	}

	/**
	 * 当前片段，超过最后一个时为 null
	 */
	public MediaClip getClip() {
		if (currentClipIndex >= 0 && currentClipIndex < clipArray.size()) {
			return clipArray.get(currentClipIndex);
		}
		return null;
	}

	public void setCurrentClip(int index) {
		currentClipIndex = index;
	}

	public int getCurrentClipIndex() {
		return currentClipIndex;
	}

	public void setToNextClip() {
		currentClipIndex++;
	}

	public int getTotalDuration() {
		return getPreviousClipsDuration(clipArray.size());
	}

	/**
	 * 第 index 个片段在时间线上的起点
	 */
	public int getPreviousClipsDuration(int index) {
		int total = 0;
		for (int i = 0; i < index && i < clipArray.size(); i++) {
			total += clipArray.get(i).getAvailableDuration();
		}
		return total;
	}

	public int getDuration(int index) {
		return getPreviousClipsDuration(index);
	}

	public void addBGM(String path, int startTime, int endTime, int duration,
			boolean isLoop) {
		SoundEntity music = new SoundEntity();
		music.path = path;
		music.start_time = startTime;
		music.end_time = endTime;
		music.duration = duration;
		music.isLoop = isLoop;
		backgroundMusic = music;
	}

	public SoundEntity getBGM() {
		return backgroundMusic;
	}

	public void updateBGM(SoundEntity music) {
		backgroundMusic = music;
	}

	public void deleteBGM(SoundEntity music) {
		if (backgroundMusic == music) {
			backgroundMusic = null;
		}
	}

	public void setBackgroundMusicParam(int trimOrNot, int zeroFill) {
		backgroundMusicTrim = trimOrNot;
		backgroundMusicZeroFill = zeroFill;
	}

	public int getBackgroundMusicTrimorNot() {
		return backgroundMusicTrim;
	}

	public int getBackgroundMusicZeroFill() {
		return backgroundMusicZeroFill;
	}

	// 整首使用时不裁剪，否则只用 start_time 到 end_time 一段
	public void updateTrimMusicInfo() {
		if (backgroundMusic != null) {
			if (backgroundMusic.start_time == 0
					&& backgroundMusic.end_time == backgroundMusic.duration) {
				backgroundMusicTrim = 0;
			} else {
				backgroundMusicTrim = 1;
			}
		}
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setOutputQuality(int quality) {
		outputQuality = quality;
	}

	public int getOutputQuality() {
		return outputQuality;
	}

	public void setOutputWidthHeight(int width, int height) {
		outputWidth = width;
		outputHeight = height;
	}

	/**
	 * -1 没有可导出的片段，0 只裁剪了一个视频而没有其他编辑，1 其他
	 */
	public int getConvertType() {
		if (clipArray.size() == 0) {
			return -1;
		}
		if (clipArray.size() == 1) {
			MediaClip clip = clipArray.get(0);
			if (clip.mediaType == VideoEditData.VIDEO_TYPE
					&& clip.endTime > clip.startTime
					&& clip.getTextList().size() == 0 && clip.getMuteMode() == 0
					&& clip.getFilterMode() == 0 && backgroundMusic == null) {
				return 0;
			}
		}
		return 1;
	}

	public void setResultFilePath(String path) {
		resultFilePath = path;
	}

	public String getResultFilePath() {
		return resultFilePath;
	}
}
