/*
 * Builds an ffmpeg argument list from the shared CalviTec settings, hands it to a bound
 * transcoding service, and shows the job's progress and result on screen. onCreate registers a
 * finish receiver, binds the Transcode service and derives the output path. The transcode button
 * either asks before overwriting an existing file or calls startTranscode. startTranscode fills
 * commandArgs and passes the array and its length to the binder. Progress comes back through
 * onProgress as an int that is posted to messageHandler, which updates the views and finishes the
 * job at 100. transcodeState gates the buttons: 100 idle, 101 running, 102 done or failed.
 */
package cn.calvitec.google2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.utils.io.file.FileUtil;

import cn.calvitec.google2.R;
import cn.calvitec.google2.transcode.Transcode;
import cn.calvitec.google2.transcode.TranscodeBinderInterface;
import cn.calvitec.google2.util.CircularProgressView;

import com.umeng.analytics.MobclickAgent;

import app.activity.dialog.AboutListener;
import app.activity.dialog.MainPopupMenu;
import app.activity.dialog.QqJoinListener;
import app.activity.dialog.SettingsListener;
import app.activity.dialog.ShareAppListener;
import app.activity.dialog.SharePopupHolder;
import app.activity.dialog.TranscodeCancelListener;
import app.activity.dialog.TranscodeConfirmListener;
import app.callback.ProgressListener;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.MediaScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 转码Activity类
 */
public class TranscodeActivity extends Activity implements ProgressListener {

    /**
     * Passed to ffmpeg as the -threads value: one per available processor, and never less than 1,
     * even if the runtime reports zero.
     */
    public static final int THREAD_COUNT = Math.max(1, Runtime.getRuntime().availableProcessors());

    private static final String TAG = "TranscodeActivity";
    /**
     * Number of leading commandArgs entries that belong to the current command. startTranscode
     * resets it to 0 and every append post-increments it, so it always points at the next free
     * slot.
     */
    public int commandIndex;
    /**
     * Fixed 256-slot buffer reused for every run. Only the first commandIndex entries are passed
     * on as the command. Slots after that may be null or hold values from an earlier, longer
     * command.
     */
    public String[] commandArgs = new String[256];

    public TextView transcodingTextView; // 转码中 文本视图
    public ImageView backImageView; // 返回上一布局的视图
    public ImageView moreImageView; // 更多图形视图

    public Button prevButton; // 上一步按钮
    public Button doTranscodeButton; // 执行转码按钮

    public CircularProgressView progressView; // 转码进度视图
    public TextView progressTextView; // 百分比文本视图

    public Button backToMainButton;
    public Button playVideoButton;
    public Button videoInfoButton;
    public Button shareButton;
    public Button manageVoutButton;
    public Button moreButton;

    public EditText outFilePathEditText; // 输出路径

    public String inputPath; // 输入文件路径
    public String outputPath; // 输出文件路径
    public String outputBaseName;
    public String fileType;
    /**
     * 100 is set at the end of onCreate, 101 when a transcode starts, and 102 after a failure
     * message or 100% progress. Most buttons, back and onPause check for 101.
     */
    public int transcodeState;
    /**
     * Set when CalviTec.inputFilePath was null at creation. In that case outputPath also stays
     * null, and the buttons check for that.
     */
    public boolean inputMissing = false;

