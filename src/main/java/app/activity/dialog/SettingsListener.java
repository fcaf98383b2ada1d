/*
 * Closes the shared popup, then opens SettingsActivity from the holder's context, reusing an
 * existing instance by moving it to the front of the task.
 */
package app.activity.dialog;

import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.activity.SettingsActivity;

public class SettingsListener implements View.OnClickListener {
	public final SharePopupHolder holder;
	
	public SettingsListener(SharePopupHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void onClick(View view) {
		holder.popupWindow.dismiss();
		Intent intent = new Intent(holder.context, SettingsActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		holder.context.startActivity(intent);
	}
}
