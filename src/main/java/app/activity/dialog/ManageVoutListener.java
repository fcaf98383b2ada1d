/*
 * Main-menu entry that dismisses the popup and opens ManageVoutActivity, bringing an existing
 * instance to the front rather than starting another.
 */
package app.activity.dialog;

import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.activity.ManageVoutActivity;

public class ManageVoutListener implements View.OnClickListener {
	public final MainPopupMenu menu;
	
	public ManageVoutListener(MainPopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View view) {
		menu.popupWindow.dismiss();
		Intent intent = new Intent(menu.context, ManageVoutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setAction(Intent.ACTION_MAIN);
		menu.context.startActivity(intent);
	}
}