    /**
     * Fixed options come first: overwrite (-y), thread count, input, and a muxing queue of 1024
     * packets. Then the work mode adds its video and audio options, and the output path goes last.
     * For example, shortcut mode at 1280x720, not rotated, with high quality for small files:
     * ffmpeg -y -threads 8 -i in -max_muxing_queue_size 1024 -vf scale=1280:720 -c:v libx264
     * -preset medium -crf 23 -c:a aac out.
     */
    public static void startTranscode(TranscodeActivity activity, String fileIn, String fileOut) {
        Log.d(TAG, "fileIn is " + fileIn + ", fileOut is " + fileOut);

        activity.commandIndex = 0;
        activity.commandArgs[activity.commandIndex++] = "ffmpeg";
        activity.commandArgs[activity.commandIndex++] = "-y";
        activity.commandArgs[activity.commandIndex++] = "-threads";
        activity.commandArgs[activity.commandIndex++] = String.valueOf(THREAD_COUNT);
        activity.commandArgs[activity.commandIndex++] = "-i";
        activity.commandArgs[activity.commandIndex++] = fileIn; // 输入文件
        activity.commandArgs[activity.commandIndex++] = "-max_muxing_queue_size";
        // 加大复用队列大小
        activity.commandArgs[activity.commandIndex++] = "1024";

        // Shortcut mode uses the output size already stored in CalviTec, not a size computed here.
        // When the rotation metadata is 90 or 270, the scale filter gets height:width instead of
        // width:height.
        if(CalviTec.workMode==1) { //判断当前工作模式是否是快捷模式
            // 使用libx264视频编码器，while aac audio encoder.
            // 在该模式下已调好参数，无需用户设置

            //视频参数，统一采用x264视频编码器
            activity.commandArgs[activity.commandIndex++] = "-vf";
            String scaleSize = activity.isRotated()?("scale="+CalviTec.outputHeight+":"+CalviTec.outputWidth):("scale="+CalviTec.outputWidth+":"+CalviTec.outputHeight);
            activity.commandArgs[activity.commandIndex++] = scaleSize;
            activity.appendX264Args();

            //音频参数，统一采用aac音频编码器
            activity.appendAacAudio();
        }else if (CalviTec.workMode == 2) {
            //根据用户设置改变输出视频尺寸
            if(CalviTec.scalePercent!=100){
                // A scale filter is added only when the user chose a percentage other than 100. At
                // 100, no -vf is written and ffmpeg keeps the source size.
                activity.commandArgs[activity.commandIndex++] = "-vf";
                String scaleSize = activity.isRotated()?("scale="+CalviTec.outputHeight+":"+CalviTec.outputWidth):("scale="+CalviTec.outputWidth+":"+CalviTec.outputHeight);
                activity.commandArgs[activity.commandIndex++] = scaleSize;
            }

            //视频参数
            if (CalviTec.videoCodec == 101) { //x264
                // x264 quality maps 101→crf 40, 102→31, 103→23. A lower crf gives higher quality
                // and larger files. Any other quality value adds no rate option at all.
                activity.commandArgs[activity.commandIndex++] = "-c:v";
                activity.commandArgs[activity.commandIndex++] = "libx264";
                activity.commandArgs[activity.commandIndex++] = "-preset";
                activity.commandArgs[activity.commandIndex++] = "medium";

                if (CalviTec.videoQuality == 101) {      //小
                    activity.commandArgs[activity.commandIndex++] = "-crf"; //画质小，视频体积小
                    activity.commandArgs[activity.commandIndex++] = "40";   //画质，0-51，数字越小，质量越高
                } else if (CalviTec.videoQuality == 102) { //清晰
                    activity.commandArgs[activity.commandIndex++] = "-crf"; //其他画质选项
                    activity.commandArgs[activity.commandIndex++] = "31";
                } else if (CalviTec.videoQuality == 103) {
                    activity.commandArgs[activity.commandIndex++] = "-crf"; //其他画质选项
                    activity.commandArgs[activity.commandIndex++] = "23";
                }
            } else if (CalviTec.videoCodec == 102){ //x265
                // Same mapping for x265 with its own crf values: 101→42, 102→35, 103→28.
                activity.commandArgs[activity.commandIndex++] = "-c:v";
                activity.commandArgs[activity.commandIndex++] = "libx265";
                activity.commandArgs[activity.commandIndex++] = "-preset";
                activity.commandArgs[activity.commandIndex++] = "medium";

                if (CalviTec.videoQuality == 101) {      //小
                    activity.commandArgs[activity.commandIndex++] = "-crf";
                    activity.commandArgs[activity.commandIndex++] = "42";
                } else if (CalviTec.videoQuality == 102) { //清晰
                    activity.commandArgs[activity.commandIndex++] = "-crf";
                    activity.commandArgs[activity.commandIndex++] = "35";
                } else if (CalviTec.videoQuality == 103) {
                    activity.commandArgs[activity.commandIndex++] = "-crf";
                    activity.commandArgs[activity.commandIndex++] = "28";
                }
            }else if (CalviTec.videoCodec==103){ //mpeg2video
                if(CalviTec.videoQuality==101){      //小
                    // mpeg2video uses a fixed quantizer (-q:v) instead of crf: 101→40, 102→30,
                    // 103→10, where lower means better. ffmpeg accepts output options in any order
                    // before the output file, so -q:v may come before -c:v.
                    activity.commandArgs[activity.commandIndex++] = "-q:v";
                    activity.commandArgs[activity.commandIndex++] = "40";
                }else if(CalviTec.videoQuality==102){ //清晰
                    activity.commandArgs[activity.commandIndex++] = "-q:v";
                    activity.commandArgs[activity.commandIndex++] = "30";
                }else if(CalviTec.videoQuality==103){
                    activity.commandArgs[activity.commandIndex++] = "-q:v";
                    activity.commandArgs[activity.commandIndex++] = "10";
                }
                activity.commandArgs[activity.commandIndex++] = "-c:v";
                activity.commandArgs[activity.commandIndex++] = "mpeg2video";
            }else if(CalviTec.videoCodec==104){ //mpeg4
                if(CalviTec.videoQuality==101){      //小
                    // mpeg4 uses the same quantizer scheme: 101→40, 102→15, 103→10.
                    activity.commandArgs[activity.commandIndex++] = "-q:v";
                    activity.commandArgs[activity.commandIndex++] = "40";
                }else if(CalviTec.videoQuality==102){ //清晰
                    activity.commandArgs[activity.commandIndex++] = "-q:v";
                    activity.commandArgs[activity.commandIndex++] = "15";
                }else if(CalviTec.videoQuality==103){
                    activity.commandArgs[activity.commandIndex++] = "-q:v";
                    activity.commandArgs[activity.commandIndex++] = "10";
                }
                activity.commandArgs[activity.commandIndex++] = "-c:v";
                activity.commandArgs[activity.commandIndex++] = "mpeg4";
            }

            //音频参数
            if (CalviTec.removeAudio) { //去除音频，优先级最高
                // -an drops every audio stream, so the audio codec setting is ignored whenever
                // removeAudio is set.
                activity.commandArgs[activity.commandIndex++]="-an";
            } else {
                if (CalviTec.audioCodec==101){ //使用AAC编码
                    // Audio codec codes: 101 aac, 102 libmp3lame, 103 mp2, 104 libvorbis. Any
                    // other code adds no -c:a, and ffmpeg picks its default audio encoder for the
                    // container.
                    activity.commandArgs[activity.commandIndex++] = "-c:a";
                    activity.commandArgs[activity.commandIndex++] = "aac";
                }else if (CalviTec.audioCodec==102){ //包括了mp3
                    activity.commandArgs[activity.commandIndex++] = "-c:a";
                    activity.commandArgs[activity.commandIndex++] = "libmp3lame";
                }else if (CalviTec.audioCodec==103){
                    activity.commandArgs[activity.commandIndex++] = "-c:a";
                    activity.commandArgs[activity.commandIndex++] = "mp2";
                }else if (CalviTec.audioCodec==104){
                    activity.commandArgs[activity.commandIndex++] = "-c:a";
                    activity.commandArgs[activity.commandIndex++] = "libvorbis";
                }
            }

        } else { // 自动模式

            // Auto mode derives the output size from the source size stored in CalviTec.
            int vw = CalviTec.sourceWidth;
            int vh = CalviTec.sourceHeight;

            // The ladder tries the factors 2/3, 1/2, 1/3, 1/4, 1/5, 1/6 and 1/7 in turn, and uses
            // the first one that brings the larger side below 700. A source already under 700 also
            // gets 2/3. For 1920x1080: 1280, 960 and 960 are too large, then 1920/3 = 640, so the
            // size is 640x360. For 1280x720: 853x480 becomes 852x480 after even rounding.
            if (activity.maxOf(vw, vh) >= 700) {
                if (activity.maxOf(vw * 2 / 3, vh * 2 / 3) >= 700) {
                    if (activity.maxOf(vw / 2, vh / 2) >= 700) {
                        if (activity.maxOf(vw / 3, vh / 3) >= 700) {
                            if (activity.maxOf(vw / 4, vh / 4) >= 700) {
                                if (activity.maxOf(vw / 5, vh / 5) >= 700) {
                                    if (activity.maxOf(vw / 6, vh / 6) >= 700) {
                                        if (activity.maxOf(vw / 7, vh / 7) < 700) {
                                            activity.setScaledSize(vw / 7, vh / 7);
                                        } else {
                                            // Reached only when the larger side divided by 7 is
                                            // still at least 700, i.e. a side of 4900 or more. The
                                            // size is then fixed at 640x360 whatever the source
                                            // proportions.
                                            activity.setScaledSize(640, 360);
                                        }
                                    } else {
                                        activity.setScaledSize(vw / 6, vh / 6);
                                    }
                                } else {
                                    activity.setScaledSize(vw / 5, vh / 5);
                                }
                            } else {
                                activity.setScaledSize(vw / 4, vh / 4);
                            }
                        } else {
                            activity.setScaledSize(vw / 3, vh / 3);
                        }
                    } else {
                        activity.setScaledSize(vw / 2, vh / 2);
                    }
                } else {
                    activity.setScaledSize(vw * 2 / 3, vh * 2 / 3);
                }
            } else {
                activity.setScaledSize(vw * 2 / 3, vh * 2 / 3);
            }

            //视频参数，统一采用x264视频编码器
            activity.commandArgs[activity.commandIndex++] = "-vf";
            // Auto mode always writes a scale filter, using the size just stored by setScaledSize,
            // and always encodes with x264 and aac.
            String scaleSize = activity.isRotated()?("scale="+CalviTec.outputHeight+":"+CalviTec.outputWidth):("scale="+CalviTec.outputWidth+":"+CalviTec.outputHeight);
            activity.commandArgs[activity.commandIndex++] = scaleSize;
            activity.appendX264Args();
            //音频参数，统一采用aac音频编码器
            activity.appendAacAudio(); //音频部分
        }

        // ffmpeg treats the trailing argument as the output, so this must be appended after every
        // option.
        activity.commandArgs[activity.commandIndex++] = fileOut; //目标文件
        // Arrays.toString prints all 256 slots, including the unused tail past commandIndex.
        Log.d(TAG, "doTranscode : command line : " + Arrays.toString(activity.commandArgs));

        // The command is handed over only once onServiceConnected has supplied the binder. The
        // activity registers itself as the progress callback first, so updates reach onProgress.
        if (activity.transcodeBinder != null) {
            activity.transcodeBinder.setProgressCallback(activity);
            activity.transcodeBinder.doFFmpegTranscode(activity.commandArgs, activity.commandIndex);
        }
    }

