/*
 * Closes the shared popup and opens the system share chooser with a plain-text message made of the
 * share text resource followed directly by the store link; the chooser title is the share button
 * string.
 */
package app.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.R;

public class ShareAppListener implements View.OnClickListener {
	public final SharePopupHolder holder;
	
	public ShareAppListener(SharePopupHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void onClick(View view) {
		holder.popupWindow.dismiss();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// getText returns a CharSequence, and the + join flattens it to a String, so any styling
		// in the resource is lost.
		String string = holder.context.getResources().getText(R.string.transcode_activity_share_app_text)
				+ "https://play.google2.com/store/apps/details?id=cn.calvitec.google2";
		intent.putExtra(Intent.EXTRA_TEXT, string);
		Context context = holder.context;
		// createChooser makes the system show the app picker every time instead of a remembered
		// default.
		context.startActivity(Intent.createChooser(intent, context.getResources()
				.getText(R.string.transcode_activity_share_app_btn_text)));
	}
}
