package app.activity.dialog;

import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.activity.ResolutionActivity;

/**
 * Cancel button handler for the resolution dialog: it closes the dialog first, then sends the user
 * on to the work mode screen of the same activity.
 */
public class ResolutionCancelListener implements View.OnClickListener {

    public final CustomDialog dialog;
    public final ResolutionActivity activity;

    public ResolutionCancelListener(ResolutionActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("ResolutionActivity", "mDialogButtonCancel onClick");
        this.dialog.dismiss();
        ResolutionActivity.navigateToWorkModeActivity(this.activity);
    }
}
