/*
 * Serializable holder for one song's details, with public fields that callers read and write
 * directly; type marks phone versus external music and isplay marks playback.
 */
package com.obsavel.videoeditor.activity;

import java.io.Serializable;

/**
 * 保存歌曲信息
 */

public class MusicInf implements Serializable {
	public String name;
	public String path;
	public String artist;
	public String time;
	public long last_time;
	public long songId;
	public long albumId;
	public String express;
	public String albumArtist;
	public boolean type; // true为手机音乐，false外部音乐
	public boolean isplay = false;// true为正在播放，false为非完整播放
	public int duration;
	public int fileState;
	public String musicUser;
	public String musicName;
	public String musicExpress;
}
