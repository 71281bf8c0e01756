/*
 * Started and bound service that plays one audio file over a start-to-end range. onStartCommand
 * creates the player from the intent's path and times. A timer task polls every 250 ms and seeks
 * back to the start once playback reaches the end time, so the range loops. Bound clients reach
 * the instance through AudioBinder to pause, resume, seek and change volume.
 */
package com.obsavel.videoeditor.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.EdLog;

import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {

	MediaPlayer player;

	// timer
	private Timer mTimer = null;
	private int mEndTime;
	private int mStartTime;
	/** 计时器 */
	private TimerTask mTimerTask = new TimerTask() {
		public void run() {

			try {
				if (player != null && player.isPlaying()) {
					int time = player.getCurrentPosition();
					int duration = player.getDuration();
					EdLog.e("AudioService", "time:" + time + "" + "duration:"
							+ duration);
					if (time >= mEndTime) {
						EdLog.e("AUDIOSERVICE", "reach end_time" + mEndTime
								+ "seekto start_time" + mStartTime);
						player.seekTo(mStartTime);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	private final IBinder binder = new AudioBinder();

	class AudioBinder extends Binder {
		AudioService getService() {
			return AudioService.this;
		}

	}

	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public void onCreate() {
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			EdLog.e("VIDEOEDIT", "AudioService onStartCommand intent is NULL");

			return START_STICKY_COMPATIBILITY;
		}
		// Only the first start reads the extras; later starts reuse the existing player and just
		// resume it if paused. The bundle must hold path, starttime and endtime in milliseconds.
		if (player == null) {
			Bundle bundle = intent.getExtras();
			String path = bundle.getString("path");
			mStartTime = bundle.getInt("starttime");
			mEndTime = bundle.getInt("endtime");
			player = MediaPlayer.create(this,
					Uri.parse("file://" + path));
			if (player == null) {
				return START_STICKY_COMPATIBILITY;
			}
			player.setOnCompletionListener(this);
			player.seekTo(mStartTime);
		}
		if (!player.isPlaying()) {
			player.start(); 
            // the loop task can only be scheduled once
            if (mTimer == null) { 
                mTimer = new Timer(); 
                mTimer.schedule(mTimerTask, 0, 250);
            }
		}
		return START_STICKY;
	}

	/**
	 * Fires if playback reaches the end of the file. stopSelf then leads to onDestroy releasing
	 * the player once no client is bound.
	 */
	public void onCompletion(MediaPlayer player) {
		// 在音频播放完毕被回调
		this.stopSelf();
	}

	public void onDestroy() {
		EdLog.e("AUDIOSERVICE","AudioService onDestroy entry");
		if (player != null) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mTimerTask.cancel();
			}
			player.stop();
			player.release();
			player = null;
		}

	}

	/**
	 * Jumps back 2500 ms only while playing and more than 2500 ms in. The player must be non-null
	 * here, because this method does not check it.
	 */
	public void seekBack() {
		if (player.isPlaying() && player.getCurrentPosition() > 2500) {
			player.seekTo(player.getCurrentPosition() - 2500);
		}
	}

	public void pauseAudioService() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void resumeAudioService(){
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}
	/**
	 * audio_time is relative to the range start: with starttime 10000 and audio_time 3000,
	 * playback seeks to 13000 ms.
	 */
	public void SeekAudio(int audio_time){
		if (player != null ) {
			player.seekTo(mStartTime+audio_time);
		}
	}
	
	public void setVolume(float volume_a, float volume_b){
		if (player != null ) {
			player.setVolume(volume_a,volume_b);
		}
	}
	
}
