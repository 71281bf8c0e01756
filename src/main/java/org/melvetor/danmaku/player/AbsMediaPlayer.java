package org.melvetor.danmaku.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class AbsMediaPlayer {

	private static final int PROGRESS_UPDATE_INTERVAL = 100;

	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(AbsMediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		public void onCompletion(AbsMediaPlayer mp);
	}

	public interface OnErrorListener {
		public boolean onError(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		public boolean onInfo(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		public void onPrepared(AbsMediaPlayer mp);
	}

	public interface OnProgressUpdateListener {
		public void onProgressUpdate(AbsMediaPlayer mp, int time, int length);
	}

	public interface OnVideoSizeChangedListener {
		public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
	}

	public interface OnImageSizeChangedListener {
		public void onImageSizeChangedListener(AbsMediaPlayer mp, int width, int height, int rotate);
	}

	public interface OnOutOfMemoryErrorListener {
		public void onOutOfMemoryError(AbsMediaPlayer mp);
	}

	protected OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	protected OnCompletionListener mOnCompletionListener = null;
	protected OnErrorListener mOnErrorListener = null;
	protected OnInfoListener mOnInfoListener = null;
	protected OnPreparedListener mOnPreparedListener = null;
	protected OnProgressUpdateListener mOnProgressUpdateListener = null;
	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	protected OnImageSizeChangedListener mOnImageSizeChangedListener = null;
	protected OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener = null;

	protected Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mTimerStop = false;

	// reports (position, length) while playing, and stops by itself when playing ends
	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			if (mTimerStop || !isPlaying()) {
				return;
			}
			if (mOnProgressUpdateListener != null) {
				mOnProgressUpdateListener.onProgressUpdate(AbsMediaPlayer.this, getCurrentPosition(), getDuration());
			}
			mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
		}
	};

	// no VLC player in this build: the default player serves every request
	public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
		return new DefMediaPlayer();
	}

	// 0: video, 2: picture
	public static AbsMediaPlayer getMediaPlayerNew(int type) {
		if (type == 2) {
			return new PicMediaPlayer();
		}
		return new DefMediaPlayer();
	}

	protected void startProgressTimer() {
		mHandler.removeCallbacks(mProgressTask);
		mHandler.post(mProgressTask);
	}

	public void setTimerStop(boolean stop) {
		mTimerStop = stop;
		if (stop) {
			mHandler.removeCallbacks(mProgressTask);
		}
	}

	// frames go straight to the surface in these players: none is grabbed
	public void setFrameGrabMode(int mode) {
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		mOnProgressUpdateListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnImageSizeChangedListener(OnImageSizeChangedListener listener) {
		mOnImageSizeChangedListener = listener;
	}

	public void setOnOutOfMemoryErrorListener(OnOutOfMemoryErrorListener listener) {
		mOnOutOfMemoryErrorListener = listener;
	}

	public abstract boolean setDataSource(String path);

	public abstract void setDisplay(SurfaceHolder holder);

	public abstract void prepareAsync();

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract void reset();

	public abstract void release();

	public abstract void seekTo(int msec);

	public abstract void seekToExtra(int msec);

	public abstract boolean isPlaying();

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	public abstract void setDuration(int msec);

	public abstract void setVolume(float leftVolume, float rightVolume);

	public abstract void setMute(int mute, int volume);

	public abstract void setImageRotation(int rotation);

	public abstract void setSurfaceSize(int width, int height);
}
