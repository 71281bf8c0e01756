package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.SurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRenderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 200x120 的 GL 画面，文字占左上角 (60,40) 起 40x20：上半红、下半蓝。
	 * glReadPixels 按 GL 的方式给出自下而上的 RGBA 行。
	 */
	private static GL10 fakeGl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] a) {
						if (m.getName().equals("glReadPixels")) {
							int x = (Integer) a[0], y = (Integer) a[1], w = (Integer) a[2], h = (Integer) a[3];
							IntBuffer buf = (IntBuffer) a[6];
							for (int row = 0; row < h; row++) {
								for (int col = 0; col < w; col++) {
									int sx = x + col, sy = 120 - 1 - (y + row);
									int rgba = 0;
									if (sx >= 60 && sx < 100 && sy >= 40 && sy < 60) {
										rgba = sy < 50 ? 0xFF0000FF : 0xFFFF0000;
									}
									buf.put(row * w + col, rgba);
								}
							}
						}
						Class<?> r = m.getReturnType();
						return r == int.class ? (Object) 0 : r == boolean.class ? (Object) false : null;
					}
				});
	}

	@Test
	public void forcedRenderSavesTheTextPngAtItsPlaceInTheDisplay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaDatabase db = new MediaDatabase(tmp.getRoot() + "/", tmp.getRoot() + "/");
		db.addClip("/sdcard/a.jpg");
		SurfaceView video = new SurfaceView(app);
		video.layout(20, 4, 180, 104);

		TextRender render = new TextRender(app);
		GL10 gl = fakeGl();
		render.onSurfaceChanged(gl, 200, 120);
		render.setMediaClip(db.getClip());
		render.setSufaceView(video, 200, 108, 200, 120, 0, 0, 160, 100);
		render.setVideoWidthHeight(320, 200, 0);
		render.onDrawFrame(gl);

		TextEntity text = new TextEntity();
		text.title = "Hi";
		text.size = 20;
		text.offset_x = 80;
		text.offset_y = 50;
		text.text_width = 40;
		text.text_height = 20;
		text.png_path = new File(tmp.getRoot(), "text.png").getPath();
		render.setForceUpdate(text);
		render.onDrawFrame(gl);

		assertEquals(0.25f, text.ratio_x, 0.0001);
		assertEquals(0.36f, text.ratio_y, 0.0001);
		byte[] bytes = Files.readAllBytes(new File(text.png_path).toPath());
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(40, png.getWidth());
		assertEquals(20, png.getHeight());
		assertEquals(Color.RED, png.getPixel(0, 0));
		assertEquals(Color.RED, png.getPixel(39, 9));
		assertEquals(Color.BLUE, png.getPixel(0, 10));
		assertEquals(Color.BLUE, png.getPixel(39, 19));
	}

	@Test
	public void aTextDraggedPastTheLeftEdgeStopsAtIt() {
		SurfaceView video = new SurfaceView(RuntimeEnvironment.getApplication());
		TextRender render = new TextRender(RuntimeEnvironment.getApplication());
		render.setSufaceView(video, 200, 108, 200, 120, 0, 0, 160, 100); // the picture from x = 20
		TextEntity text = new TextEntity();
		text.offset_x = 80;
		text.offset_y = 50;
		text.text_width = 40;
		text.text_height = 20;
		render.setForceUpdate(text);
		render.updateTextPosition(0, 50);
		assertEquals(40, text.offset_x);
	}
}
