/*
 * OK button handler for a dialog on MainActivity: dismisses the dialog first, then asks the
 * activity to request storage permissions.
 */
package app.activity.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import cn.calvitec.google2.activity.MainActivity;

public class MainOkListener implements View.OnClickListener {
	public final Dialog dialog;
	public final MainActivity activity;
	
	public MainOkListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		Log.v("MainActivity", "okBtn onClick");
		this.dialog.dismiss();
		this.activity.requestStoragePermissions(); // 申请权限
	}
}
