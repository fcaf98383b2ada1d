package app.activity.dialog;

import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.activity.ResolutionActivity;

/**
 * Confirm button handler for the resolution warning dialog: it closes the dialog first, then sends
 * the user on to the work mode screen of the same activity.
 */
public class ResolutionConfirmListener implements View.OnClickListener {

    public final CustomDialog dialog;
    public final ResolutionActivity activity;

    public ResolutionConfirmListener(ResolutionActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("ResolutionActivity", "mDialogButtonConfirm onClick");
        // The dialog is dismissed first, so it is closed no matter what navigateToWorkModeActivity
        // goes on to do with this activity.
        this.dialog.dismiss();
        ResolutionActivity.navigateToWorkModeActivity(this.activity);
    }
}
