/*
 * Carrier of the popup window, context and anchor view that the shared listeners read; popupWindow
 * stays null until something assigns it.
 */
package app.activity.dialog;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class SharePopupHolder {
	public PopupWindow popupWindow;
	public Context context;
	public View anchorView;
	
	public SharePopupHolder(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
	}
}
