package app.activity.dialog;

import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.activity.WebViewActivity;

/**
 * Help entry of the main menu; closes the popup, then brings WebViewActivity forward or starts it
 * on the help page.
 */
public class HelpListener implements View.OnClickListener {
	public final MainPopupMenu menu;
	
	public HelpListener(MainPopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View view) {
		menu.popupWindow.dismiss();
		Intent intent = new Intent(menu.context, WebViewActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.putExtra("HELP_URI", "file:///android_asset/help_cn.html");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		menu.context.startActivity(intent);
	}
}
