/*
 * Shows every file found below the vout folder on external storage as a grid of thumbnails with
 * sizes, and lets the user toggle, select all, share or delete them. onCreate wires the views and
 * starts LoadVoutTask. That task scans the folder, prunes stale cached thumbnails, and reuses or
 * creates a JPEG thumbnail per file. It then hands the finished rows to itemList and to a new
 * SimpleAdapter on the UI thread. The click handlers flip the gridview_checkbox flag inside those
 * shared row maps and call notifyDataSetChanged, and share and delete read the same flags. The
 * screen closes on the finish broadcast or when the back image is tapped.
 */
package cn.calvitec.google2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.google2.R;

import com.umeng.analytics.MobclickAgent;

import app.ui.common.activity.GridItemViewBinder;
import app.activity.dialog.ManageVoutCancelListener;
import app.activity.dialog.ManageVoutConfirmListener;
import app.activity.dialog.MainPopupMenu;
import app.ui.dialog.CustomDialog;

import lib.common.utils.io.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid screen over the files under cn.calvitec/vout on external storage, letting the user select,
 * share or delete them. Each grid row is a map keyed by gridview_file_url, gridview_checkbox,
 * gridview_filesize and gridview_thumb_nail; a row with no file URL is skipped by selection.
 */
public class ManageVoutActivity extends Activity{

    public ImageView backImageView;
    public ImageView moreImageView;
    public Button deleteButton, shareButton, allSelectButton;
    public GridView gridView;
    /**
     * Last value applied by the select-all button. Each press flips it and writes it to every row
     * with a file URL, so after manual toggles a press may clear rows rather than check them.
     */
    public boolean allSelectStatus = false;

    /**
     * Hint banner. It is hidden at start once the user has closed it, because closing stores
     * needDispNote=false in CalviTecPreference.
     */
    public RelativeLayout noteLayout;
    public ImageView noteCloseImageView;

    /**
     * Rows backing the grid. The adapter is built on this very list, so handlers change its maps
     * in place and then notify the adapter. It stays empty until LoadVoutTask finishes.
     */
    public List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
    /**
     * Looked up lazily in LoadVoutTask.onPreExecute rather than in onCreate.
     */
    public ProgressBar progressBar;
    /**
     * Null until LoadVoutTask.onPostExecute creates it, which is why allSelectAction checks it
     * first.
     */
    public SimpleAdapter adapter;

