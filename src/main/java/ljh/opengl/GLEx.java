package ljh.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 在正投影(左上角为原点)的 GL 画布上绘制文字
 */
public class GLEx {
	private final GL10 gl;
	private LColor color = LColor.white;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final FloatBuffer vertices;
	private final FloatBuffer texCoords;

	public GLEx(GL10 gl) {
		this.gl = gl;
		vertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setColor(LColor color) {
		this.color = color;
	}

	/**
	 * 以 size 像素字号在 (x, y) 处(文字左上角)绘制文字
	 */
	public void drawString(String text, int size, int x, int y) {
		paint.setTextSize(size);
		paint.setColor(color.getColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		int width = (int) Math.ceil(paint.measureText(text));
		int height = (int) Math.ceil(fm.descent - fm.ascent);
		if (width <= 0 || height <= 0) {
			return;
		}
		// 纹理宽高取 2 的 n 次方
		int texWidth = Integer.highestOneBit(width - 1) << 1;
		int texHeight = Integer.highestOneBit(height - 1) << 1;
		if (texWidth == 0) {
			texWidth = 1;
		}
		if (texHeight == 0) {
			texHeight = 1;
		}
		Bitmap bitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);

		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		float s = (float) width / texWidth;
		float t = (float) height / texHeight;
		vertices.clear();
		vertices.put(new float[] { x, y, x, y + height, x + width, y, x + width, y + height });
		vertices.position(0);
		texCoords.clear();
		texCoords.put(new float[] { 0, 0, 0, t, s, 0, s, t });
		texCoords.position(0);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDeleteTextures(1, textures, 0);
	}
}
