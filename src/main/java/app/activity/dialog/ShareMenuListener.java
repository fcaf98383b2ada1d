/*
 * Main-menu share entry: dismisses the MainPopupMenu window, then builds an ACTION_SEND text
 * intent and wraps it in a chooser titled with the share button string.
 */
package app.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.R;

public class ShareMenuListener implements View.OnClickListener {
	public final MainPopupMenu menu;
	
	public ShareMenuListener(MainPopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View view) {
		menu.popupWindow.dismiss();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// No separator is inserted, so the link follows the resource text exactly where that
		// string ends.
		String string = menu.context.getResources().getText(R.string.transcode_activity_share_app_text)
				+ "https://play.google2.com/store/apps/details?id=cn.calvitec.google2";
		intent.putExtra(Intent.EXTRA_TEXT, string);
		Context context = menu.context;
		context.startActivity(Intent.createChooser(intent, context.getResources()
				.getText(R.string.transcode_activity_share_app_btn_text)));
	}
}
