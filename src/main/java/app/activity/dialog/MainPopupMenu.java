/*
 * Builds the main dropdown menu: show() inflates popup_window_layout into a PopupWindow below
 * anchorView and gives each of six entries a listener holding this menu. Those listeners read
 * popupWindow and context back, dismiss the window, then start their own action.
 */
package app.activity.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.google2.R;

public class MainPopupMenu {
	/**
	 * Null until show() runs; each call to show() replaces it with a new window.
	 */
	public PopupWindow popupWindow;
	public Context context;
	public View anchorView;
	
	public MainPopupMenu(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
	}
	
	public void show() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.popup_window_layout, null);
		// The final true makes the window focusable, so it takes input focus while open.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(view);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background is what lets outside touches and Back dismiss the window on older
		// Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView voutTextView = (TextView)view.findViewById(R.id.popup_window_vout_text_view_id);
		TextView shareAppTextView = (TextView)view.findViewById(R.id.popup_window_share_app_text_view_id);
		TextView joinQqTextView = (TextView)view.findViewById(R.id.popup_window_join_qq_text_view_id);
		TextView helpTextView = (TextView)view.findViewById(R.id.popup_window_help_text_view_id);
		TextView settingsTextView = (TextView)view.findViewById(R.id.popup_window_settings_text_view_id);
		TextView aboutTextView = (TextView)view.findViewById(R.id.popup_window_about_text_view_id);

		voutTextView.setOnClickListener(new ManageVoutListener(this));
		shareAppTextView.setOnClickListener(new ShareMenuListener(this));
		joinQqTextView.setOnClickListener(new QqMenuListener(this));
		helpTextView.setOnClickListener(new HelpListener(this));
		settingsTextView.setOnClickListener(new SettingsMenuListener(this));
		aboutTextView.setOnClickListener(new AboutMenuListener(this));
		// Shown 30 pixels below the anchor's bottom edge, left-aligned with it.
		popupWindow.showAsDropDown(anchorView, 0, 30);
	}
}