    // 视频编码中的 x264参数配置
    public final void appendX264Args() {
        // Fixed x264 settings, with crf chosen from the input size and a preference (see below).
        commandArgs[commandIndex++] = "-c:v";
        commandArgs[commandIndex++] = "libx264";
        commandArgs[commandIndex++] = "-preset";
        commandArgs[commandIndex++] = "medium";

        // The preference is read fresh on each call, so a changed setting applies to the next
        // transcode.
        SharedPreferences pre = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        boolean isHighQualityForSmallFile = pre.getBoolean("isHighQualityForSmallFile", true);

        // 419430400 bytes is 400 × 1024 × 1024. Inputs larger than that always get crf 31. Smaller
        // inputs get 23 when isHighQualityForSmallFile is true (also the default when it is
        // unset), and 31 otherwise.
        if(CalviTec.inputFileSize> 419430400L){
            commandArgs[commandIndex++] = "-crf";
            commandArgs[commandIndex++] = "31";
        }else if(isHighQualityForSmallFile){
            commandArgs[commandIndex++] = "-crf";
            commandArgs[commandIndex++] = "23";
        }else {
            commandArgs[commandIndex++] = "-crf";
            commandArgs[commandIndex++] = "31";
        }
    }

    // 判断视频旋转信息
    public final boolean isRotated() {
        // The check is a substring test on the rotation metadata text. "90" and "270" give true;
        // "0", "180", null or empty give false. Any text containing "90", such as "-90", also
        // gives true.
        boolean result = false;
        String str = CalviTec.rotation;
        if (str != null && str.length() > 0 && (str.contains("90") || str.contains("270"))) {
            result = true;
        }
        return result;
    }

