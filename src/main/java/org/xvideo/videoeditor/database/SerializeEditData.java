package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 裁剪/分割/合并任务，由导出引擎交给 nativeVideoTrimSplitMerging 执行。
 * 时间单位为毫秒，尺寸单位为像素。
 */
public class SerializeEditData implements Serializable {
	// 0为裁剪、1为分割、2为合并
	public int editType;
	public int inputFileTotalNum;
	public ArrayList<String> inputFilePath;

	// 裁剪
	public int trimTotalNum;
	// 1为只导出音频
	public int trimOnlyAudioOrNot;
	// 1为快速裁剪：从起点前的关键帧起复制，不重新编码
	public int trimFastOrNot;
	public int[] trimStartTime;
	public int[] trimDuration;
	public ArrayList<String> trimFilePath;

	// 分割
	public int splitTotalNum;
	public int[] splitStartTime;
	public int[] splitDuration;
	public ArrayList<String> splitOutputFilePath;

	// 合并
	public int mergeTotalNum;
	public ArrayList<String> mergeOutputFilePath;
	public ArrayList<String> mergeTmpFilePath;
	public int MergeVideoSizePreset;
	public int MergeVideoWidth;
	public int MergeVideoHeight;
	public int MergeForceAccuracy;
}
