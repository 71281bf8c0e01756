package org.melvetor.danmaku.player;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.obsavel.videoeditor.activity.Tools;

// shows a still picture on the surface for the duration set, as if it were a video of that length
public class PicMediaPlayer extends AbsMediaPlayer {

	private SurfaceHolder mHolder = null;

	private String mPath = null;

	private Bitmap mBitmap = null;

	// quarter turns clockwise: 0 upright, 1 90, 2 180, 3 270
	private int mRotation = 0;

	private int mDuration = 0;

	private int mPosition = 0;

	private long mStartTime = 0;

	private boolean mPlaying = false;

	private int mSurfaceWidth = 0;

	private int mSurfaceHeight = 0;

	private Runnable mCompletionTask = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			mPosition = mDuration;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(PicMediaPlayer.this);
			}
		}
	};

	@Override
	public boolean setDataSource(String path) {
		pause();
		mPosition = 0;
		mBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			mPath = null;
			return false;
		}
		mPath = path;
		return true;
	}

	// decodes the picture and tells its size and rotation
	private boolean loadImage() {
		if (mBitmap != null) {
			return true;
		}
		if (mPath == null) {
			return false;
		}
		try {
			mBitmap = BitmapFactory.decodeFile(mPath);
		} catch (OutOfMemoryError e) {
			if (mOnOutOfMemoryErrorListener != null) {
				mOnOutOfMemoryErrorListener.onOutOfMemoryError(this);
			}
			return false;
		}
		if (mBitmap == null) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			return false;
		}
		mRotation = readRotation(mPath);
		if (mOnImageSizeChangedListener != null) {
			mOnImageSizeChangedListener.onImageSizeChangedListener(this, mBitmap.getWidth(), mBitmap.getHeight(),
					mRotation);
		}
		return true;
	}

	private static int readRotation(String path) {
		try {
			return Tools.exifToDegreesNew(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			return 0;
		}
	}

	// the picture, turned, fitted into the surface size (or the whole canvas) at its centre
	private void drawImage() {
		if (mHolder == null || mBitmap == null) {
			return;
		}
		Canvas canvas = mHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		int areaWidth = mSurfaceWidth > 0 ? mSurfaceWidth : canvas.getWidth();
		int areaHeight = mSurfaceHeight > 0 ? mSurfaceHeight : canvas.getHeight();
		int imageWidth = mBitmap.getWidth();
		int imageHeight = mBitmap.getHeight();
		if (mRotation % 2 == 1) {
			imageWidth = mBitmap.getHeight();
			imageHeight = mBitmap.getWidth();
		}
		float scale = Math.min((float) areaWidth / imageWidth, (float) areaHeight / imageHeight);
		Matrix matrix = new Matrix();
		matrix.postTranslate(-mBitmap.getWidth() / 2.0f, -mBitmap.getHeight() / 2.0f);
		matrix.postRotate(mRotation * 90);
		matrix.postScale(scale, scale);
		matrix.postTranslate(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		mHolder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mHolder = holder;
		drawImage();
	}

	@Override
	public void prepareAsync() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadImage() && mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(PicMediaPlayer.this);
				}
			}
		});
	}

	@Override
	public void start() {
		if (!loadImage() || mPlaying) {
			return;
		}
		if (mPosition >= mDuration) {
			mPosition = 0;
		}
		mPlaying = true;
		mStartTime = SystemClock.uptimeMillis() - mPosition;
		drawImage();
		mHandler.postDelayed(mCompletionTask, mDuration - mPosition);
		startProgressTimer();
	}

	@Override
	public void pause() {
		if (mPlaying) {
			mPosition = getCurrentPosition();
			mPlaying = false;
			mHandler.removeCallbacks(mCompletionTask);
		}
	}

	@Override
	public void stop() {
		pause();
		mPosition = 0;
	}

	@Override
	public void reset() {
		stop();
		mPath = null;
		mBitmap = null;
	}

	@Override
	public void release() {
		setTimerStop(true);
		reset();
		mHolder = null;
	}

	@Override
	public void seekTo(int msec) {
		mPosition = Math.max(0, Math.min(msec, mDuration));
		if (mPlaying) {
			mStartTime = SystemClock.uptimeMillis() - mPosition;
			mHandler.removeCallbacks(mCompletionTask);
			mHandler.postDelayed(mCompletionTask, mDuration - mPosition);
		}
	}

	@Override
	public void seekToExtra(int msec) {
		seekTo(msec);
	}

	@Override
	public boolean isPlaying() {
		return mPlaying;
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public int getCurrentPosition() {
		if (mPlaying) {
			return (int) Math.min(SystemClock.uptimeMillis() - mStartTime, mDuration);
		}
		return mPosition;
	}

	@Override
	public void setDuration(int msec) {
		mDuration = msec;
		seekTo(getCurrentPosition());
	}

	// a picture has no sound
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
	}

	@Override
	public void setMute(int mute, int volume) {
	}

	@Override
	public void setImageRotation(int rotation) {
		mRotation = rotation;
		drawImage();
	}

	@Override
	public void setSurfaceSize(int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		drawImage();
	}
}
