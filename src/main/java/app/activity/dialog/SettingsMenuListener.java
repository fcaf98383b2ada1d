/*
 * Main-menu version of the settings entry: dismisses the MainPopupMenu window and starts
 * SettingsActivity, or brings an existing instance to the front.
 */
package app.activity.dialog;

import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.activity.SettingsActivity;

public class SettingsMenuListener implements View.OnClickListener {
	public final MainPopupMenu menu;
	
	public SettingsMenuListener(MainPopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View view) {
		menu.popupWindow.dismiss();
		Intent intent = new Intent(menu.context, SettingsActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		menu.context.startActivity(intent);
	}
}
