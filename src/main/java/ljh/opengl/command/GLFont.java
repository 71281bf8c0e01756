package ljh.opengl.command;

import android.graphics.Paint;

public class GLFont {

	/**
	 * 文字按给定字号绘制时的宽高(像素)
	 */
	public static int[] getTextWidthHeight(String text, int size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int width = (int) Math.ceil(paint.measureText(text));
		int height = (int) Math.ceil(fm.descent - fm.ascent);
		return new int[] { width, height };
	}
}