    /**
     * Rounds each side down to an even number, since x264 with common chroma subsampling needs
     * even dimensions. For example, 853x479 is stored as 852x478. The result is written to the
     * shared CalviTec output size, which the scale filter and the info dialog later read.
     */
    public final void setScaledSize(int width, int height) {
        int w = width / 2 * 2;
        int h = height / 2 * 2;
        CalviTec.outputWidth = w;
        CalviTec.outputHeight = h;
    }

    /**
     * Same result as Math.max for ints. Used only by the auto-mode size ladder.
     */
    public final int maxOf(int a, int b) {
        return a < b ? b : a;
    }

    // 输出文件的扩展名处理
    public final String appendOutputExtension(String filePath) {
        String result;
        // ffmpeg picks the container from the file extension, so this mapping selects the output
        // format: 101 mp4, 102 flv, 103 ts, 104 3gp, 105 mkv, 107 webm. 106 and any unknown code
        // fall back to .mp4.
        switch (CalviTec.outputFormat) {
            case 101:
                result = filePath + ".mp4";
                break;
            case 102:
                result = filePath + ".flv";
                break;
            case 103:
                result = filePath + ".ts";
                break;
            case 104:
                result = filePath + ".3gp";
                break;
            case 105:
                result = filePath + ".mkv";
                break;
            case 107:
                result = filePath + ".webm";
                break;
            default:
                result = filePath + ".mp4";
        }
        return result;
    }

    // 音频部分配置
    public final void appendAacAudio() {
        // Used by shortcut and auto modes. Pro mode writes its own audio options.
        commandArgs[commandIndex++] = "-c:a";
        commandArgs[commandIndex++] = "aac";
    }

    /**
     * Null until onServiceConnected runs, because bindService is asynchronous. Every use in this
     * class checks for null first.
     */
    public TranscodeBinderInterface transcodeBinder;
    public TranscodeServiceConnection serviceConnection = new TranscodeServiceConnection();

