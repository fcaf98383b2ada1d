package app.activity.dialog;

import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.activity.ShortcutActivity;

/**
 * Confirm button handler for the shortcut warning dialog; it dismisses the dialog and then hands
 * control back to the activity's proceedOrWarn step.
 */
public class ShortcutConfirmListener implements View.OnClickListener {

    public final CustomDialog dialog;
    public final ShortcutActivity activity;

    public ShortcutConfirmListener(ShortcutActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("ShortcutActivity", "mDialogButtonConfirm onClick");
        // Dismissed first, so this dialog is already closed whatever proceedOrWarn goes on to show
        // or open.
        dialog.dismiss();
        ShortcutActivity.proceedOrWarn(this.activity);
    }
}
