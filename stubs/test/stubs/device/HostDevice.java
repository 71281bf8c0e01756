/* Stands in for the device parts Robolectric lacks: mounted external storage, the MediaStore provider and MediaPlayer's media info, all from the real files. */
package stubs.device;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.ffmpeg.Ffmpeg;

public class HostDevice {

	/**
	 * Call first in a test (with @LazyApplication(LazyLoad.ON) on the class), so that the Application
	 * starts on a device whose storage is already mounted.
	 */
	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				String path = ReflectionHelpers.getField(source, "dataSource");
				if (path.startsWith("file:")) {
					path = Uri.parse(path).getPath();
				}
				return new ShadowMediaPlayer.MediaInfo(Ffmpeg.durationMs(path), 0);
			}
		});
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}
}
