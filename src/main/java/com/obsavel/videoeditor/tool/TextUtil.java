package com.obsavel.videoeditor.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;

/** A text box: the text wrapped to the box width, drawn line by line from its top-left corner. */
public class TextUtil {

	private String mText;
	private int mX;
	private int mY;
	private int mWidth;
	private int mHeight;
	private int mAlign;
	private TextPaint mPaint = new TextPaint();
	private Paint mBgPaint = new Paint();
	private ArrayList<String> mLines = new ArrayList<String>();
	private int mLineHeight;

	public TextUtil(String text, int x, int y, int width, int height, int bgColor,
			int textColor, int alpha, int textSize, int align) {
		mText = text;
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mAlign = align;
		mPaint.setAntiAlias(true);
		mPaint.setColor(textColor);
		mPaint.setAlpha(alpha);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.values()[align]);
		mBgPaint.setColor(bgColor);
	}

	/** Splits the text into lines no wider than the box (and at each '\n'). */
	public void InitText() {
		mLines.clear();
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		mLineHeight = fm.bottom - fm.top;
		for (String paragraph : mText.split("\n", -1)) {
			int start = 0;
			while (start < paragraph.length()) {
				int count = mPaint.breakText(paragraph, start, paragraph.length(), true, mWidth, null);
				if (count <= 0) {
					count = 1;
				}
				mLines.add(paragraph.substring(start, start + count));
				start += count;
			}
			if (paragraph.length() == 0) {
				mLines.add("");
			}
		}
	}

	public void DrawText(Canvas canvas) {
		int height = Math.max(mHeight, mLines.size() * mLineHeight);
		canvas.drawRect(mX, mY, mX + mWidth, mY + height, mBgPaint);
		float x = mX;
		if (mAlign == 1) {
			x = mX + mWidth / 2f;
		} else if (mAlign == 2) {
			x = mX + mWidth;
		}
		int baseline = mY - mPaint.getFontMetricsInt().top;
		for (String line : mLines) {
			canvas.drawText(line, x, baseline, mPaint);
			baseline += mLineHeight;
		}
	}
}
