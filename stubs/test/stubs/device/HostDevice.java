/* Stands in for the device parts Robolectric lacks: mounted external storage, the MediaStore provider and MediaPlayer's media info (length, a video's size), all from the real files. */
package stubs.device;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import stubs.ffmpeg.Ffmpeg;

public class HostDevice {

	/**
	 * Call first in a test (with @LazyApplication(LazyLoad.ON) on the class), so that the Application
	 * starts on a device whose storage is already mounted.
	 */
	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the players made, each with nothing loaded yet answering a length of 0, as the device's does (Robolectric's
		// has no media info then)
		final Set<MediaPlayer> players = Collections.newSetFromMap(new WeakHashMap<MediaPlayer, Boolean>());
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
				players.add(player);
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(final DataSource source) {
				String path = ReflectionHelpers.getField(source, "dataSource");
				if (path.startsWith("file:")) {
					path = Uri.parse(path).getPath();
				}
				final int[] size = Ffmpeg.getVideoRealWidthHeight(path);
				if (size[0] > 0) {
					// a video tells its size as it is being prepared, before it says it is prepared, as the device's
					// player does: the report is queued now, ahead of the prepared event
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							for (MediaPlayer player : new ArrayList<MediaPlayer>(players)) {
								ShadowMediaPlayer shadow = Shadow.extract(player);
								MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player,
										"mOnVideoSizeChangedListener");
								if (source.equals(shadow.getDataSource()) && listener != null) {
									listener.onVideoSizeChanged(player, size[0], size[1]);
								}
							}
						}
					});
				}
				return new ShadowMediaPlayer.MediaInfo(Ffmpeg.durationMs(path), 0);
			}
		});
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}
}
