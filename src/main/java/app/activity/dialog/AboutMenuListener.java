/*
 * About entry of the main popup menu: dismisses the MainPopupMenu window, then starts
 * AboutActivity or brings an existing one forward.
 */
package app.activity.dialog;

import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.activity.AboutActivity;

public class AboutMenuListener implements View.OnClickListener {
	public final MainPopupMenu menu;
	
	public AboutMenuListener(MainPopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View view) {
		// popupWindow is assigned in show() before this listener is attached, so it is set by the
		// time a click arrives.
		menu.popupWindow.dismiss();
		Intent intent = new Intent(menu.context, AboutActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		menu.context.startActivity(intent);
	}
}
