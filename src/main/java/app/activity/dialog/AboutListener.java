/*
 * Click handler that closes the popup held by a SharePopupHolder and then opens AboutActivity from
 * that holder's context.
 */
package app.activity.dialog;

import android.content.Intent;
import android.view.View;

import cn.calvitec.google2.activity.AboutActivity;

public class AboutListener implements View.OnClickListener {
	public final SharePopupHolder holder;
	
	public AboutListener(SharePopupHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void onClick(View view) {
		holder.popupWindow.dismiss();
		Intent intent = new Intent(holder.context, AboutActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// If an AboutActivity already exists in the task, it is moved to the front instead of a
		// second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		holder.context.startActivity(intent);
	}
}
