/* Stand-in for the work of the native libraries libffmpeg/libffmpegv6 (stubs/native/ffmpeg_jni.c forwards here): runs Debian's ffmpeg and ffprobe. */
package stubs.ffmpeg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Ffmpeg {
	private static int videoWidth;
	private static int videoHeight;
	private static int bitrate;
	private static int framerate;

	/** {width, height, rotation}: rotation 0 upright, 1 shown turned 90 degrees clockwise, 2 turned 270. */
	public static int[] getVideoRealWidthHeight(String path) {
		Map<String, String> info = probe(path);
		int clockwise = ((-number(info.get("rotation"))) % 360 + 360) % 360;
		int rotation = clockwise == 90 ? 1 : clockwise == 270 ? 2 : 0;
		return new int[] { number(info.get("width")), number(info.get("height")), rotation };
	}

	/** Draws the first frame, scaled to width x height, into bitmap; returns the duration in ms. */
	public static int getVideoInfo(int width, int height, String path, Bitmap bitmap) {
		Map<String, String> info = probe(path);
		videoWidth = number(info.get("width"));
		videoHeight = number(info.get("height"));
		bitrate = number(info.get("bit_rate"));
		String[] rate = info.containsKey("r_frame_rate") ? info.get("r_frame_rate").split("/") : new String[] { "0", "1" };
		framerate = Math.round((float) number(rate[0]) / Math.max(1, number(rate[1])));
		byte[] rgba = run("ffmpeg", "-v", "error", "-i", path, "-frames:v", "1", "-vf", "scale=" + width + ":" + height,
				"-f", "rawvideo", "-pix_fmt", "rgba", "-");
		if (bitmap != null && rgba.length >= width * height * 4) {
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
						| (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
			}
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		return durationMs(info);
	}

	public static int getVideoWidth() {
		return videoWidth;
	}

	public static int getVideoHeight() {
		return videoHeight;
	}

	public static int getBitrate() {
		return bitrate;
	}

	public static int getFramerate() {
		return framerate;
	}

	/** The file's duration in ms (0 when it can't be read). */
	public static int durationMs(String path) {
		return durationMs(probe(path));
	}

	private static int durationMs(Map<String, String> info) {
		return info.containsKey("duration") && !info.get("duration").equals("N/A")
				? (int) (Double.parseDouble(info.get("duration")) * 1000) : 0;
	}

	/** width, height, r_frame_rate and rotation of the first video stream, duration and bit_rate of the file. */
	private static Map<String, String> probe(String path) {
		String out = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height,r_frame_rate:stream_side_data=rotation:format=duration,bit_rate",
				"-of", "default=nw=1", path));
		Map<String, String> info = new HashMap<String, String>();
		for (String line : out.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				info.put(line.substring(0, eq), line.substring(eq + 1).trim());
			}
		}
		return info;
	}

	private static int number(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Runs a command and returns what it writes to stdout. */
	static byte[] run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[65536];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			process.waitFor();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
