package ljh.opengl;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {

	/** 清屏为全透明 */
	public static void clear(GL10 gl) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	/** 开启透明混合(纹理为预乘 alpha) */
	public static void openTransparent(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static void disableBlend(GL10 gl) {
		gl.glDisable(GL10.GL_BLEND);
	}
}
