package org.xvideo.videoeditor.database;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 一个转码任务：输入一个视频或图片，输出一个新的视频。
 */
public class ProjectDatabase implements Serializable {
	public ProjData mProjdata = new ProjData();

	public ProjectDatabase(String inputPath, String outputDir, String workingDir) {
		mProjdata.inputFilePath = inputPath;
		String date = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		String name = "Vid_" + date;
		for (int i = 1; new File(outputDir + name + ".mp4").exists(); i++) {
			name = "Vid_" + date + "_" + i;
		}
		mProjdata.outputFilePath = outputDir + name + ".mp4";
		mProjdata.processedPicFilePath = workingDir + name + ".jpg";
		mProjdata.logoPath = workingDir + "logo.png";
		mProjdata.blankImagePath = workingDir + "blank.png";
		mProjdata.blank0ImagePath = workingDir + "blank0.png";
	}

	public String getOutputFilePath() {
		return mProjdata.outputFilePath;
	}

	public String getProcessedPicFilePath() {
		return mProjdata.processedPicFilePath;
	}

	public void setOutputWidthHeight(int width, int height) {
		mProjdata.outputWidth = width;
		mProjdata.outputHeight = height;
	}

	public int getOutputWidth() {
		return mProjdata.outputWidth;
	}

	public int getOutputHeight() {
		return mProjdata.outputHeight;
	}

	public void setVideoWHForLogo(int width, int height) {
		mProjdata.videoWidth = width;
		mProjdata.videoHeight = height;
	}

	public int[] getVideoWH() {
		return new int[] { mProjdata.videoWidth, mProjdata.videoHeight };
	}

	public void setVideoRotation(int rotation) {
		mProjdata.videoRotation = rotation;
	}

	public int getVideoRotation() {
		return mProjdata.videoRotation;
	}

	public void setFilterMode(int filterMode) {
		mProjdata.filterMode = filterMode;
	}

	public String getLogoPath() {
		return mProjdata.logoPath;
	}

	public void setLogoPosition(int x, int y) {
		mProjdata.logoPositionX = x;
		mProjdata.logoPositionY = y;
	}

	public void disableWatermark() {
		mProjdata.logoEnabled = 0;
	}

	public String getBlankImage() {
		return mProjdata.blankImagePath;
	}

	public String getBlank0Image() {
		return mProjdata.blank0ImagePath;
	}

	public void AddText(TextEntity text) {
		mProjdata.textList.add(text);
	}

	public ArrayList<TextEntity> getTextList() {
		return mProjdata.textList;
	}

	public void addBGM(String path, int startTime, int endTime, int duration,
			boolean isLoop) {
		SoundEntity music = new SoundEntity();
		music.path = path;
		music.start_time = startTime;
		music.end_time = endTime;
		music.duration = duration;
		music.isLoop = isLoop;
		mProjdata.backgroundMusic = music;
	}

	public SoundEntity getBGM() {
		return mProjdata.backgroundMusic;
	}

	public void updateBGM(SoundEntity music) {
		mProjdata.backgroundMusic = music;
	}

	public void deleteBGM(SoundEntity music) {
		if (mProjdata.backgroundMusic == music) {
			mProjdata.backgroundMusic = null;
		}
	}

	public void setBackgroundMusicParam(int trimOrNot, int zeroFill) {
		mProjdata.backgroundMusicTrim = trimOrNot;
		mProjdata.backgroundMusicZeroFill = zeroFill;
	}

	// 整首使用时不裁剪，否则只用 start_time 到 end_time 一段
	public void updateTrimMusicInfo() {
		SoundEntity music = mProjdata.backgroundMusic;
		if (music != null) {
			if (music.start_time == 0 && music.end_time == music.duration) {
				mProjdata.backgroundMusicTrim = 0;
			} else {
				mProjdata.backgroundMusicTrim = 1;
			}
		}
	}
}
