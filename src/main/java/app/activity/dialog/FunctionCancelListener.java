/*
 * Cancel button of a FunctionActivity dialog: closes the dialog, clears both static CalviTec flags
 * and the activity's checkbox, then continues through FunctionActivity.startSelectedActivity.
 */
package app.activity.dialog;

import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.activity.FunctionActivity;
import cn.calvitec.google2.activity.CalviTec;

public class FunctionCancelListener implements View.OnClickListener {
	public final CustomDialog dialog;
	public final FunctionActivity activity;
	
	public FunctionCancelListener(FunctionActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		Log.v("FunctionActivity", "mDialogButtonCancel onClick");
		dialog.dismiss();
		// Both flags are written before startSelectedActivity is called, so the step that follows
		// sees them as false.
		CalviTec.removeAudio = false;
		CalviTec.removeAudioSelected = false;
		// Unchecks rmAudioCheckBox so the view agrees with the cleared flags.
		activity.rmAudioCheckBox.setChecked(false);
		FunctionActivity.startSelectedActivity(activity);	// 继续后续操作
	}
}
