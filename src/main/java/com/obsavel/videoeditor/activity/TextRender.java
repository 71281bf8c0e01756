/*
 * Renders one text caption over the video with OpenGL ES and, on request, saves the drawn caption
 * as a PNG. The host passes layout through setSufaceView and the clip through setMediaClip. Touch
 * code moves the caption with updateTextPosition, which clamps it into the display rectangle those
 * layout values define. Each onDrawFrame either looks up the caption for mCurrTimestamp or keeps
 * the entity given to setForceUpdate, then draws it from its centre point. In FORCE_UPDATE mode it
 * also reads the display area back, crops out the caption and writes it to the entity's png_path,
 * then returns to DEFAULT_UPDATE.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.SurfaceView;

import com.obsavel.videoeditor.tool.EdLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ljh.opengl.GLEx;
import ljh.opengl.GLHelper;
import ljh.opengl.LColor;
import ljh.opengl.LTexture;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.TextEntity;

public class TextRender implements GLSurfaceView.Renderer {
	private Context mContext;
	private int testFrameCount = 0;
	/**
	 * myWidth and myHeight hold the GL surface size from onSurfaceChanged; SavePixels needs
	 * myHeight to turn a top-down y into GL's bottom-up read row.
	 */
	private int myWidth = 0, myHeight = 0, getTestPng = 1;
	int BitmapWidth, BitmapHeight;
	GLEx glex;
	LTexture mLTexture;
	int[] pixels = null;
	int[] bitmap_pixels = null;
	IntBuffer intBuffer = null;

	public TextRender(Context mContext) {
		super();
		this.mContext = mContext;
	}

	Bitmap screen_bitmap = null;
	Bitmap blank_bitmap = null;

	public int mUpdateBlocking = 0;
	private MediaClip mMediaClip = null;

	public void setMediaClip(MediaClip mediaClip) {
		mMediaClip = mediaClip;
	}

	private TextEntity mTextEntity = null;
	private int mCurrTimestamp = 0;
	private SurfaceView mVideoView;
	private int video_left, video_top, video_right, video_bottom;//video在surface的位置坐标

	/**
	 * Palette indexed by TextEntity.color in onDrawFrame, so a colour value must be 0 to 18 and
	 * the entry order is the colour numbering.
	 */
	private LColor[] colorTable = { LColor.white, LColor.black, LColor.gray,
			LColor.red, LColor.deep_orange, LColor.orange,
			LColor.yellow, LColor.green0, LColor.green1, LColor.green2,
			LColor.green3, LColor.green_light, LColor.blue_light, LColor.blue,
			LColor.purple, LColor.dark_pink, LColor.pink, LColor.brown,
			LColor.dark_brown };

	/**
	 * Stores the view's bounds, which become the read-back origin in SavePixels, and centres a
	 * displayWidth x displayHeight rectangle inside the texture size; e.g. texture 1080x1920 with
	 * display 1080x608 gives limits x 0..1080, y 656..1264. Must run before checkTextParamValid,
	 * updateTextPosition or a forced save, since all of them use these limits.
	 */
	public void setSufaceView(SurfaceView sfv, int textureWidth,
			int textureHeight, int screenWidth, int screenHeight,
			int offsetX, int offsetY, int displayWidth, int displayHeight) {

		mVideoView = sfv;
		
		video_left = mVideoView.getLeft();
		video_top = mVideoView.getTop();
		video_right = mVideoView.getRight();
		video_bottom = mVideoView.getBottom();
	
		// 限制surface区域
		mLimitLeftX = (textureWidth - displayWidth) / 2;
		mLimitTopY = (textureHeight - displayHeight) / 2;
		mLimitRightX = mLimitLeftX + displayWidth;
		mLimitBottomY = mLimitTopY + displayHeight;
		// 保存全局屏幕参数
		mDisplayWidthGlobal = displayWidth;
		mDisplayHeightGlobal = displayHeight;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		// These offsets are subtracted from caption screen coordinates before they are compared
		// with the limits, mapping them into the texture space the limits use.
		mAbsoluteOffsetX = offsetX;
		mAbsoluteOffsetY = offsetY;
		
		mOffsetYOnScreen = offsetY;
		EdLog.e("TextRender",
				"setSufaceView l:" + mVideoView.getLeft() + "t:"
						+ mVideoView.getTop() + "r:" + mVideoView.getRight()
						+ "b:" + mVideoView.getBottom());
	}

	public void setCurrTimestamp(int timestamp) {
		mCurrTimestamp = timestamp;
	}

	private int mVideo_width = 0, mVideo_height = 0, mVideo_rotate = 0;

	/**
	 * Must follow setMediaClip, because size and rotation are forwarded to the clip.
	 */
	public void setVideoWidthHeight(int width, int height, int rotation) {
		EdLog.e("VIDEOEDIT", "setVideoWidthHeight " + width + ":" + height);
		mVideo_width = width;
		mVideo_height = height;
		mMediaClip.setVideoWHForLogo(mVideo_width, mVideo_height);
		mMediaClip.setVideoRotation(rotation);
		mVideo_rotate = rotation;
	}

	/**
	 * Display rectangle in texture coordinates; all four at zero means setSufaceView has not run,
	 * which checkTextParamValid reports as -1.
	 */
	private int mLimitLeftX = 0, mLimitRightX = 0, mLimitTopY = 0,
			mLimitBottomY = 0;
	private int mDisplayWidthGlobal = 0, mDisplayHeightGlobal = 0;
	private int mScreenWidth = 0, mScreenHeight = 0;
	private int mAbsoluteOffsetX = 0, mAbsoluteOffsetY = 0;
	private int mOffsetYOnScreen = 0;

	/**
	 * Stretches bm to exactly dstWidth x dstHeight without keeping the aspect ratio: the bitmap is
	 * drawn centred at its own size and the canvas matrix scales it about the centre, e.g. 200x100
	 * into 400x400 scales x by 2 and y by 4, filling the target.
	 */
	private Bitmap GetScaledBitmap(Bitmap bm, int dstWidth, int dstHeight) {
		Bitmap dstbmp = Bitmap.createBitmap(dstWidth, dstHeight,
				Bitmap.Config.ARGB_8888);
		float srcWidth = bm.getWidth();
		float srcHeight = bm.getHeight();
		float scalex = dstWidth / srcWidth;
		float scaley = dstHeight / srcHeight;
		float px = dstWidth / 2.0f;
		float py = dstHeight / 2.0f;
		Matrix matrix = new Matrix();
		matrix.setScale(scalex, scaley, px, py);
		Canvas canvas = new Canvas(dstbmp);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(bm, px - bm.getWidth() / 2, py - bm.getHeight() / 2,
				new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		return dstbmp;
	}

	/**
	 * 读出显示区域(x, y 为其左上角, w*h)的像素，按文字的比例位置和宽高截出文字，
	 * 存为导出时叠加的 png
	 */
	private void SavePixels(int x, int y, int w, int h, GL10 gl,
			int video_width, int video_height, String pngpath) {
		// Both arrays hold w*h ints and are reallocated on every call.
		pixels = new int[w * h];
		bitmap_pixels = new int[w * h];
		intBuffer = IntBuffer.wrap(pixels);
		intBuffer.position(0);
		// GL 的行从下往上
		gl.glReadPixels(x, myHeight - y - h, w, h, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, intBuffer);
		// Writing GL row i to bitmap row h-i-1 undoes the bottom-up order, so bitmap row 0 is the
		// top of the display area.
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				// RGBA 字节序转为 ARGB
				int pix = pixels[i * w + j];
				// The mask keeps alpha and green in place while the two shifts swap the red and
				// blue bytes, e.g. 0xFF332211 becomes 0xFF112233.
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				bitmap_pixels[(h - i - 1) * w + j] = (pix & 0xff00ff00) | pr | pb;
			}
		}
		screen_bitmap = Bitmap.createBitmap(bitmap_pixels, w, h,
				Bitmap.Config.ARGB_8888);
		// ratio_x and ratio_y are set in onDrawFrame as the caption's top-left relative to the
		// display area; clamping keeps the crop inside the bitmap and at least 1x1, e.g. w=720,
		// ratio_x=0.5, text_width=400 gives left 360 and width 360.
		int left = Math.max(0, Math.min(w - 1, (int) (mTextEntity.ratio_x * w)));
		int top = Math.max(0, Math.min(h - 1, (int) (mTextEntity.ratio_y * h)));
		int width = Math.max(1, Math.min(w - left, mTextEntity.text_width));
		int height = Math.max(1, Math.min(h - top, mTextEntity.text_height));
		Bitmap textBitmap = Bitmap.createBitmap(screen_bitmap, left, top,
				width, height);
		// A failed write is only logged, so callers cannot tell whether png_path was produced.
		try {
			FileOutputStream fos = new FileOutputStream(pngpath);
			textBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			EdLog.e("VIDEOEDIT", "SavePixels failed:" + pngpath);
		}
		textBitmap.recycle();
	}

	/**
	 * Hit-tests a touch against the current caption's box, centred on offset_x and offset_y. Edges
	 * are exclusive, and with no current caption the result is false. No bar offset is removed
	 * here, so the touch and the offsets must be in the same screen coordinates.
	 */
	public boolean isTextInArea(int x_location, int y_location) {
		boolean in_flag = false;
		if (mTextEntity != null) {
			int mTextPosition_x = mTextEntity.offset_x
					- mTextEntity.text_width / 2;
			int mTextPosition_y = mTextEntity.offset_y
					- mTextEntity.text_height / 2;
			int mTextWidth = mTextEntity.text_width;
			int mTextHeight = mTextEntity.text_height;
			EdLog.e("VIDEOEDIT", "touchx_y " + x_location + ":" + y_location
					+ "textarea " + mTextPosition_x + ":" + mTextPosition_y
					+ ":" + mTextWidth + ":" + mTextHeight);
			if (x_location > mTextPosition_x
					&& y_location > mTextPosition_y
					&& x_location < (mTextPosition_x + mTextWidth)
					&& y_location < (mTextPosition_y + mTextHeight)) {
				in_flag = true;
			}
		}
		return in_flag;
	}

	/**
	 * MOVE_UPDATE, like FORCE_UPDATE, stops onDrawFrame from replacing mTextEntity by a timestamp
	 * lookup; unlike FORCE_UPDATE it is not reset after one frame.
	 */
	public void setUpdateMode(int updateMode) {
		mUpdateMode = updateMode;
		EdLog.e("VIDEOEDIT", "setUpdateMode new mode:" + mUpdateMode);
	}

	/**
	 * 强制全局更新最终的渲染图形
	 * 
	 * @param textEntity
	 */
	public void setForceUpdate(TextEntity textEntity) {
		mTextEntity = textEntity;
		mUpdateMode = FORCE_UPDATE;
		// Moving the timestamp to the caption's start means the DEFAULT_UPDATE lookups after the
		// forced frame ask findText for that time.
		mCurrTimestamp = mTextEntity.start_time;
		EdLog.e("VIDEOEDIT", "setForceUpdate text:title:" + textEntity.title
				+ ", timestamp:" + mCurrTimestamp);
	}

	/**
	 * 更新模式 一般更新 强制更新 移动更新
	 */
	private int mUpdateMode = DEFAULT_UPDATE;
	public static final int DEFAULT_UPDATE = 0, FORCE_UPDATE = 1,
			MOVE_UPDATE = 2;

	/**
	 * 判断文字是否在显示区域内
	 * 
	 * @param text
	 * @return -1 区域未初始化, 0 越出边界, 1 在区域内
	 */
	public int checkTextParamValid(TextEntity text) {
		// 初始化的数值为0
		if (mLimitLeftX == 0 && mLimitRightX == 0 && mLimitTopY == 0
				&& mLimitBottomY == 0) {
			return -1;
		}
		// Same box test as updateTextPosition, but it only reports; e.g. limits x 180..900, offset
		// 0, width 100: centre 200 gives left 150 and returns 0, while centre 300 gives 250..350
		// and returns 1.
		int left = text.offset_x - text.text_width / 2;
		int top = text.offset_y - text.text_height / 2;
		// 消除bar后的偏差值
		left -= mAbsoluteOffsetX;
		top -= mAbsoluteOffsetY;
		EdLog.e("VIDEOEDITOR", "text x:y=" + text.offset_x + ":" + text.offset_y
				+ ",w:h" + text.text_width + ":" + text.text_height);
		int right = left + text.text_width;
		int bottom = top + text.text_height;
		if (left < mLimitLeftX || left > mLimitRightX || top < mLimitTopY
				|| top > mLimitBottomY || right > mLimitRightX
				|| bottom > mLimitBottomY) {
			return 0;
		}
		// 移动范围内
		return 1;
	}

	/**
	 * 更新文字位置，并判断是否越出边界，越出边界则调整到边缘
	 * 
	 * @param xAxis
	 * @param yAxis
	 * @return 有当前文字时为true
	 */
	public boolean updateTextPosition(int xAxis, int yAxis) {
		// When the box at the requested centre fits, the centre is taken as is. Otherwise each
		// violated edge snaps the centre so that edge lies on its limit, adding the offset back to
		// return to screen coordinates. Example: limits x 180..900, offset 0, width 100, xAxis 880
		// puts right at 930, over 900, so offset_x becomes 850.
		if (mTextEntity != null) {
			int left = xAxis - mTextEntity.text_width / 2;
			int top = yAxis - mTextEntity.text_height / 2;
			// 消除bar后的偏差值
			left -= mAbsoluteOffsetX;
			top -= mAbsoluteOffsetY;
			int right = left + mTextEntity.text_width;
			int bottom = top + mTextEntity.text_height;
			if (left < mLimitLeftX || left > mLimitRightX || top < mLimitTopY
					|| top > mLimitBottomY || right > mLimitRightX
					|| bottom > mLimitBottomY) {
				// An axis that breaks no limit keeps the requested coordinate.
				int targetLeft = xAxis;
				int targetRight;
				int targetTop = yAxis;
				int targetDown;

				// ---left
				if (left < mLimitLeftX) {
					targetLeft = mTextEntity.text_width / 2 + mAbsoluteOffsetX
							+ mLimitLeftX;
				}
				targetRight = targetLeft;
				// ---right
				if (left > mLimitRightX) {
					targetRight = mLimitRightX + mTextEntity.text_width / 2
							+ mAbsoluteOffsetX;
				}// ---top
				if (top < mLimitTopY) {
					targetTop = mTextEntity.text_height / 2 + mAbsoluteOffsetY
							+ mLimitTopY;
				}
				targetDown = targetTop;
				// ---bottom
				if (top > mLimitBottomY) {
					targetDown = mLimitBottomY + mTextEntity.text_height / 2
							+ mAbsoluteOffsetY;
				}
				// The right and bottom checks run last, so they override the earlier targets;
				// using height minus half the height puts the bottom edge exactly on the limit
				// even for odd heights.
				if (right > mLimitRightX) {
					targetRight = mLimitRightX - mTextEntity.text_width / 2
							+ mAbsoluteOffsetX;
				}
				if (bottom > mLimitBottomY) {
					targetDown = mLimitBottomY - mTextEntity.text_height
							+ mTextEntity.text_height / 2 + mAbsoluteOffsetY;
				}
				mTextEntity.offset_x = targetRight;
				mTextEntity.offset_y = targetDown;
				return true;
			}

			// 移动范围内
			mTextEntity.offset_x = xAxis;
			mTextEntity.offset_y = yAxis;
			return true;
		}
		return false;
	}

	/**
	 * 获得播放区域绝对偏移量
	 */
	public int[] getAbsoluteOffset() {
		return new int[] { mAbsoluteOffsetX, mAbsoluteOffsetY };
	}

	/**
	 * Centre of the full screen size from setSufaceView, not of the display rectangle.
	 */
	public int[] getCenterPosition() {
		return new int[] { mScreenWidth / 2, mScreenHeight / 2 };
	}

	/**
	 * Order is display width, display height, screen width, screen height.
	 */
	public int[] getDisplayScreenSize() {
		return new int[] { mDisplayWidthGlobal, mDisplayHeightGlobal,
				mScreenWidth, mScreenHeight };
	}

	public int[] getVideoSize() {
		return new int[] { mVideo_width, mVideo_height };
	}

	/**
	 * Each bitmap is nulled after recycling, so a repeated call does nothing.
	 */
	public void releaseBitmap() {
		EdLog.e("VIDEOEDIT", "releaseBitmap entry");
		if (blank_bitmap != null) {
			blank_bitmap.recycle();
			blank_bitmap = null;
		}
		if (screen_bitmap != null) {
			screen_bitmap.recycle();
			screen_bitmap = null;
		}
	}

	/**
	 * onSurfaceChanged sets this again, so the first frame after every surface change only clears
	 * the surface and draws no text.
	 */
	private boolean mFirstCalled = true;

	@Override
	public void onDrawFrame(GL10 gl) {// 此方法负责渲染每一个Frame
		EdLog.e("DrawText", "$$$$onDrawFrame mCurrTimestamp " + mCurrTimestamp);
		GLHelper.clear(gl);
		GLHelper.openTransparent(gl);
		if (mFirstCalled) {
			// first calling
			mFirstCalled = false;
			glex.setColor(LColor.white);
		} else {
			EdLog.e("VIDEOEDIT", "mUpdateMode " + mUpdateMode);
			// Only DEFAULT_UPDATE looks up the caption by time, with negative timestamps treated
			// as 0; FORCE_UPDATE and MOVE_UPDATE keep the entity already held, such as the one
			// setForceUpdate supplied.
			if (mUpdateMode == DEFAULT_UPDATE) {
				// 取出当前时间点的文字
				if (mCurrTimestamp < 0) {
					mCurrTimestamp = 0;
				}
				mTextEntity = mMediaClip.findText(mCurrTimestamp);
			}
			if (mTextEntity != null) {
				EdLog.e("onDrawFrame", "title:" + mTextEntity.title + "Size:"
						+ mTextEntity.size + "," + mTextEntity.start_time + ","
						+ mTextEntity.end_time);
				LColor color = colorTable[mTextEntity.color];
				glex.setColor(color);
				// A 50x30 fallback box is used for unmeasured text and written back to the entity,
				// so hit tests and clamping use it too.
				if (mTextEntity.text_width <= 0) {
					mTextEntity.text_width = 50;
				}
				if (mTextEntity.text_height <= 0) {
					mTextEntity.text_height = 30;
				}
				// 由文字中心点计算左上角
				glex.drawString(mTextEntity.title, mTextEntity.size,
						mTextEntity.offset_x - mTextEntity.text_width / 2,
						mTextEntity.offset_y - mTextEntity.text_height / 2);
				if (mUpdateMode == FORCE_UPDATE) {
					EdLog.e("VIDEOEDIT", "forceUpdate0 text title:"
							+ mTextEntity.title + "time:"
							+ mTextEntity.start_time + "-"
							+ mTextEntity.end_time);
					EdLog.e("VIDEOEDIT", "forceUpdate0 text pngpath:"
							+ mTextEntity.png_path);
					// Saving needs both a video size and a non-empty view; without them the frame
					// still draws, no PNG is written, and the mode is still reset below.
					if (mVideo_width > 0 && mVideo_height > 0
							&& video_right - video_left > 0
							&& video_bottom - video_top > 0) {
						// save
						EdLog.e("VIDEOEDIT", "forceUpdate text title:"
								+ mTextEntity.title + "time:"
								+ mTextEntity.start_time + "-"
								+ mTextEntity.end_time);
						EdLog.e("VIDEOEDIT", "forceUpdate text pngpath:"
								+ mTextEntity.png_path);
						// 计算比例
						int x_in_display_view = mTextEntity.offset_x
								- mTextEntity.text_width / 2
								- mAbsoluteOffsetX - mLimitLeftX;
						int y_in_display_view = mTextEntity.offset_y
								- mTextEntity.text_height / 2
								- mAbsoluteOffsetY - mLimitTopY;
						mTextEntity.ratio_x = (float) x_in_display_view
								/ (float) mDisplayWidthGlobal;
						mTextEntity.ratio_y = (float) y_in_display_view
								/ (float) mDisplayHeightGlobal;
						// Reads the display-sized area at the view's top-left after drawString in
						// the same frame, so the caption is already in the framebuffer when it is
						// captured.
						SavePixels(video_left, video_top, mDisplayWidthGlobal,
								mDisplayHeightGlobal, gl, mVideo_width,
								mVideo_height, mTextEntity.png_path);
					} else {
						EdLog.e("VIDEOEDIT",
								"abnormal position " + mVideo_width + ":"
										+ mVideo_height + ":"
										+ (video_right - video_left) + ":"
										+ (video_bottom - video_top));
					}
					EdLog.e("VIDEOEDIT", "forceUpdate final size:"
							+ mTextEntity.size + "title:" + mTextEntity.title
							+ " pngpath:" + mTextEntity.png_path);
				}
			} else {
				EdLog.e("onDrawFrame", "No Text found");
				glex.setColor(LColor.white);
			}

			// Resetting after one frame means each setForceUpdate call triggers one save.
			if (mUpdateMode == FORCE_UPDATE) {
				mUpdateMode = DEFAULT_UPDATE;
			}
		}
		GLHelper.disableBlend(gl);
		if (testFrameCount > 400) {
			testFrameCount = 0;
		}
		testFrameCount++;
	}

	// 返回大于等于size的最小2的n次方数
	private int pow2(int size) {
		// Example: 720 gives log2 about 9.49, so small is 9; 512 is less than 720, so the result
		// is 1024.
		int small = (int) (Math.log(size) / Math.log(2));
		if ((1 << small) >= size)
			return (1 << small);
		else
			return (1 << (small + 1));
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height); // 重置当前的视口

		gl.glMatrixMode(GL10.GL_PROJECTION); // 选择投影矩阵
		gl.glLoadIdentity(); // 重置投影矩阵

		// Top 0 and bottom height put the origin at the top-left with y growing downward, matching
		// the screen coordinates used for caption offsets.
		GLU.gluOrtho2D(gl, 0, width, height, 0); // 创建正投影

		gl.glMatrixMode(GL10.GL_MODELVIEW); // 选择模型观察矩阵
		gl.glLoadIdentity(); // 重置模型观察矩阵
		// onDrawFrame needs glex, and GLSurfaceView calls onSurfaceChanged before the first frame,
		// so it exists by then.
		glex = new GLEx(gl);
		testFrameCount = 0;
		myWidth = width;
		myHeight = height;
		BitmapWidth = pow2(myWidth);
		BitmapHeight = pow2(myHeight);
		getTestPng = 1;
		mFirstCalled = true;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// 黑色背景
		gl.glClearColor(0, 0, 0, 1);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		// 启用阴影平滑
		gl.glShadeModel(gl.GL_SMOOTH);
		// 设置深度缓存
		gl.glClearDepthf(1.0f);
		// Depth testing with LEQUAL lets later draws at equal depth pass the test.
		gl.glEnable(gl.GL_DEPTH_TEST);
		gl.glDepthFunc(gl.GL_LEQUAL);
	}
}
