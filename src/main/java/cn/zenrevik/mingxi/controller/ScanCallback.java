/*
 * Turns a scan result into a ScanHandler message code. The shared scanning flag is checked first,
 * so a cancelled scan sends 1 even when success is true; a failed scan that is still running sends
 * 2.
 */
package cn.zenrevik.mingxi.controller;

import cc.bridetec.kuqi.cjsge.network.StatusCallback;

class ScanCallback implements StatusCallback {
	final FolderScanController controller;

	ScanCallback(FolderScanController folderScanController) {
		this.controller = folderScanController;
	}

	@Override
	public void onStatus(boolean success) {
		if (FolderScanController.scanning && success) {
			this.controller.handler.sendMessage(this.controller.handler.obtainMessage(0));
			return;
		}
		if (!FolderScanController.scanning) {
			this.controller.handler.sendMessage(this.controller.handler.obtainMessage(1));
		} else {
			this.controller.handler.sendMessage(this.controller.handler.obtainMessage(2));
		}
	}
}
