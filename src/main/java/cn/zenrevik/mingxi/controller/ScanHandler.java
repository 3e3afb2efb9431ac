/*
 * Applies scan results to the screen by message code from ScanCallback: 0 for a successful scan, 1
 * for a stopped one and 2 for a failed one. Every code hides the loading overlay.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import cn.zenrevik.mingxi.R;
import cc.bridetec.kuqi.cjsge.util.AppSettings;

class ScanHandler extends Handler {
	final FolderScanController controller;

	ScanHandler(FolderScanController folderScanController) {
		this.controller = folderScanController;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			this.controller.activity.findViewById(R.id.idio_loading).setVisibility(8);
			FragmentManager manager = this.controller.activity.getSupportFragmentManager();
			// On success, with a non-empty back stack, it pops the back stack to the entry at
			// count minus AppSettings.SUB_FILE_COUNT. Example: 5 entries and a counter of 2 use
			// index 3. Any exception from this is printed and dropped.
			if (manager.getBackStackEntryCount() > 0) {
				try {
					manager.popBackStack(manager
							.getBackStackEntryAt(manager.getBackStackEntryCount() - AppSettings.SUB_FILE_COUNT)
							.getId(), 1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			break;
		case 1:
			this.controller.activity.findViewById(R.id.idio_loading).setVisibility(8);
			break;
		case 2:
			this.controller.activity.findViewById(R.id.idio_loading).setVisibility(8);
			// On failure the empty-folder layout is shown in place of the title.
			this.controller.rootView.findViewById(R.id.layout_folder_none).setVisibility(0);
			this.controller.rootView.findViewById(R.id.layout_folder_title).setVisibility(8);
			break;
		default:
			break;
		}
	}
}
