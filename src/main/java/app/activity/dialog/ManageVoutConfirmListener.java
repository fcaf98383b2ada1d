/*
 * Confirm button of a ManageVoutActivity dialog that deletes checked entries: each map whose
 * checkbox value is true has its file deleted, is reported through FileUtil and is dropped from
 * itemList.
 */
package app.activity.dialog;

import android.util.Log;
import android.view.View;

import app.ui.dialog.CustomDialog;
import cn.calvitec.google2.activity.ManageVoutActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import lib.common.utils.io.file.FileUtil;

public class ManageVoutConfirmListener implements View.OnClickListener {
	public final CustomDialog dialog;
	public final ManageVoutActivity activity;
	
	public ManageVoutConfirmListener(ManageVoutActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		Log.v("ManageVoutActivity", "mDialogButtonConfirm onClick");
		dialog.dismiss();
		
		// Removing through the iterator avoids ConcurrentModificationException on fail-fast lists.
		Iterator<Map<String, Object>> it = activity.itemList.iterator();    //这里添加迭代器
		while(it.hasNext()) {
			Map<String, Object> map = it.next();
			if(map != null) {
				if((Boolean) map.get("gridview_checkbox")) {
					String path = (String) map.get("gridview_file_url");
					File file = new File(path);
					// A missing path or a directory is not deleted, yet it is still reported and
					// removed below.
					if(file.isFile() && file.exists()) {
						file.delete();
					}
					FileUtil.notifyFileDeleted(activity, path);
					it.remove();        //使用迭代器的remove()方法删除元素
				}
			}
		}
		// One refresh after the loop, so the grid redraws once.
		activity.adapter.notifyDataSetChanged();
	}
}
