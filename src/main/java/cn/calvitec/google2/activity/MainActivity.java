/*
 * Binds the Transcode service at creation and keeps its binder once connected. It lets the user
 * pick a video, probes it through the binder with this activity as the callback, and shows name,
 * size and resolution from the CalviTec fields that onStatus fills. The three mode buttons store
 * the mode number in CalviTec.workMode and open that mode's first screen. A pick made before the
 * service has connected is ignored, and a failed probe clears the input and the labels. A dialog
 * is shown at start when write storage permission is missing.
 */
package cn.calvitec.google2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.utils.io.file.FileUtil;

import cn.calvitec.google2.R;
import cn.calvitec.google2.transcode.Transcode;
import cn.calvitec.google2.transcode.TranscodeBinderInterface;

import com.umeng.analytics.MobclickAgent;

import app.activity.dialog.MainOkListener;
import app.activity.dialog.MainPopupMenu;
import app.callback.StatusCallback;

import java.io.File;

/**
 * 主界面: picks a video, probes it through the Transcode service and opens the chosen work mode.
 */
public class MainActivity extends Activity implements StatusCallback {

    private static final String TAG = "MainActivity";
    public static final int PICK_VIDEO_REQUEST = 1;
    public static final int STORAGE_PERMISSIONS_REQUEST = 2;

    public ImageView moreImageView;
    public TextView fileNameTextView;
    public TextView fileSizeTextView;
    public TextView resolutionTextView;
    public Button openVideoButton;
    public Button autoButton;
    public Button shortcutButton;
    public Button proButton;

    /**
     * This stays null until onServiceConnected runs; onActivityResult returns early while it is
     * null.
     */
    public TranscodeBinderInterface transcodeBinder;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's onBind to return an object implementing
            // TranscodeBinderInterface, or a ClassCastException is thrown here.
            transcodeBinder = (TranscodeBinderInterface) service;
            Log.v(TAG, "onServiceConnected , mTranscodeBinder is " + transcodeBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection arrives later,
        // so transcodeBinder is still unset when onCreate returns.
        bindService(new Intent(this, Transcode.class), serviceConnection, BIND_AUTO_CREATE);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_activity_title_bar);

        moreImageView = findViewById(R.id.main_activity_more_image_view);
        fileNameTextView = findViewById(R.id.main_activity_file_name_text_view_id);
        fileSizeTextView = findViewById(R.id.main_activity_file_size_text_view_id);
        resolutionTextView = findViewById(R.id.main_activity_resolution_text_view_id);
        openVideoButton = findViewById(R.id.main_activity_open_video_btn_id);
        autoButton = findViewById(R.id.main_activity_auto_btn_id);
        shortcutButton = findViewById(R.id.main_activity_shortcut_btn_id);
        proButton = findViewById(R.id.main_activity_pro_btn_id);

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mMoreImageView onClick");
                new MainPopupMenu(MainActivity.this, moreImageView).show();
            }
        });

        openVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mOpenVideoBtn onClick");
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO_REQUEST);
            }
        });

        // Mode numbers follow the CalviTec workMode values: auto (0) goes straight to the
        // transcode screen, shortcut (1) opens ShortcutActivity and pro (2) opens
        // FunctionActivity.
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mAutoBtn onClick");
                openWorkMode(0, TranscodeActivity.class);
            }
        });

        shortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mShortcutBtn onClick");
                openWorkMode(1, ShortcutActivity.class);
            }
        });

        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mProBtn onClick");
                openWorkMode(2, FunctionActivity.class);
            }
        });

        // 未获得存储权限时提示用户
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // show() creates the dialog; its window content is then replaced by the custom layout,
            // and the OK button is looked up in that layout.
            Dialog dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog).show();
            dialog.getWindow().setContentView(R.layout.main_activity_dialog);
            Button okButton = dialog.getWindow().findViewById(R.id.main_activity_dialog_ok_btn_id);
            okButton.setOnClickListener(new MainOkListener(this, dialog));
        }
    }

    public final void openWorkMode(int workMode, Class<?> activityClass) {
        // The mode is written before the activity starts; nothing else in CalviTec is reset here.
        CalviTec.workMode = workMode;
        Intent intent = new Intent(this, activityClass);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    public void requestStoragePermissions() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but a successful pick with data is ignored, and so is a pick made before the
        // service has bound, which leaves the earlier file info in place.
        if (requestCode != PICK_VIDEO_REQUEST || resultCode != RESULT_OK || data == null || transcodeBinder == null) {
            return;
        }
        String path = getFilePath(data.getData());
        Log.v(TAG, "selected file is " + path);
        CalviTec.inputFilePath = path;
        // Source fields are reset before the probe, so a key the probe does not report keeps its
        // reset value instead of the previous file's.
        CalviTec.sourceWidth = 0;
        CalviTec.sourceHeight = 0;
        CalviTec.rotation = null;
        CalviTec.sourceFormat = null;
        CalviTec.sourceVcodec = null;
        CalviTec.sourceAudioCodec = null;

        // 探测视频信息, 结果经 onStatus 写入 CalviTec
        transcodeBinder.setMediaInfoCallback(this);
        // A null path (the uri resolved to no file) or any non-zero probe result counts as not a
        // video: input path and size are cleared, the three labels emptied and a toast shown.
        if (path == null || transcodeBinder.doFFmpegProbe(new String[]{"ffmpeg", "-i", path}, 3) != 0) {
            CalviTec.inputFilePath = null;
            CalviTec.inputFileSize = 0;
            fileNameTextView.setText(null);
            fileSizeTextView.setText(null);
            resolutionTextView.setText(null);
            Toast.makeText(getApplicationContext(), R.string.main_activity_not_video_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        // File.length() gives 0 for a path that does not exist. The resolution text joins the
        // probed sizes, e.g. 1920 and 1080 give "1920x1080", and reads "0x0" when no size was
        // reported.
        CalviTec.inputFileSize = file.length();
        CalviTec.sourceResolution = CalviTec.sourceWidth + "x" + CalviTec.sourceHeight;
        fileNameTextView.setText(getString(R.string.video_info_popup_file_name_text) + file.getName());
        fileSizeTextView.setText(getString(R.string.main_activity_filesize_text) + FileUtil.formatFileSize(CalviTec.inputFileSize));
        resolutionTextView.setText(getString(R.string.video_info_popup_resolution_text) + CalviTec.sourceResolution);
    }

    /**
     * The path of a file: uri, or the media store's data column of a content: uri; null if neither.
     */
    public final String getFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the DATA column is requested, so index 0 below is that column.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The cursor is closed in finally, so it is released even when moveToFirst or getString
        // throws.
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Probe results: 1 width, 2 height, 3 rotation, 4 container, 5 video codec, 6 audio codec.
     */
    @Override
    public void onStatus(int key, String value) {
        Log.v(TAG, "onStatus : key is " + key + ",value is " + value);
        // Keys 1 and 2 are parsed as integers, so a non-numeric width or height throws
        // NumberFormatException out of the callback; the other keys store the text as given, and
        // unknown keys are ignored.
        switch (key) {
            case 1:
                CalviTec.sourceWidth = Integer.parseInt(value);
                break;
            case 2:
                CalviTec.sourceHeight = Integer.parseInt(value);
                break;
            case 3:
                CalviTec.rotation = value;
                break;
            case 4:
                CalviTec.sourceFormat = value;
                break;
            case 5:
                CalviTec.sourceVcodec = value;
                break;
            case 6:
                CalviTec.sourceAudioCodec = value;
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
