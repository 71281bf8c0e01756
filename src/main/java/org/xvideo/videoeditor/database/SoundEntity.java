package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * 背景音乐：使用音乐文件中 start_time 到 end_time 的一段(毫秒)。
 */
public class SoundEntity implements Serializable {
	public String path;
	public int start_time;
	public int end_time;
	// 音乐文件的总时长
	public int duration;
	public boolean isLoop;
}
