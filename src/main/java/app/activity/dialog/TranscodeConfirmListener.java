/*
 * Handles the confirm button of the transcode dialog: it dismisses the dialog, resets the status
 * text and progress views to zero, sets transcodeState to 101, and starts transcoding from the
 * activity's current input path to its current output path.
 */
package app.activity.dialog;

import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.R;
import cn.calvitec.google2.activity.TranscodeActivity;

public class TranscodeConfirmListener implements View.OnClickListener {

    public final CustomDialog dialog;
    public final TranscodeActivity activity;

    public TranscodeConfirmListener(TranscodeActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("TranscodeActivity", "mDialogButtonConfirm onClick");
        this.dialog.dismiss();
        this.activity.transcodingTextView.setText(R.string.transcode_activity_transcoding_text);
        this.activity.transcodeState = 101;
        this.activity.progressTextView.setText("0%");
        this.activity.progressView.setProgress(0);
        // Unlike the cancel path, the output path is passed on unchanged, with no search for a
        // free name.
        TranscodeActivity.startTranscode(this.activity, this.activity.inputPath, this.activity.outputPath);
    }
}
