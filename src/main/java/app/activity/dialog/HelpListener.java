package app.activity.dialog;

import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.activity.HelpActivity;

/**
 * Help entry of the main menu; closes the popup, then brings HelpActivity forward or starts it.
 */
public class HelpListener implements View.OnClickListener {
	public final MainPopupMenu menu;
	
	public HelpListener(MainPopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View view) {
		menu.popupWindow.dismiss();
		Intent intent = new Intent(menu.context, HelpActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		menu.context.startActivity(intent);
	}
}
