package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个转码任务的全部参数，导出引擎的 native 方法读取这些字段。
 * 时间单位为毫秒，尺寸单位为像素。
 */
public class ProjData implements Serializable {
	public String inputFilePath;
	// 输出视频
	public String outputFilePath;
	// 图片片段预处理后的图片，由它生成视频
	public String processedPicFilePath;
	public int outputWidth;
	public int outputHeight;

	// 视频显示的宽高(已按旋转交换)
	public int videoWidth;
	public int videoHeight;
	public int videoRotation;
	public int filterMode;
	public int Fx_mode;
	public int VideoRotateToZero;
	public int MaintainAspectRatio;

	// 输出时长(图片片段按它生成视频)，以及视频的裁剪区间，videoEndTime 为0时到结尾
	public int OuputDuration;
	public int videoStartTime;
	public int videoEndTime;
	// 无音轨时使用的静音音频
	public String emptyAudioPath;

	// 水印
	public int logoEnabled = 1;
	public String logoPath;
	public int logoPositionX;
	public int logoPositionY;

	// 文字图片叠加
	public ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
	public String blankImagePath;
	public String blank0ImagePath;

	// 背景音乐，没有时为 null
	public SoundEntity backgroundMusic;
	// 1为只用 start_time 到 end_time 一段，0为整首
	public int backgroundMusicTrim;
	// 1为音乐比视频短时补静音
	public int backgroundMusicZeroFill = 1;
	// 音乐相对于原声的音量
	public float BackgroundMusicVolume = 1.0f;
	// 1为保留原声与音乐混合，0为只用音乐
	public int isAudioMixing = 1;
}
