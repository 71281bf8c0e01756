package org.melvetor.danmaku.player;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;

public class DefMediaPlayer extends AbsMediaPlayer {

	private MediaPlayer mMediaPlayer = null;

	private float mLeftVolume = 1.0f;

	private float mRightVolume = 1.0f;

	private boolean mMute = false;

	public DefMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(DefMediaPlayer.this, percent);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(DefMediaPlayer.this);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mOnErrorListener != null) {
					return mOnErrorListener.onError(DefMediaPlayer.this, what, extra);
				}
				return false;
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (mOnInfoListener != null) {
					return mOnInfoListener.onInfo(DefMediaPlayer.this, what, extra);
				}
				return false;
			}
		});
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(DefMediaPlayer.this);
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
				}
			}
		});
	}

	@Override
	public boolean setDataSource(String path) {
		try {
			mMediaPlayer.setDataSource(path);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void prepareAsync() {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mMediaPlayer.start();
		startProgressTimer();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public void stop() {
		mMediaPlayer.stop();
	}

	@Override
	public void reset() {
		mMediaPlayer.reset();
	}

	@Override
	public void release() {
		setTimerStop(true);
		mMediaPlayer.release();
	}

	@Override
	public void seekTo(int msec) {
		mMediaPlayer.seekTo(msec);
	}

	// lands on the exact frame asked for (text and trim points), where the system can
	@Override
	public void seekToExtra(int msec) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mMediaPlayer.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
		} else {
			mMediaPlayer.seekTo(msec);
		}
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	// a video's length is its file's
	@Override
	public void setDuration(int msec) {
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
		if (!mMute) {
			mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}

	// mute 1 silences this player, 0 gives it back its volume; the stream volume is left to the system
	@Override
	public void setMute(int mute, int volume) {
		mMute = (mute == 1);
		if (mMute) {
			mMediaPlayer.setVolume(0.0f, 0.0f);
		} else {
			mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}

	// videos are shown as the system decodes them
	@Override
	public void setImageRotation(int rotation) {
	}

	// the surface view's own size frames the video
	@Override
	public void setSurfaceSize(int width, int height) {
	}
}
