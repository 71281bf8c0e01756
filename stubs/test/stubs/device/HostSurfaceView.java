/* Stands in for the device's SurfaceView (named in robolectric.properties): its holder's lockCanvas gives a canvas of the view's size, as a device's surface does, drawing into the picture the surface shows (Robolectric's gives none). */
package stubs.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
	private Bitmap picture;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			int width = realView.getWidth();
			int height = realView.getHeight();
			if (width == 0 || height == 0) {
				return null;
			}
			if (picture == null || picture.getWidth() != width || picture.getHeight() != height) {
				picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(picture);
		}
	};

	public HostSurfaceView() {
		ReflectionHelpers.setField(ShadowSurfaceView.class, this, "fakeSurfaceHolder", holder);
	}

	/** What the surface shows: the picture last drawn on it (null before any). */
	public Bitmap picture() {
		return picture;
	}
}