    public class TranscodeServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast succeeds only if the service's onBind returns an object implementing
            // TranscodeBinderInterface.
            transcodeBinder = (TranscodeBinderInterface) service;
            Log.v(TAG, "onServiceConnected , mTranscodeBinder is " + transcodeBinder);
        }

        /**
         * Nothing is done on disconnect, so transcodeBinder keeps the last binder it was given.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

    /**
     * message.what carries three kinds of value: -200 for failure, -100 to fill the info dialog,
     * and any other value as a percentage. The callback returns false, so the Handler's own
     * handleMessage is also invoked; a plain Handler does nothing there.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Failure also sets state 102, which unlocks the result buttons just as completion
            // does.
            if (msg.what == -200) {
                transcodingTextView.setText(R.string.transcode_activity_transcode_failure_text);
                transcodeState = 102;
            } else if (msg.what == -100) { // 获取视频信息
                // The displayed name is the part of outputPath after its last slash.
                int slashIndex = outputPath.lastIndexOf("/");
                String fileNameText = getString(R.string.video_info_popup_file_name_text) + (slashIndex != -1 ? outputPath.substring(slashIndex + 1) : null);
                fileNameTextView.setText(fileNameText);

                File file = new File(outputPath);
                if (file.exists()) {
                    String fileSize = FileUtil.formatFileSize(file.length());
                    // 文件大小
                    fileSize = getString(R.string.main_activity_filesize_text) + fileSize;
                    fileSizeTextView.setText(fileSize);

                    // 压缩率
                    double rate = CalviTec.inputFileSize / (double) file.length();
                    String reduceRate = getString(R.string.video_info_popup_reduce_rate_text) + String.format("%.2f", rate);
                    reduceRateTextView.setText(reduceRate);

                    // 日期
                    long time = file.lastModified();
                    // File date shown in local time in yyyy-MM-dd HH:mm:ss form, e.g. 2-digit
                    // month and 24-hour clock.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(time);
                    String dataString = sdf.format(date);
                    dataString = getString(R.string.video_info_popup_file_date_text) + dataString;
                    fileDateTextView.setText(dataString);
                }

                // 文件路径
                String filePath = getString(R.string.video_info_popup_file_path_text) + outputPath;
                filePathTextView.setText(filePath);

                // Fills duration, videoWidth and videoHeight from the output file. It must run
                // before the lines below read those fields.
                getVidInfoDuration();
                // 时长
                String temp;
                long hour = 0;
                long minute = 0;
                int secondTemp = 0;
                // duration holds milliseconds as text. For example, "3725000" is 3725 s, which
                // gives hour 1, remainder 125 s, minute 2, second 5, shown as "01:02:05". A null
                // or empty value shows "00:00:00".
                if (duration != null && duration.length() > 0) {
                    int second = Integer.parseInt(duration) / 1000;
                    // 天
                    secondTemp = second / 86400;
                    // 小时
                    second = second % 86400;
                    hour = second / 3600;
                    // 分钟
                    second = second % 3600;
                    minute = second / 60;
                    // 秒
                    secondTemp = second % 60;
                    temp = String.format("%02d", hour) + ":"
                            + String.format("%02d", minute) + ":"
                            + String.format("%02d", secondTemp);
                } else {
                    temp = "00:00:00";
                }
                // The field is overwritten with display text here. It is reset on the next
                // getVidInfoDuration call.
                duration = getString(R.string.video_info_popup_duration_text) + temp;
                durationTextView.setText(duration);

                // 分辨率
                String resolutionText = getString(R.string.video_info_popup_resolution_text) + videoWidth + "x" + videoHeight;
                resolutionTextView.setText(resolutionText);

            } else {
                // Progress path: the percentage goes to the label and the circular view, and 100
                // or more completes the job.
                String s = String.valueOf(msg.what) + "%";
                progressTextView.setText(s);
                progressView.setProgress(msg.what);
                if (msg.what >= 100) {
                    transcodeState = 102;
                    transcodingTextView.setText(R.string.transcode_activity_done_transcoding_text);
                    // Completion hands the output file and a video mime type to MediaScanner and
                    // connects it, so other apps can list the file.
                    File file = new File(outputPath);
                    if (file.exists()) {
                        MediaScanner mediaScanner = new MediaScanner(TranscodeActivity.this);
                        mediaScanner.target = file;
                        mediaScanner.mimeType = "video/*";
                        mediaScanner.connection.connect();
                    }
                    // Both preferences default to true when unset.
                    SharedPreferences pre = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
                    boolean isVibrator = pre.getBoolean("isVibrator", true);
                    boolean isKeepScreenOn = pre.getBoolean("isKeepScreenOn", true);

                    if (isVibrator) {
                        Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);// 获取系统震动服务
                        // Vibrates for 1000 ms.
                        mVibrator.vibrate(1000); // 设置震动时间
                    }
                    // onCreate always sets keep-screen-on. It is cleared here only when the
                    // preference turns it off, so with the default it stays on after completion.
                    if (!isKeepScreenOn) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
            return false;
        }
    });

    // 接收结束广播后关闭本Activity
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        // Triggered by the "cn.calvitec.google2.finish.activity" broadcast, which backToMainButton
        // sends. Every activity listening for that action closes, including this one.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy. The two calls must stay paired, or
        // unregisterReceiver will fail.
        IntentFilter intentFilter = new IntentFilter("cn.calvitec.google2.finish.activity");
        registerReceiver(finishReceiver, intentFilter);

        Intent intent = new Intent(this, Transcode.class);
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives later in
        // onServiceConnected, not on return from this call.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        // A window feature must be requested before setContentView, and the custom title layout
        // can only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_transcode);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.transcode_activity_title_bar);
        TextView transcodeTextView = findViewById(R.id.transcode_activity_trascode_text_view);
        String titleText;
        // The title suffix follows the work mode: 0 auto, 1 shortcut, 2 pro. Any other value also
        // shows auto.
        if (CalviTec.workMode == 0) {
            titleText = getString(R.string.transcode_activity_title_text)
                    + getString(R.string.auto_work_mode_string_text);
        } else if (CalviTec.workMode == 1) {
            titleText = getString(R.string.transcode_activity_title_text)
                    + getString(R.string.shortcut_work_mode_string_text);
        } else if (CalviTec.workMode == 2) {
            titleText = getString(R.string.transcode_activity_title_text)
                    + getString(R.string.pro_work_mode_string_text);
        } else{
            titleText = getString(R.string.transcode_activity_title_text)
                    + getString(R.string.auto_work_mode_string_text);
        }
        transcodeTextView.setText(titleText);
        // Keeps the screen awake while transcoding. The completion branch may clear this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        outFilePathEditText = findViewById(R.id.transcode_activity_outfile_path_edit_text_id);

        // With no input, outputPath and outputBaseName stay null and no output folder is created.
        inputPath = CalviTec.inputFilePath;
        if (inputPath == null) {
            inputMissing = true;
        } else { // 输入文件不为空
            inputMissing = false;
            // 生成路径：存储卡 + cn.calvitec (即：/sdcard/cn.calvitec)
            File dir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = FileUtil.getFileNameNoExt(inputPath); // 视频文件名称

            // For an input named clip and a tag "HelloWorld", the base becomes
            // …/cn.calvitec/vout/clip_HelloW, because the tag is cut to at most 6 characters. With
            // no tag it becomes clip_MIO.
            outputBaseName = dir.getAbsolutePath() + "/" + fileName;
            if(CalviTec.outputNameTag!=null&&CalviTec.outputNameTag.length()>0){
                outputBaseName = outputBaseName + "_" + CalviTec.outputNameTag.substring(0, Math.min(6, CalviTec.outputNameTag.length()));
            }else {
                outputBaseName = outputBaseName + "_MIO";
            }
            // fileType is only logged in this class.
            fileType = FileUtil.getFileType(inputPath); // 视频文件类型

            Log.v(TAG, "type is " + fileType + ",outfileName is " + outputBaseName + ",selectedOutFormat is " + CalviTec.outputFormat);

            // The extension follows the current outputFormat, so outputPath is fixed when the
            // activity is created.
            outputPath = appendOutputExtension(outputBaseName);

            // Shows the path relative to external storage. For example,
            // /storage/emulated/0/cn.calvitec/vout/clip_MIO.mp4 is shown as
            // /cn.calvitec/vout/clip_MIO.mp4.
            outFilePathEditText.setText(outputPath.replace(Environment.getExternalStorageDirectory().toString(), ""));
        }

        transcodingTextView = findViewById(R.id.transcode_activity_transcoding_text_view_id);

        backImageView = findViewById(R.id.transcode_activity_back_image_view);
        moreImageView = findViewById(R.id.transcode_activity_more_image_view);
        prevButton = findViewById(R.id.transcode_activity_prev_btn_id);
        doTranscodeButton = findViewById(R.id.transcode_activity_do_transcode_btn_id);
        progressView = findViewById(R.id.transcode_activity_progress_id);
        progressTextView = findViewById(R.id.transcode_activity_progress_text_view_id);
        backToMainButton = findViewById(R.id.transcode_activity_result_back_main_activity_btn_id);
        playVideoButton = findViewById(R.id.transcode_activity_result_play_video_btn_id);
        videoInfoButton = findViewById(R.id.transcode_activity_result_video_info_btn_id);
        shareButton = findViewById(R.id.transcode_activity_result_share_btn_id);
        manageVoutButton = findViewById(R.id.transcode_activity_manage_vout_btn_id);
        moreButton = findViewById(R.id.transcode_activity_more_btn_id);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mBackImageView onClick");
                finish();
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mMoreImageView onClick");
                MainPopupMenu menu = new MainPopupMenu(TranscodeActivity.this, moreImageView);
                menu.show();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mPrevStepBtn onClick");
                // While running, going back first asks whether to stop the transcode instead of
                // leaving.
                if (transcodeState == 101) {
                    showInterruptDialog();
                } else {
                    finish();
                }
            }
        });

        doTranscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mDoTranscodeBtn onClick");
                // Refuses a second start while a job runs, and refuses to start without an input.
                if (transcodeState == 101) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (inputMissing) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_infile_null_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }

                File file = new File(outputPath);
                // The command contains -y, so ffmpeg would overwrite silently. This dialog is
                // where the user confirms instead, through TranscodeCancelListener and
                // TranscodeConfirmListener, both of which get this activity and the dialog.
                if (file.exists()) {
                    CustomDialog dialog = new CustomDialog(TranscodeActivity.this);
                    dialog.show();

                    TextView title = dialog.findViewById(R.id.custom_dialog_title_text_view_id);
                    TextView message = dialog.findViewById(R.id.custom_dialog_dialog_message_text_view_id);
                    Button buttonCancel = dialog.findViewById(R.id.custom_dialog_cancel_button_id);
                    Button buttonConfirm = dialog.findViewById(R.id.custom_dialog_confirm_button_id);

                    title.setText(getString(R.string.activity_dialog_alert_title));
                    message.setText(getString(R.string.transcode_activity_dialog_file_exist));
                    buttonCancel.setText(getString(R.string.transcode_activity_dialog_cancel));
                    buttonConfirm.setText(getString(R.string.transcode_activity_dialog_confirm));

                    buttonCancel.setOnClickListener(new TranscodeCancelListener(TranscodeActivity.this, dialog));
                    buttonConfirm.setOnClickListener(new TranscodeConfirmListener(TranscodeActivity.this, dialog));

                } else {
                    // The state and progress views are reset before the command is built, so
                    // progress messages arrive against a zeroed display.
                    transcodingTextView.setText(R.string.transcode_activity_transcoding_text);
                    transcodeState = 101;
                    progressTextView.setText("0%");
                    progressView.setProgress(0);
                    startTranscode(TranscodeActivity.this, inputPath, outputPath);
                }
            }
        });

        backToMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mResultBackMainActivityBtn onClick");
                if (transcodeState == 101) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text, Toast.LENGTH_SHORT).show();
                } else {
                    // The broadcast reaches finishReceiver, which closes this activity as well.
                    sendBroadcast(new Intent("cn.calvitec.google2.finish.activity")); //销毁子Activity
                }
            }
        });

        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mResultPlayVideoBtn onClick");
                if (transcodeState == 101) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (outputPath == null) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_infile_null_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Opens the output in whatever video player handles a file URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(outputPath)), "video/*");
                startActivity(intent);
            }
        });

        videoInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mResultVideoInfoBtn onClick");
                if (transcodeState == 101) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (outputPath == null) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_infile_null_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(outputPath);
                if (file.exists()) {
                    // Each open creates a new dialog and rebinds the info fields to its views. The
                    // -100 message is posted 100 ms later so that messageHandler fills those views
                    // on its own thread.
                    Dialog dialog = new AlertDialog.Builder(TranscodeActivity.this, R.style.MyAlertDialog).show();
                    dialog.getWindow().setContentView(R.layout.transcode_activity_video_info);
                    // 可以点击屏幕任何地方关闭对话框
                    dialog.setCanceledOnTouchOutside(true);
                    fileNameTextView = dialog.getWindow().findViewById(R.id.video_info_popup_file_name_text_view_id);
                    fileSizeTextView = dialog.getWindow().findViewById(R.id.video_info_popup_file_size_text_view_id);
                    reduceRateTextView = dialog.getWindow().findViewById(R.id.video_info_popup_reduce_rate_text_view_id);
                    resolutionTextView = dialog.getWindow().findViewById(R.id.video_info_popup_resolution_text_view_id);
                    durationTextView = dialog.getWindow().findViewById(R.id.video_info_popup_duration_text_view_id);
                    fileDateTextView = dialog.getWindow().findViewById(R.id.video_info_popup_file_date_text_view_id);
                    filePathTextView = dialog.getWindow().findViewById(R.id.video_info_popup_file_path_text_view_id);
                    messageHandler.sendEmptyMessageDelayed(-100, 100);
                }else {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mResultShareVideoBtn onClick");
                if (transcodeState == 101) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (outputPath == null) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_infile_null_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(outputPath);
                // Does nothing when the output file does not exist.
                if (!file.exists()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.transcode_activity_result_share_btn_text)));
            }
        });

        manageVoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mResultManageVoutBtn onClick");
                if (transcodeState == 101) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocked while running, like the other result buttons.
                Intent intent = new Intent(TranscodeActivity.this, ManageVoutActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mResultMoreFuncBtn onClick");
                if (transcodeState == 101) {
                    Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text, Toast.LENGTH_SHORT).show();
                    return;
                }

                SharePopupHolder holder = new SharePopupHolder(TranscodeActivity.this, moreButton);
                View contentView = LayoutInflater.from(holder.context).inflate(R.layout.more_popup_window_layout, null);
                // The popup is focusable and wraps its content. A background drawable is set along
                // with outside-touchable so that a touch outside dismisses it.
                holder.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                holder.popupWindow.setContentView(contentView);

                holder.popupWindow.setTouchable(true);
                holder.popupWindow.setOutsideTouchable(true);
                holder.popupWindow.setBackgroundDrawable(new BitmapDrawable());

                TextView shareApp, joinQQ, settings, about;
                shareApp = contentView.findViewById(R.id.more_popup_window_share_app_text_view_id);
                joinQQ = contentView.findViewById(R.id.more_popup_window_joinqq_text_view_id);
                settings = contentView.findViewById(R.id.more_popup_window_settings_text_view_id);
                about = contentView.findViewById(R.id.more_popup_window_about_text_view_id);

                // Each menu entry gets a listener built around the same holder, which carries the
                // context, the anchor and the popup.
                shareApp.setOnClickListener(new ShareAppListener(holder));
                joinQQ.setOnClickListener(new QqJoinListener(holder));
                settings.setOnClickListener(new SettingsListener(holder));
                about.setOnClickListener(new AboutListener(holder));

                holder.popupWindow.showAsDropDown(holder.anchorView, Gravity.BOTTOM, -440);
            }
        });
        // Set last, so the activity is idle once setup is finished.
        transcodeState = 100;
    }

    /**
     * Fields for the info dialog, reassigned each time that dialog opens and read by the -100
     * branch of messageHandler.
     */
    public TextView fileNameTextView;
    public TextView fileSizeTextView;
    public TextView reduceRateTextView;
    public TextView resolutionTextView;
    public TextView durationTextView;
    public TextView fileDateTextView;
    public TextView filePathTextView;
    /**
     * Holds the retriever's millisecond text, and then the formatted display text after the
     * handler runs.
     */
    public String duration;
    public int videoWidth;
    public int videoHeight;

    // 读取输出文件的时长和分辨率
    private void getVidInfoDuration() {
        // Reads the file through a descriptor. The stream is closed by try-with-resources as soon
        // as setDataSource returns, and the extract calls then work on the retriever alone.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String inputfile = new File(outputPath).getAbsolutePath();
            try (FileInputStream inputStream = new FileInputStream(inputfile)) {
                retriever.setDataSource(inputStream.getFD());
            }
        } catch (IOException e) {
            // If the file cannot be opened, the duration shows as zero and the size falls back to
            // the output size computed before the transcode.
            duration = "";
            videoWidth = CalviTec.outputWidth;
            videoHeight = CalviTec.outputHeight;
            return;
        }

        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String wstr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String hstr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        Log.v(TAG, "getVidInfoDuration 1 :" + wstr + "," + hstr);
        // Missing width or height metadata, for example for a file without a video stream, also
        // falls back to the computed output size.
        if (wstr == null || hstr == null) {
            videoWidth = CalviTec.outputWidth;
            videoHeight = CalviTec.outputHeight;
        } else {
            videoWidth = Integer.parseInt(wstr);
            videoHeight = Integer.parseInt(hstr);
        }
        try {
            // release is called only on the path where setDataSource succeeded.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 用于上一步按钮事件，中止转码
    public final void showInterruptDialog() {
        // Shared by the previous-step button and the back key while state is 101.
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();

        TextView title = dialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView message = dialog.findViewById(R.id.custom_dialog_dialog_message_text_view_id);
        Button buttonCancel = dialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button buttonConfirm = dialog.findViewById(R.id.custom_dialog_confirm_button_id);

        title.setText(getString(R.string.activity_dialog_alert_title));
        message.setText(getString(R.string.transcode_activity_dialog_interrupt_transcode));
        buttonCancel.setText(getString(R.string.activity_dialog_cancel));
        buttonConfirm.setText(getString(R.string.activity_dialog_confirm));

        // 取消按钮，点击后关闭提示框
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mDialogButtonCancel onClick");
                dialog.dismiss(); // 关闭提示框
            }
        });

        // 确认按钮，点击后中断转码
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mDialogButtonConfirm onClick");
                // Asks the service to stop ffmpeg. This dialog does not change transcodeState
                // itself.
                if (transcodeBinder != null) {
                    transcodeBinder.exitFFmpegTranscode();
                }
                dialog.dismiss(); // 关闭提示框
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        // Back is intercepted only while a transcode runs. Otherwise it behaves normally.
        if (transcodeState == 101) {
            showInterruptDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the register and bind done in onCreate.
        unregisterReceiver(finishReceiver);
        unbindService(serviceConnection);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // While a job runs, leaving the screen asks the service to go to the foreground. onResume
        // asks it to leave the foreground, so the two calls pair around visibility.
        if (transcodeState == 101) {
            if (transcodeBinder != null) {
                transcodeBinder.startServiceForeground();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent pause and resume calls track the analytics session for this screen.
        MobclickAgent.onResume(this);
        if (transcodeBinder != null) {
            transcodeBinder.stopServiceForeground();
        }
    }

    @Override
    public void onProgress(int progress) {
        Log.v(TAG, "onListener progress is " + progress);
        // The raw value becomes message.what, so a negative code sent through this callback
        // selects the matching branch in messageHandler.
        messageHandler.sendEmptyMessage(progress);
    }

}