    /**
     * Closes this screen on the cn.calvitec.google2.finish.activity broadcast. It is registered in
     * onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ManageVoutActivity", "onReceive: " + intent);
            ManageVoutActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.google2.finish.activity"));

        // 添加标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // The custom title feature requested above must come before setContentView, and
        // setFeatureInt can set the title layout only after the content view exists, so these
        // three calls must keep this order.
        setContentView(R.layout.activity_manage_vout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.manage_vout_activity_title_bar);

        backImageView = (ImageView) findViewById(R.id.manage_vout_activity_back_image_view);
        moreImageView = (ImageView) findViewById(R.id.manage_vout_activity_more_image_view);
        noteCloseImageView = (ImageView) findViewById(R.id.manage_vout_activity_note_x_img_id);
        noteLayout = (RelativeLayout) findViewById(R.id.manage_vout_activity_note_id);
        gridView = (GridView) findViewById(R.id.manage_vout_activity_gridview_id);
        deleteButton = (Button) findViewById(R.id.manage_vout_activity_delete_btn_id);
        shareButton = (Button) findViewById(R.id.manage_vout_activity_share_btn_id);
        allSelectButton = (Button) findViewById(R.id.manage_vout_activity_allselect_btn_id2);

        // needDispNote defaults to true, so the hint shows on first launch until the close image
        // is tapped.
        SharedPreferences sh = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
        boolean needDispNote = sh.getBoolean("needDispNote", true);
        if (!needDispNote) {
            noteLayout.setVisibility(View.GONE);
        }

        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ManageVoutActivity", "mBackImageView onClick");
                ManageVoutActivity.this.finish();
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ManageVoutActivity",
                        "mMoreImageView onClick");
                new MainPopupMenu(ManageVoutActivity.this, moreImageView).show();
            }
        });

        noteCloseImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ManageVoutActivity", "mXImageView onClick");
                noteLayout.setVisibility(View.GONE);
                // commit writes synchronously, so the hidden state is stored before any later
                // launch reads it.
                SharedPreferences sh = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                SharedPreferences.Editor editor = sh.edit();
                editor.putBoolean("needDispNote", false);
                editor.commit();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Toggles the tapped row. Positions index itemList directly, and they match the
            // adapter positions because the adapter wraps the same list.
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Map<String, Object> map = itemList.get(position);
                String fileUrl = (String) map.get("gridview_file_url");
                // A row without a file URL cannot be selected, so the tap is ignored.
                if (fileUrl == null) {
                    return;
                }
                // Unboxes the stored flag. Every row built by LoadVoutTask starts at false, so the
                // first tap checks it.
                boolean isCheck = !(Boolean) map.get("gridview_checkbox");
                map.put("gridview_checkbox", isCheck);
                // set stores back the same map object that was already changed in place;
                // notifyDataSetChanged then redraws the checkbox from it.
                itemList.set(position, map);

                adapter.notifyDataSetChanged();
            }
        });

        gridView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ManageVoutActivity", "mDeleteButton onClick");
                deleteAction();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.v("ManageVoutActivity", "mShareButton onClick");
                shareAction();
            }
        });

        allSelectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ManageVoutActivity", "mAllselectButton onClick, allSelectStatus is" + allSelectStatus);
                allSelectAction();
            }
        });

        // Loading starts after every listener is set. Until it finishes itemList is empty, so
        // share and delete only log and return.
        new LoadVoutTask().execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    private void allSelectAction() {
        // Before the load task has built the adapter there are no rows to select.
        if (adapter == null) {
            return;
        }

        // Flips first, then applies the new value. Starting from false, the first press checks all
        // rows with a URL and the second clears them.
        allSelectStatus = !allSelectStatus;
        for (int i = 0; i < itemList.size(); i++) {
            Map<String, Object> map = itemList.get(i);
            String fileUrl = (String) map.get("gridview_file_url");
            if (fileUrl == null) {
                continue;
            }
            map.put("gridview_checkbox", allSelectStatus);
            itemList.set(i, map);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Collects the checked rows as file URIs and opens a share chooser. One file uses ACTION_SEND
     * with a video type, several use ACTION_SEND_MULTIPLE with a wildcard type, and none shows a
     * toast.
     */
    private void shareAction() {
        if (itemList.size() <= 0) {
            Log.v("ManageVoutActivity", "mShareButton : have no vout vid.");
            return;
        }
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (Map<String, Object> map : itemList) {
            if (map == null) {
                continue;
            }
            boolean isCheck = (Boolean) map.get("gridview_checkbox");
            if (isCheck) {
                String filePath = (String) map.get("gridview_file_url");
                uriList.add(Uri.fromFile(new File(filePath)));
            }

        }

        if (uriList.size() > 0) {
            Intent intent;
            // A single URI goes in as one EXTRA_STREAM parcelable, while several need the
            // array-list form that goes with ACTION_SEND_MULTIPLE.
            if (uriList.size() == 1) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
                intent.setType("video/*");
            } else {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            }
            startActivity(Intent.createChooser(intent,
                    getResources().getText(R.string.transcode_activity_result_share_btn_text)));
        } else {
            // Toast Some msg to say not select
            Toast.makeText(getApplicationContext(),
                    R.string.manage_vout_activity_noselect_share_toast_text, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens a confirmation dialog when any row is checked. What happens on cancel or confirm is
     * decided by the two listeners, which receive this activity and the dialog.
     */
    private void deleteAction() {
        if (itemList.size() <= 0) {
            Log.v("ManageVoutActivity", "deleteAction : have no vout vid.");
            return;
        }
        boolean isSelect = false;
        // Stops at the first checked row, leaving isSelect true. With no checked row it ends
        // holding the last row's false.
        for (Map<String, Object> map : itemList) {
            if (map == null) {
                continue;
            }
            isSelect = (Boolean) map.get("gridview_checkbox");
            if (isSelect) {
                break;
            }
        }

        if (isSelect) {
            final CustomDialog dialog = new CustomDialog(ManageVoutActivity.this);
            // The lookups below come after show(), which creates the dialog if needed, so views
            // set up during its creation can be found.
            dialog.show();
            TextView dialogTitle = (TextView) dialog
                    .findViewById(R.id.custom_dialog_title_text_view_id);
            TextView dialogMessage = (TextView) dialog
                    .findViewById(R.id.custom_dialog_dialog_message_text_view_id);
            Button cancelButton = (Button) dialog
                    .findViewById(R.id.custom_dialog_cancel_button_id);
            Button confirmButton = (Button) dialog
                    .findViewById(R.id.custom_dialog_confirm_button_id);

            dialogTitle.setText(
                    ManageVoutActivity.this.getString(R.string.activity_dialog_alert_title));
            dialogMessage.setText(
                    ManageVoutActivity.this.getString(
                            R.string.manage_vout_activity_dialog_delete_vid));
            cancelButton.setText(ManageVoutActivity.this.getString(R.string.activity_dialog_cancel));
            confirmButton
                    .setText(ManageVoutActivity.this.getString(R.string.activity_dialog_confirm));

            cancelButton.setOnClickListener(new ManageVoutCancelListener(ManageVoutActivity.this,
                    dialog));
            confirmButton.setOnClickListener(new ManageVoutConfirmListener(ManageVoutActivity.this,
                    dialog));

        } else {
            // Toast Some msg to say not select
            Log.v("ManageVoutActivity", "deleteAction : not select to delete.");
            Toast.makeText(getApplicationContext(),
                    R.string.manage_vout_activity_noselect_toast_text, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume report so the analytics agent can measure time spent on this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Scans the output folder, removes cached thumbnails that no longer match an output file, then
     * builds the grid rows. doInBackground builds the rows off the UI thread, and onPostExecute
     * moves them into itemList on the UI thread, where the buttons read it.
     */
    public class LoadVoutTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Filled only on the background thread and read only in onPostExecute, so itemList is
         * never changed off the UI thread.
         */
        private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

        @Override
        public void onPreExecute() {
            Log.d("ManageVoutActivity", "onPreExecute()");

            // Looked up on first run only. onPreExecute runs on the UI thread, where view access
            // is allowed.
            if (progressBar == null)
                progressBar = (ProgressBar) findViewById(R.id.manage_vout_activity_gridview_progressbar_id);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            File outDir = Environment.getExternalStorageDirectory();
            File voutdir = new File(outDir, "cn.calvitec/vout/");
            // Output files in every subfolder, sorted oldest first by modification time.
            List<File> voutFiles = listVoutFiles(voutdir.getPath());

            // clear outdated cached thumbnails
            List<String> voutFileNameList = new ArrayList<String>();
            for (File voutFile : voutFiles) {
                if (voutFile == null) {
                    continue;
                }

                String filePath = voutFile.getPath();
                String fileNameNoExt = FileUtil.getFileNameNoExt(filePath);
                if (fileNameNoExt == null) {
                    continue;
                }

                Log.v("ManageVoutActivity", "clearOutdateCachedPng \uff1afileNameNoExt " + fileNameNoExt);

                // A thumbnail's name is the output file's path under vout, with its extension and
                // with folders joined by '_', plus .cache. For example, clip.mp4 maps to
                // clip.mp4.cache, and any cache file outside this set counts as outdated.
                voutFileNameList.add(filePath.substring(voutdir.getPath().length() + 1).replace('/', '_') + ".cache");
            }

            // Names of every cache file present before pruning, including those deleted below.
            // Deleted names cannot match any output file, so they never cause a load later.
            List<String> pngNameList = new ArrayList<String>();
            File outdir = Environment.getExternalStorageDirectory();
            File folderPath = new File(outdir, "cn.calvitec/cache");
            String fileDirPath = folderPath.getPath();

            List<File> fileList = new ArrayList<File>();
            // Walks the cache folder recursively. The sort by age only fixes the order in which
            // files are checked and logged.
            collectFiles(fileDirPath, fileList);
            if (fileList.size() > 0) {
                Collections.sort(fileList, new FileTimeComparator());
            }

            if (fileList.size() > 0) {
                for (File file : fileList) {
                    pngNameList.add(file.getName());

                    if (file.getPath() == null) {
                        continue;
                    }

                    // A cache file whose name does not come from a current output file is removed,
                    // and the removal is reported through FileUtil.notifyFileDeleted.
                    if (!voutFileNameList.contains(file.getName())) {

                        Log.v("ManageVoutActivity", "deleteSingleFile : " + file.getPath());
                        if (file.isFile() && file.exists()) {
                            file.delete();
                        }
                        FileUtil.notifyFileDeleted(ManageVoutActivity.this, file.getPath());

                    }
                }
            }

            // Builds one row per output file, in the same oldest-first order the grid shows.
            for (File voutFile : voutFiles) {
                // Uses the same naming rule as the expected set above; for example, sub/clip.mp4
                // under vout becomes sub_clip.mp4.cache.
                String fileNamePng = voutFile.getPath().substring(voutdir.getPath().length() + 1).replace('/', '_') + ".cache";
                Bitmap bmp = null;

                Log.v("ManageVoutActivity", "pngNameList is " + pngNameList);
                // A cached thumbnail is read back from disk. Otherwise a frame is extracted and
                // written as a JPEG at quality 100 into the cache folder, so the next load can
                // reuse it.
                if (pngNameList.contains(fileNamePng)) {
                    // Get Thumb Bmp
                    bmp = loadThumbBitmap(fileNamePng);
                } else {
                    // Create Thumb Bmp and load
                    bmp = createThumbBitmap(voutFile.getPath());
                    if (bmp != null) {

                        // Cache to Space
                        File targetDir = Environment.getExternalStorageDirectory();
                        File outDirPath = new File(targetDir, "cn.calvitec/cache");
                        if (!outDirPath.exists()) {
                            // mkdir creates only the last level; the cn.calvitec parent is expected
                            // to exist already, because the vout files live under it.
                            outDirPath.mkdir();
                        }
                        File outPath = new File(outDirPath, fileNamePng);
                        // try-with-resources closes the stream even if compress throws. A failed
                        // write only loses the cache file, and the bitmap is still used for this
                        // row.
                        try (FileOutputStream fos = new FileOutputStream(outPath)) {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // A file with no thumbnail, such as one the retriever cannot read, gets no row and
                // stays out of the grid.
                if (bmp == null) {
                    continue;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("gridview_file_url", voutFile.getPath());
                // The size comes from the file channel. Any read failure leaves an empty size
                // label rather than dropping the row.
                try {
                    long size;
                    if (voutFile.exists()) {
                        try (FileInputStream input = new FileInputStream(voutFile)) {
                            size = input.getChannel().size();
                        }
                    } else {
                        // Reports the size as zero when the listed file has vanished since the
                        // scan.
                        Log.e("FileUtil", "\u6587\u4ef6\u4e0d\u5b58\u5728!");
                        size = 0L;
                    }
                    map.put("gridview_filesize", FileUtil.formatFileSize(size));
                } catch (Exception e) {
                    map.put("gridview_filesize", "");
                }
                map.put("gridview_thumb_nail", bmp);
                map.put("gridview_checkbox", false);
                rows.add(map);
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs on the UI thread. It replaces the rows in place so itemList stays the same list
            // object, then builds a fresh adapter over it.
            hideProgressBar();
            itemList.clear();
            itemList.addAll(rows);

            // Binds the thumbnail, checkbox and size keys to the item views in that order;
            // gridview_file_url is kept only for selection and sharing.
            adapter = new SimpleAdapter(ManageVoutActivity.this, itemList,
                    R.layout.activity_manage_vout_griditem,
                    new String[] {
                            "gridview_thumb_nail", "gridview_checkbox", "gridview_filesize"
                    },
                    new int[] {
                            R.id.manage_vout_activity_gridview_item_img_id,
                            R.id.manage_vout_activity_gridview_item_checkbox_id,
                            R.id.manage_vout_activity_gridview_item_filesize_id
                    });
            adapter.setViewBinder(new GridItemViewBinder(ManageVoutActivity.this));
            gridView.setAdapter(adapter);

        }

    }

    /**
     * getFrameAtTime with no argument asks for a representative frame. Any failure while setting
     * the source or extracting the frame gives null, and the retriever is released in every case.
     */
    private Bitmap createThumbBitmap(String voutFilePath)
    {
        Bitmap bmp = null;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(voutFilePath);
            bmp = retr.getFrameAtTime();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bmp;
    }

    /**
     * Decodes a cached thumbnail by name from the cache folder. It returns null when the file is
     * missing or cannot be decoded, and the caller then skips the row.
     */
    private Bitmap loadThumbBitmap(String thumbFileName)
    {
        Bitmap bitmap = null;
        try {
            File outDirPath = Environment.getExternalStorageDirectory();
            File bitmapFile = new File(outDirPath, "cn.calvitec/cache/" + thumbFileName);
            if (bitmapFile.exists()) {
                bitmap = BitmapFactory.decodeFile(bitmapFile.getPath());
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Returns every file below path, oldest first. A missing or non-directory path gives an empty
     * list.
     */
    public static List<File> listVoutFiles(String path) {
        List<File> fileList = new ArrayList<File>();
        collectFiles(path, fileList);
        if (fileList.size() > 0) {
            Collections.sort(fileList, new FileTimeComparator());
        }
        return fileList;
    }

    /**
     * Depth-first walk that appends plain files to fileList and returns that same list. A
     * directory that cannot be listed contributes nothing.
     */
    public static List<File> collectFiles(String outputFile, List<File> fileList) {
        File rootDir = new File(outputFile);
        if (rootDir.isDirectory()) {
            File[] files = rootDir.listFiles();
            if (files == null) {
                return fileList;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    collectFiles(file.getAbsolutePath(), fileList);
                } else {
                    fileList.add(file);
                }
            }
        }
        return fileList;
    }

    /**
     * INVISIBLE hides the bar but keeps its layout space. The null check covers a call made before
     * onPreExecute has looked the bar up.
     */
    public void hideProgressBar()
    {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalArgumentException e) {
        }
    }

}
