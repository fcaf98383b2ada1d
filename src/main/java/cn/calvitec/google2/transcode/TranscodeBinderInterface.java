/*
 * Calls that the transcoding service's binder offers its clients: registering status and progress
 * callbacks, running a probe or transcode with an argument array and core count, stopping, and
 * switching foreground mode.
 */
package cn.calvitec.google2.transcode;

import app.callback.ProgressListener;
import app.callback.StatusCallback;

public interface TranscodeBinderInterface {
	void startServiceForeground();
	void stopServiceForeground();
	int doFFmpegTranscode(String[] argv, int numcore);
	int doFFmpegProbe(String[] argv, int numcore);
	void setMediaInfoCallback(StatusCallback callback);
	void setProgressCallback(ProgressListener callback);
	int exitFFmpegTranscode();

}
