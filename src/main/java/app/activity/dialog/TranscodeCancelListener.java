/*
 * Handles the cancel button of the transcode dialog without reusing the existing output: it looks
 * for a numbered output name that no file holds yet, shows it in the path field, resets the
 * progress display and starts transcoding to that path.
 */
package app.activity.dialog;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.R;
import cn.calvitec.google2.activity.TranscodeActivity;

import java.io.File;

public class TranscodeCancelListener implements View.OnClickListener {

    public final CustomDialog dialog;
    public final TranscodeActivity activity;

    public TranscodeCancelListener(TranscodeActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("TranscodeActivity", "mDialogButtonCancel onClick");
        this.dialog.dismiss();
        // Candidates run from index 1 to 99; when all 99 files already exist, newName stays false
        // and no transcode is started.
        final int maxTry = 100;
        boolean newName = false;
        String baseName = activity.outputBaseName;
        // Look for a free output name of the form "base(n)"
        for (int index = 1; index < maxTry; ++index) {
            String newBaseName = baseName + "(" + index + ")";
            // For example, base "clip" gives "clip(1)" plus the activity's output extension; the
            // first candidate absent on disk is taken.
            String outputPath = activity.appendOutputExtension(newBaseName);
            File f = new File(outputPath);
            if (!f.exists()) {
                activity.outputPath = outputPath;
                String pathInPhone = Environment.getExternalStorageDirectory().toString();
                // replace removes the external storage root wherever it occurs, so a root R
                // followed by "/out.mp4" is shown as "/out.mp4".
                String shortPath = activity.outputPath.replace(pathInPhone, "");
                activity.outFilePathEditText.setText(shortPath);
                newName = true;
                break;
            }
            Log.d("TranscodeActivity", "File : " + outputPath + " exist, try another");
        }
        if (newName) {
            this.activity.transcodingTextView.setText(R.string.transcode_activity_transcoding_text);
            this.activity.transcodeState = 101;
            this.activity.progressTextView.setText("0%");
            this.activity.progressView.setProgress(0);
            TranscodeActivity.startTranscode(this.activity, activity.inputPath, activity.outputPath);
        }
    }
}
