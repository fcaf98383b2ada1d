/*
 * Dismisses the shared popup and fires a QQ open-SDK URI built from the group key; the intent
 * names no component, so the system picks the handling app.
 */
package app.activity.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class QqJoinListener implements View.OnClickListener {
	public final SharePopupHolder holder;
	
	public QqJoinListener(SharePopupHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void onClick(View view) {
		holder.popupWindow.dismiss();
		String key = "QQ_GROUP_KEY_PLACEHOLDER";
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		// With no app for the scheme, startActivity throws and the click does nothing more.
		try {
			holder.context.startActivity(intent);
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
		}
	}
}
