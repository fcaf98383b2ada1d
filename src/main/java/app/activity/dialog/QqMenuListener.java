/*
 * Main-menu copy of QqJoinListener: closes the MainPopupMenu window, then sends the same QQ URI
 * built from the group key.
 */
package app.activity.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class QqMenuListener implements View.OnClickListener {
	public final MainPopupMenu menu;
	
	public QqMenuListener(MainPopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View view) {
		menu.popupWindow.dismiss();
		String key = "QQ_GROUP_KEY_PLACEHOLDER";
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		// Any exception from startActivity, such as no handler for the scheme, is swallowed, so
		// the menu just closes.
		try {
			menu.context.startActivity(intent);
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
		}
	}
}
