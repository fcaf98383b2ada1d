/*
 * Cancel button of a ManageVoutActivity dialog; it only logs and dismisses, so no checked entries
 * are deleted and the list stays unchanged.
 */
package app.activity.dialog;

import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.activity.ManageVoutActivity;

public class ManageVoutCancelListener implements View.OnClickListener {
	public final CustomDialog dialog;
	
	public ManageVoutCancelListener(ManageVoutActivity activity, CustomDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		Log.v("ManageVoutActivity", "mDialogButtonCancel onClick");
		dialog.dismiss();
	}
}
