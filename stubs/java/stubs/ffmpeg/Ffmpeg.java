/* Stand-in for the work of the native libraries libffmpeg/libffmpegv6 (stubs/native/ffmpeg_jni.c forwards here): runs Debian's ffmpeg and ffprobe. */
package stubs.ffmpeg;

import android.graphics.Bitmap;

import org.xvideo.videoeditor.database.ProjData;
import org.xvideo.videoeditor.database.ProjectDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ffmpeg {
	private static int videoWidth;
	private static int videoHeight;
	private static int bitrate;
	private static int framerate;

	// the engine call in progress: its ffmpeg run, and its output length in ms (total) and how much is done
	private static boolean busy;
	private static boolean aborted;
	private static Process running;
	private static int total;
	private static volatile int done;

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
		if (rgba.length >= width * height * 4) {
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

	/** editType 0 trims, 1 splits inputFilePath into pieces; 2 merges inputFilePath. Returns 0 on success. */
	public static int nativeVideoTrimSplitMerging(SerializeEditData data) {
		begin();
		try {
			if (data.editType == 2) {
				return merge(data) ? 0 : 1;
			}
			String input = data.inputFilePath.get(0);
			int count = data.editType == 0 ? data.trimTotalNum : data.splitTotalNum;
			int[] starts = data.editType == 0 ? data.trimStartTime : data.splitStartTime;
			int[] durations = data.editType == 0 ? data.trimDuration : data.splitDuration;
			List<String> outputs = data.editType == 0 ? data.trimFilePath : data.splitOutputFilePath;
			int[] lengths = new int[count];
			for (int i = 0; i < count; i++) {
				lengths[i] = durations[i] > 0 ? durations[i] : durationMs(input) - starts[i];
				total += lengths[i];
			}
			for (int i = 0; i < count; i++) {
				List<String> args = new ArrayList<String>(Arrays.asList("-ss", seconds(starts[i]), "-i", input,
						"-t", seconds(lengths[i])));
				if (data.editType == 0 && data.trimOnlyAudioOrNot == 1) {
					args.add("-vn");
				} else if (data.editType == 0 && data.trimFastOrNot == 1) {
					// copied from the key frame before the start, not encoded again
					args.addAll(Arrays.asList("-c", "copy"));
				}
				args.add(outputs.get(i));
				if (!encode(args, lengths[i])) {
					return 1;
				}
			}
			return 0;
		} finally {
			end();
		}
	}

	/** Joins the inputs one after another, each fitted into the merge size (the first input's size unless preset). */
	private static boolean merge(SerializeEditData data) {
		List<String> inputs = data.inputFilePath;
		int width = data.MergeVideoWidth;
		int height = data.MergeVideoHeight;
		if (data.MergeVideoSizePreset != 1) {
			int[] size = getVideoRealWidthHeight(inputs.get(0));
			width = size[2] == 0 ? size[0] : size[1];
			height = size[2] == 0 ? size[1] : size[0];
		}
		List<String> args = new ArrayList<String>();
		StringBuilder filter = new StringBuilder();
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < inputs.size(); i++) {
			int length = durationMs(inputs.get(i));
			total += length;
			args.add("-i");
			args.add(inputs.get(i));
			filter.append("[" + i + ":v]" + fit(width, height) + "[v" + i + "];");
			if (hasAudio(inputs.get(i))) {
				filter.append("[" + i + ":a]aformat=sample_rates=44100:channel_layouts=stereo[a" + i + "];");
			} else {
				filter.append("anullsrc=r=44100:cl=stereo,atrim=duration=" + seconds(length) + "[a" + i + "];");
			}
			joined.append("[v" + i + "][a" + i + "]");
		}
		filter.append(joined + "concat=n=" + inputs.size() + ":v=1:a=1[v][a]");
		args.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v]", "-map", "[a]",
				data.mergeOutputFilePath.get(0)));
		return encode(args, total);
	}

	/** The video, trimmed, upright, fitted into the output size, with its texts and background music. */
	public static String nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(ProjectDatabase project) {
		ProjData data = project.mProjdata;
		begin();
		try {
			int end = data.videoEndTime > 0 ? data.videoEndTime : durationMs(data.inputFilePath);
			List<String> input = Arrays.asList("-ss", seconds(data.videoStartTime), "-i", data.inputFilePath);
			return transcode(data, input, end - data.videoStartTime, hasAudio(data.inputFilePath));
		} finally {
			end();
		}
	}

	/** The processed picture shown for OuputDuration ms, with the texts and background music. */
	public static String nativePicConvertVideoAddMusicAddSubtitle(ProjectDatabase project) {
		ProjData data = project.mProjdata;
		begin();
		try {
			List<String> input = Arrays.asList("-loop", "1", "-framerate", "25", "-i", data.processedPicFilePath);
			return transcode(data, input, data.OuputDuration, false);
		} finally {
			end();
		}
	}

	/**
	 * Input 0 is the video or picture, then come the text PNGs, the music and the silent track. A text PNG lies at
	 * offset_topleft in the frame as stored, which is turned by the text's rotate (1: 90 degrees, 2: 270)
	 * against the upright frame of video_width x video_height the texts are placed in.
	 */
	private static String transcode(ProjData data, List<String> input, int length, boolean hasAudio) {
		total = length;
		int width = data.outputWidth;
		int height = data.outputHeight;
		if (data.VideoRotateToZero == 0 && data.videoRotation != 0) {
			width = data.outputHeight;
			height = data.outputWidth;
		}
		List<String> args = new ArrayList<String>(input);
		StringBuilder filter = new StringBuilder("[0:v]");
		int index = 1;
		for (TextEntity text : data.textList) {
			if (index == 1) {
				filter.append("scale=" + text.video_width + ":" + text.video_height + "[t0];");
			}
			args.add("-i");
			args.add(text.png_path);
			int x = text.offset_topleft_x;
			int y = text.offset_topleft_y;
			String turn = text.rotate == 1 ? "transpose=1" : text.rotate == 2 ? "transpose=2" : "null";
			String position = text.rotate == 1 ? "main_w-" + y + "-overlay_w:" + x
					: text.rotate == 2 ? y + ":main_h-" + x + "-overlay_h" : x + ":" + y;
			filter.append("[" + index + ":v]" + turn + "[p" + index + "];[t" + (index - 1) + "][p" + index + "]overlay="
					+ position + ":enable='between(t," + seconds(text.start_time) + "," + seconds(text.end_time)
					+ ")'[t" + index + "];[t" + index + "]");
			index++;
		}
		filter.append(fit(width, height) + "[v]");

		String audio = "0:a";
		SoundEntity music = data.backgroundMusic;
		if (music != null) {
			args.add("-i");
			args.add(music.path);
		}
		int musicIndex = index;
		// without music, isAudioMixing 0 (a muted clip) leaves only the silent track
		if (!hasAudio || data.isAudioMixing == 0) {
			if (new File(data.emptyAudioPath == null ? "" : data.emptyAudioPath).isFile()) {
				args.addAll(Arrays.asList("-stream_loop", "-1", "-i", data.emptyAudioPath));
			} else {
				args.addAll(Arrays.asList("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo"));
			}
			audio = (music != null ? index + 1 : index) + ":a";
		}
		if (music != null) {
			// BackgroundMusicVolume is the music's volume against the sound's
			float ratio = data.BackgroundMusicVolume;
			filter.append(";[" + musicIndex + ":a]");
			int musicLength = durationMs(music.path);
			if (data.backgroundMusicTrim == 1) {
				filter.append("atrim=" + seconds(music.start_time) + ":" + seconds(music.end_time) + ",asetpts=PTS-STARTPTS,");
				musicLength = music.end_time - music.start_time;
			}
			filter.append("aresample=44100,");
			if (music.isLoop) {
				filter.append("aloop=loop=-1:size=" + 44100L * musicLength / 1000 + ",");
			}
			filter.append("volume=" + (data.isAudioMixing == 1 ? Math.min(ratio, 1) : 1) + ",apad[m]");
			if (data.isAudioMixing == 1) {
				filter.append(";[" + audio + "]volume=" + Math.min(1 / ratio, 1) + ",apad[s];[s][m]amix=inputs=2:duration=first:normalize=0");
			} else {
				filter.append(";[m]anull");
			}
			filter.append("[a]");
			audio = "[a]";
		}
		args.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v]", "-map", audio,
				"-t", seconds(length), data.outputFilePath));
		return encode(args, length) ? data.outputFilePath : null;
	}

	/** {total, done} in ms of the engine call in progress, both 0 when none runs. */
	public static synchronized void nativeGetTranscodingRunningInfo(int[] info) {
		info[0] = total;
		info[1] = done;
	}

	/** Stops the engine call in progress, if any. */
	public static synchronized void nativeAbortTranscoding() {
		if (busy) {
			aborted = true;
			if (running != null) {
				running.destroy();
			}
		}
	}

	private static synchronized void begin() {
		busy = true;
		aborted = false;
		total = 0;
		done = 0;
	}

	private static synchronized void end() {
		busy = false;
		total = 0;
		done = 0;
	}

	/** Scales into width x height keeping the aspect, centred on black. */
	private static String fit(int width, int height) {
		width -= width % 2;
		height -= height % 2;
		return "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease,pad=" + width + ":" + height
				+ ":(ow-iw)/2:(oh-ih)/2,setsar=1,format=yuv420p";
	}

	private static boolean hasAudio(String path) {
		return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0",
				path).length > 0;
	}

	private static String seconds(int ms) {
		return String.valueOf(ms / 1000.0);
	}

	/** Runs ffmpeg for one output of length ms, counting its progress into done; false when it fails or is aborted. */
	private static boolean encode(List<String> args, int length) {
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-nostdin",
				"-progress", "pipe:1", "-nostats"));
		command.addAll(args);
		int doneBefore = done;
		Process process;
		synchronized (Ffmpeg.class) {
			if (aborted) {
				return false;
			}
			process = start(command);
			running = process;
		}
		boolean ok = false;
		try {
			BufferedReader progress = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = progress.readLine()) != null;) {
				if (line.startsWith("out_time_us=") && !line.endsWith("N/A")) {
					long us = Long.parseLong(line.substring(line.indexOf('=') + 1));
					done = doneBefore + (int) Math.max(0, Math.min(length, us / 1000));
				}
			}
			ok = process.waitFor() == 0;
		} catch (IOException e) {
			// an abort closes the stream
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		synchronized (Ffmpeg.class) {
			running = null;
			return ok && !aborted;
		}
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
	private static byte[] run(String... command) {
		try {
			Process process = start(Arrays.asList(command));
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

	private static Process start(List<String> command) {
		try {
			return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
