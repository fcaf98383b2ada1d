/*
 * Confirm counterpart of FunctionCancelListener: dismisses the dialog, sets CalviTec.removeAudio
 * and removeAudioSelected to true, then hands the same activity to
 * FunctionActivity.startSelectedActivity.
 */
package app.activity.dialog;

import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.activity.FunctionActivity;
import cn.calvitec.google2.activity.CalviTec;

public class FunctionConfirmListener implements View.OnClickListener {
	public final CustomDialog dialog;
	public final FunctionActivity activity;
	
	public FunctionConfirmListener(FunctionActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		Log.v("FunctionActivity", "mDialogButtonConfirm onClick");
		dialog.dismiss();
		// Set before the continuation call so the next step runs with both flags true; unlike
		// cancel, the checkbox is left as it is.
		CalviTec.removeAudio = true;
		CalviTec.removeAudioSelected = true;
		FunctionActivity.startSelectedActivity(activity);	// 继续后续操作
	}
}
