/*
 * Stand-in for the native library "transcode" (FFmpeg behind JNI) that Transcode loads: a
 * Robolectric shadow of its three native methods, enabled in robolectric.properties, which hands
 * the work to Debian's ffmpeg and ffprobe on the PATH and reports back through the real
 * progressCallback and probeCallback.
 */
package cn.calvitec.google2.transcode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(Transcode.class)
public class ShadowTranscode extends ShadowService {
	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

	@RealObject
	private Transcode transcode;
	private volatile Process process;

	/** Starts argv[0..count) in a background thread and returns at once. */
	@Implementation
	protected int doTranscode(String[] argv, int count) {
		List<String> command = Arrays.asList(argv).subList(0, count);
		try {
			process = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectInput(new File("/dev/null")).start();
		} catch (Exception e) {
			transcode.progressCallback(-200);
			return 0;
		}
		final Process running = process;
		new Thread(new Runnable() {
			@Override
			public void run() {
				double duration = 0;
				int last = -1;
				Scanner scanner = new Scanner(running.getInputStream()).useDelimiter("[\r\n]+");
				while (scanner.hasNext()) {
					String line = scanner.next();
					Matcher d = DURATION.matcher(line);
					if (duration == 0 && d.find()) {
						duration = seconds(d);
					}
					Matcher t = TIME.matcher(line);
					if (duration > 0 && t.find()) {
						int p = (int) Math.min(99, seconds(t) * 100 / duration);
						if (p != last) {
							last = p;
							transcode.progressCallback(p);
						}
					}
				}
				int code;
				try {
					code = running.waitFor();
				} catch (InterruptedException e) {
					code = -1;
				}
				transcode.progressCallback(code == 0 ? 100 : -200);
			}
		}).start();
		return 0;
	}

	/** Ends the running ffmpeg, which then reports -200. */
	@Implementation
	protected int exitTranscode() {
		Process running = process;
		if (running != null) {
			running.destroy();
		}
		return 0;
	}

	/**
	 * Runs ffprobe on the path after "-i" and reports 1 width, 2 height, 3 rotation, 4 container,
	 * 5 video codec, 6 audio codec; returns ffprobe's exit code.
	 */
	@Implementation
	protected int doProbe(String[] argv, int count) {
		String path = argv[Arrays.asList(argv).subList(0, count).indexOf("-i") + 1];
		try {
			Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-of", "json",
					"-show_format", "-show_streams", path).start();
			String out = read(probe.getInputStream());
			int code = probe.waitFor();
			if (code != 0) {
				return code;
			}
			JSONObject json = new JSONObject(out);
			JSONArray streams = json.optJSONArray("streams");
			boolean video = false;
			boolean audio = false;
			for (int i = 0; streams != null && i < streams.length(); i++) {
				JSONObject stream = streams.getJSONObject(i);
				String type = stream.optString("codec_type");
				if ("video".equals(type) && !video) {
					video = true;
					transcode.probeCallback(1, String.valueOf(stream.optInt("width")));
					transcode.probeCallback(2, String.valueOf(stream.optInt("height")));
					String rotation = rotation(stream);
					if (rotation != null) {
						transcode.probeCallback(3, rotation);
					}
					transcode.probeCallback(5, stream.optString("codec_name"));
				} else if ("audio".equals(type) && !audio) {
					audio = true;
					transcode.probeCallback(6, stream.optString("codec_name"));
				}
			}
			transcode.probeCallback(4, json.getJSONObject("format").optString("format_name"));
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	private static String rotation(JSONObject stream) {
		JSONObject tags = stream.optJSONObject("tags");
		if (tags != null && tags.has("rotate")) {
			return tags.optString("rotate");
		}
		JSONArray sideData = stream.optJSONArray("side_data_list");
		for (int i = 0; sideData != null && i < sideData.length(); i++) {
			if (sideData.optJSONObject(i).has("rotation")) {
				return String.valueOf(sideData.optJSONObject(i).optInt("rotation"));
			}
		}
		return null;
	}

	private static double seconds(Matcher m) {
		return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
				+ Double.parseDouble(m.group(3));
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
